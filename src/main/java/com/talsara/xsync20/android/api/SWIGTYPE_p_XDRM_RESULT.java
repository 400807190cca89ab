/*
 * Holds a long handle for XDRM_RESULT values, never releases it, and getCPtr maps null to 0.
 */
package com.talsara.xsync20.android.api;

public class SWIGTYPE_p_XDRM_RESULT {
  private long swigCPtr;

  protected SWIGTYPE_p_XDRM_RESULT(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_XDRM_RESULT() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_XDRM_RESULT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
