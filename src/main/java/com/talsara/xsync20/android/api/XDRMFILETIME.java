/*
 * Wraps a handle to a record with two long fields, dwHighDateTime and dwLowDateTime, each read and
 * written through XSync20APIJNI using the handle and this object. The no-argument constructor
 * takes a handle from new_XDRMFILETIME and owns it. delete passes an owned handle to
 * delete_XDRMFILETIME once and then zeroes it.
 */
package com.talsara.xsync20.android.api;

public class XDRMFILETIME {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRMFILETIME(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRMFILETIME obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * synchronized, so calls from finalize and from a caller run one after the other; only the first
   * of them sees a nonzero handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        XSync20APIJNI.delete_XDRMFILETIME(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setDwHighDateTime(long value) {
    XSync20APIJNI.XDRMFILETIME_dwHighDateTime_set(swigCPtr, this, value);
  }

  public long getDwHighDateTime() {
    return XSync20APIJNI.XDRMFILETIME_dwHighDateTime_get(swigCPtr, this);
  }

  public void setDwLowDateTime(long value) {
    XSync20APIJNI.XDRMFILETIME_dwLowDateTime_set(swigCPtr, this, value);
  }

  public long getDwLowDateTime() {
    return XSync20APIJNI.XDRMFILETIME_dwLowDateTime_get(swigCPtr, this);
  }

  public XDRMFILETIME() {
    this(XSync20APIJNI.new_XDRMFILETIME(), true);
  }

}
