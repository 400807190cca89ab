/*
 * Holds a long handle for unz64_s values and never releases it; getCPtr yields 0 for null.
 */
package com.talsara.xsync20.android.api;

public class SWIGTYPE_p_unz64_s {
  private long swigCPtr;

  protected SWIGTYPE_p_unz64_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_unz64_s() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_unz64_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
