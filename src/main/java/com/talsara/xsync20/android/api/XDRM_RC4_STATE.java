/*
 * Owning wrapper for a native XDRM_RC4_STATE structure holding two short fields, i and j, and an
 * unsigned-char buffer named State. The constructor allocates it with new_XDRM_RC4_STATE, and
 * delete or the finalizer frees it.
 */
package com.talsara.xsync20.android.api;

public class XDRM_RC4_STATE {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_RC4_STATE(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRM_RC4_STATE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Calls delete on collection; after an explicit delete, the zeroed address and cleared flag make
   * this a no-op.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        XSync20APIJNI.delete_XDRM_RC4_STATE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setI(short value) {
    XSync20APIJNI.XDRM_RC4_STATE_i_set(swigCPtr, this, value);
  }

  public short getI() {
    return XSync20APIJNI.XDRM_RC4_STATE_i_get(swigCPtr, this);
  }

  public void setJ(short value) {
    XSync20APIJNI.XDRM_RC4_STATE_j_set(swigCPtr, this, value);
  }

  public short getJ() {
    return XSync20APIJNI.XDRM_RC4_STATE_j_get(swigCPtr, this);
  }

  public void setState(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_RC4_STATE_State_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getState() {
    long cPtr = XSync20APIJNI.XDRM_RC4_STATE_State_get(swigCPtr, this);
    // State comes back as a non-owning view, or null for address 0.
    // XDRM_CTRL_CONTEXT.getM_rc4State likewise hands back a non-owning instance of this class.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public XDRM_RC4_STATE() {
    this(XSync20APIJNI.new_XDRM_RC4_STATE(), true);
  }

}
