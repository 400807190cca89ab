/*
 * Owning wrapper for a native GUID structure. The no-argument constructor allocates it through
 * new_XDRM_GUID, each field accessor goes through XSync20APIJNI, and delete or the finalizer frees
 * it once.
 */
package com.talsara.xsync20.android.api;

public class XDRM_GUID {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_GUID(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRM_GUID obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release native memory if delete was never called; after an explicit
   * delete the zeroed address makes this a no-op.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Ownership is cleared before the native free, so a repeated delete, for example from
        // finalize, cannot free the same memory twice.
        XSync20APIJNI.delete_XDRM_GUID(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setData1(long value) {
    XSync20APIJNI.XDRM_GUID_Data1_set(swigCPtr, this, value);
  }

  public long getData1() {
    return XSync20APIJNI.XDRM_GUID_Data1_get(swigCPtr, this);
  }

  public void setData2(int value) {
    XSync20APIJNI.XDRM_GUID_Data2_set(swigCPtr, this, value);
  }

  public int getData2() {
    return XSync20APIJNI.XDRM_GUID_Data2_get(swigCPtr, this);
  }

  public void setData3(int value) {
    XSync20APIJNI.XDRM_GUID_Data3_set(swigCPtr, this, value);
  }

  public int getData3() {
    return XSync20APIJNI.XDRM_GUID_Data3_get(swigCPtr, this);
  }

  public void setData4(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_GUID_Data4_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getData4() {
    long cPtr = XSync20APIJNI.XDRM_GUID_Data4_get(swigCPtr, this);
    // Data4 comes back as a non-owning view, or null for address 0.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public XDRM_GUID() {
    this(XSync20APIJNI.new_XDRM_GUID(), true);
  }

}
