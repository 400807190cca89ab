/*
 * Wraps a long handle to an entry record that lives outside the Java heap, and reads or writes
 * each field of that record through a matching static call on XSync20APIJNI that passes the handle
 * and this object. The no-argument constructor gets a new handle from
 * XSync20APIJNI.new_EntryHandle and owns it. The two-argument constructor wraps an existing handle
 * with whatever ownership the caller states. delete, called directly or from finalize, passes an
 * owned handle to XSync20APIJNI.delete_EntryHandle once and then zeroes it, so any later getter or
 * setter passes 0.
 */
package com.talsara.xsync20.android.api;

public class EntryHandle {
  /**
   * Handle passed to every XSync20APIJNI call; 0 means no handle or one already released by
   * delete.
   */
  private long swigCPtr;
  /**
   * True only while delete still has to pass swigCPtr to delete_EntryHandle.
   */
  protected boolean swigCMemOwn;

  /**
   * Stores the handle as given; with cMemoryOwn false, delete only zeroes the field and never
   * calls delete_EntryHandle, so releasing the handle stays with its other holder.
   */
  public EntryHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so a null argument reaches XSync20APIJNI as a zero handle; it
   * also returns 0 for a wrapper after delete.
   */
  public static long getCPtr(EntryHandle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Calls delete when the garbage collector finalizes this object, so an owned handle that no
   * caller deleted is still passed to delete_EntryHandle.
   */
  protected void finalize() {
    delete();
  }

  /**
   * synchronized, so a direct call and finalize run one after the other; the second sees swigCPtr
   * already 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the XSync20APIJNI call, so delete_EntryHandle gets this
        // handle at most once.
        swigCMemOwn = false;
        XSync20APIJNI.delete_EntryHandle(swigCPtr);
      }
      // Zeroed whether or not this object owned the handle, so a non-owning wrapper also stops
      // referring to it.
      swigCPtr = 0;
    }
  }

  /**
   * Like every accessor below, this passes the current swigCPtr without checking it, so after
   * delete the call receives handle 0.
   */
  public void setIdx(int value) {
    XSync20APIJNI.EntryHandle_idx_set(swigCPtr, this, value);
  }

  public int getIdx() {
    return XSync20APIJNI.EntryHandle_idx_get(swigCPtr, this);
  }

  public void setPrePos(int value) {
    XSync20APIJNI.EntryHandle_prePos_set(swigCPtr, this, value);
  }

  public int getPrePos() {
    return XSync20APIJNI.EntryHandle_prePos_get(swigCPtr, this);
  }

  public void setCrrPos(int value) {
    XSync20APIJNI.EntryHandle_crrPos_set(swigCPtr, this, value);
  }

  public int getCrrPos() {
    return XSync20APIJNI.EntryHandle_crrPos_get(swigCPtr, this);
  }

  public void setIndex(SWIGTYPE_p_accessPoint value) {
    // A null argument is sent as handle 0 through SWIGTYPE_p_accessPoint.getCPtr.
    XSync20APIJNI.EntryHandle_index_set(swigCPtr, this, SWIGTYPE_p_accessPoint.getCPtr(value));
  }

  public SWIGTYPE_p_accessPoint getIndex() {
    long cPtr = XSync20APIJNI.EntryHandle_index_get(swigCPtr, this);
    // A 0 handle becomes null. Otherwise the wrapper's constructor only stores the handle and the
    // class has no delete, so the returned object owns nothing.
    return (cPtr == 0) ? null : new SWIGTYPE_p_accessPoint(cPtr, false);
  }

  public void setFlag(int value) {
    XSync20APIJNI.EntryHandle_flag_set(swigCPtr, this, value);
  }

  public int getFlag() {
    return XSync20APIJNI.EntryHandle_flag_get(swigCPtr, this);
  }

  public void setIsAbleToRandomAccess(int value) {
    XSync20APIJNI.EntryHandle_isAbleToRandomAccess_set(swigCPtr, this, value);
  }

  public int getIsAbleToRandomAccess() {
    return XSync20APIJNI.EntryHandle_isAbleToRandomAccess_get(swigCPtr, this);
  }

  public void setDidRandomAccess(int value) {
    XSync20APIJNI.EntryHandle_didRandomAccess_set(swigCPtr, this, value);
  }

  public int getDidRandomAccess() {
    return XSync20APIJNI.EntryHandle_didRandomAccess_get(swigCPtr, this);
  }

  public void setOffsetOnEntireFile(int value) {
    XSync20APIJNI.EntryHandle_offsetOnEntireFile_set(swigCPtr, this, value);
  }

  public int getOffsetOnEntireFile() {
    return XSync20APIJNI.EntryHandle_offsetOnEntireFile_get(swigCPtr, this);
  }

  public void setEndOffsetOnEntireFile(int value) {
    XSync20APIJNI.EntryHandle_endOffsetOnEntireFile_set(swigCPtr, this, value);
  }

  public int getEndOffsetOnEntireFile() {
    return XSync20APIJNI.EntryHandle_endOffsetOnEntireFile_get(swigCPtr, this);
  }

  public void setReadInfo(SWIGTYPE_p_file_in_zip64_read_info_s value) {
    // A null argument is sent as handle 0.
    XSync20APIJNI.EntryHandle_readInfo_set(swigCPtr, this, SWIGTYPE_p_file_in_zip64_read_info_s.getCPtr(value));
  }

  public SWIGTYPE_p_file_in_zip64_read_info_s getReadInfo() {
    long cPtr = XSync20APIJNI.EntryHandle_readInfo_get(swigCPtr, this);
    // Returns null for a 0 handle, else a wrapper that only stores the handle and owns nothing.
    return (cPtr == 0) ? null : new SWIGTYPE_p_file_in_zip64_read_info_s(cPtr, false);
  }

  public void setEndPos(int value) {
    XSync20APIJNI.EntryHandle_endPos_set(swigCPtr, this, value);
  }

  public int getEndPos() {
    return XSync20APIJNI.EntryHandle_endPos_get(swigCPtr, this);
  }

  public void setName(String value) {
    XSync20APIJNI.EntryHandle_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return XSync20APIJNI.EntryHandle_name_get(swigCPtr, this);
  }

  public void setDosDate(int value) {
    XSync20APIJNI.EntryHandle_dosDate_set(swigCPtr, this, value);
  }

  public int getDosDate() {
    return XSync20APIJNI.EntryHandle_dosDate_get(swigCPtr, this);
  }

  public void setCrc(int value) {
    XSync20APIJNI.EntryHandle_crc_set(swigCPtr, this, value);
  }

  public int getCrc() {
    return XSync20APIJNI.EntryHandle_crc_get(swigCPtr, this);
  }

  public void setCompSize(int value) {
    XSync20APIJNI.EntryHandle_compSize_set(swigCPtr, this, value);
  }

  public int getCompSize() {
    return XSync20APIJNI.EntryHandle_compSize_get(swigCPtr, this);
  }

  public void setUncompSize(int value) {
    XSync20APIJNI.EntryHandle_uncompSize_set(swigCPtr, this, value);
  }

  public int getUncompSize() {
    return XSync20APIJNI.EntryHandle_uncompSize_get(swigCPtr, this);
  }

  public void setInternal_fa(int value) {
    XSync20APIJNI.EntryHandle_internal_fa_set(swigCPtr, this, value);
  }

  public int getInternal_fa() {
    return XSync20APIJNI.EntryHandle_internal_fa_get(swigCPtr, this);
  }

  public void setExternal_fa(int value) {
    XSync20APIJNI.EntryHandle_external_fa_set(swigCPtr, this, value);
  }

  public int getExternal_fa() {
    return XSync20APIJNI.EntryHandle_external_fa_get(swigCPtr, this);
  }

  public void setIsDir(int value) {
    XSync20APIJNI.EntryHandle_isDir_set(swigCPtr, this, value);
  }

  public int getIsDir() {
    return XSync20APIJNI.EntryHandle_isDir_get(swigCPtr, this);
  }

  public void setCompression_method(int value) {
    XSync20APIJNI.EntryHandle_compression_method_set(swigCPtr, this, value);
  }

  public int getCompression_method() {
    return XSync20APIJNI.EntryHandle_compression_method_get(swigCPtr, this);
  }

  /**
   * Takes a new handle from new_EntryHandle and owns it, so delete or finalize later passes it to
   * delete_EntryHandle.
   */
  public EntryHandle() {
    this(XSync20APIJNI.new_EntryHandle(), true);
  }

}
