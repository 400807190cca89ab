/*
 * Owning wrapper for a native ID structure whose single rgb field is reached as an unsigned-char
 * pointer through XSync20APIJNI. The constructor allocates it via new_XDRM_ID, and delete or the
 * finalizer frees it once.
 */
package com.talsara.xsync20.android.api;

public class XDRM_ID {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_ID(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRM_ID obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        XSync20APIJNI.delete_XDRM_ID(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setRgb(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_ID_rgb_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getRgb() {
    long cPtr = XSync20APIJNI.XDRM_ID_rgb_get(swigCPtr, this);
    // Returns a non-owning view of rgb, so deleting it frees nothing; address 0 gives null.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public XDRM_ID() {
    this(XSync20APIJNI.new_XDRM_ID(), true);
  }

}
