/*
 * Owning wrapper for a native structure of four short key-size fields (header, content, license,
 * status), each read and written through XSync20APIJNI. The constructor allocates it with
 * new_XDRM_KEYSIZE, and delete or the finalizer frees it.
 */
package com.talsara.xsync20.android.api;

public class XDRM_KEYSIZE {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_KEYSIZE(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRM_KEYSIZE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the native structure when the wrapper is collected. Instances returned by
   * XDRM_KEYOBJ.getKeysize are non-owning, so for those this frees nothing.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Clearing ownership first means that calls from both delete and finalize free the memory
        // at most once.
        XSync20APIJNI.delete_XDRM_KEYSIZE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setNHdrKeySize(short value) {
    XSync20APIJNI.XDRM_KEYSIZE_nHdrKeySize_set(swigCPtr, this, value);
  }

  public short getNHdrKeySize() {
    return XSync20APIJNI.XDRM_KEYSIZE_nHdrKeySize_get(swigCPtr, this);
  }

  public void setNContentKeySize(short value) {
    XSync20APIJNI.XDRM_KEYSIZE_nContentKeySize_set(swigCPtr, this, value);
  }

  public short getNContentKeySize() {
    return XSync20APIJNI.XDRM_KEYSIZE_nContentKeySize_get(swigCPtr, this);
  }

  public void setNLicKeySize(short value) {
    XSync20APIJNI.XDRM_KEYSIZE_nLicKeySize_set(swigCPtr, this, value);
  }

  public short getNLicKeySize() {
    return XSync20APIJNI.XDRM_KEYSIZE_nLicKeySize_get(swigCPtr, this);
  }

  public void setNStatusKeySize(short value) {
    XSync20APIJNI.XDRM_KEYSIZE_nStatusKeySize_set(swigCPtr, this, value);
  }

  public short getNStatusKeySize() {
    return XSync20APIJNI.XDRM_KEYSIZE_nStatusKeySize_get(swigCPtr, this);
  }

  public XDRM_KEYSIZE() {
    this(XSync20APIJNI.new_XDRM_KEYSIZE(), true);
  }

}
