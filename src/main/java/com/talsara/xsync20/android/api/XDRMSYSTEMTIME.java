/*
 * Wraps a handle to a record with eight int fields, from wYear to wMilliseconds, each read and
 * written through a matching XSync20APIJNI call that passes the handle and this object. The
 * no-argument constructor takes a new owned handle from new_XDRMSYSTEMTIME. The two-argument
 * constructor wraps an existing handle with the ownership the caller gives. delete, called
 * directly or from finalize, releases an owned handle once and then zeroes it.
 */
package com.talsara.xsync20.android.api;

public class XDRMSYSTEMTIME {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * With cMemoryOwn false, delete only zeroes swigCPtr and never calls delete_XDRMSYSTEMTIME.
   */
  public XDRMSYSTEMTIME(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null or for a wrapper after delete.
   */
  public static long getCPtr(XDRMSYSTEMTIME obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the XSync20APIJNI call, so the handle is passed to delete_XDRMSYSTEMTIME
        // at most once.
        swigCMemOwn = false;
        XSync20APIJNI.delete_XDRMSYSTEMTIME(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * No accessor checks its value or the handle; after delete, each one passes handle 0.
   */
  public void setWYear(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wYear_set(swigCPtr, this, value);
  }

  public int getWYear() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wYear_get(swigCPtr, this);
  }

  public void setWMonth(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wMonth_set(swigCPtr, this, value);
  }

  public int getWMonth() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wMonth_get(swigCPtr, this);
  }

  public void setWDayOfWeek(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wDayOfWeek_set(swigCPtr, this, value);
  }

  public int getWDayOfWeek() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wDayOfWeek_get(swigCPtr, this);
  }

  public void setWDay(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wDay_set(swigCPtr, this, value);
  }

  public int getWDay() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wDay_get(swigCPtr, this);
  }

  public void setWHour(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wHour_set(swigCPtr, this, value);
  }

  public int getWHour() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wHour_get(swigCPtr, this);
  }

  public void setWMinute(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wMinute_set(swigCPtr, this, value);
  }

  public int getWMinute() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wMinute_get(swigCPtr, this);
  }

  public void setWSecond(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wSecond_set(swigCPtr, this, value);
  }

  public int getWSecond() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wSecond_get(swigCPtr, this);
  }

  public void setWMilliseconds(int value) {
    XSync20APIJNI.XDRMSYSTEMTIME_wMilliseconds_set(swigCPtr, this, value);
  }

  public int getWMilliseconds() {
    return XSync20APIJNI.XDRMSYSTEMTIME_wMilliseconds_get(swigCPtr, this);
  }

  public XDRMSYSTEMTIME() {
    this(XSync20APIJNI.new_XDRMSYSTEMTIME(), true);
  }

}
