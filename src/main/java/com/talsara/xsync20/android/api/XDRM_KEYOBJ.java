/*
 * Wraps a native key-object structure by address. Four key buffers are exposed as unsigned-char
 * pointers, the key sizes as an XDRM_KEYSIZE wrapper, and the seed as a String with a separate
 * size field. Every accessor passes the stored address to XSync20APIJNI. The no-argument
 * constructor allocates nothing and holds 0, so setCptr must supply an address, and delete is
 * never called automatically.
 */
package com.talsara.xsync20.android.api;

public class XDRM_KEYOBJ {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_KEYOBJ(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRM_KEYOBJ obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An owning wrapper has its flag cleared and UnsupportedOperationException thrown while its
   * address is kept. A non-owning wrapper just drops its address to 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public void setCEK_Hdr(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_KEYOBJ_CEK_Hdr_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getCEK_Hdr() {
    long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Hdr_get(swigCPtr, this);
    // Each CEK getter returns null for address 0, otherwise a non-owning view whose delete frees
    // nothing.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setCEK_Lic(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_KEYOBJ_CEK_Lic_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getCEK_Lic() {
    long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Lic_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setCEK_Content(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_KEYOBJ_CEK_Content_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getCEK_Content() {
    long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Content_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setCEK_Status(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_KEYOBJ_CEK_Status_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getCEK_Status() {
    long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Status_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setFKeyInited(long value) {
    XSync20APIJNI.XDRM_KEYOBJ_fKeyInited_set(swigCPtr, this, value);
  }

  public long getFKeyInited() {
    return XSync20APIJNI.XDRM_KEYOBJ_fKeyInited_get(swigCPtr, this);
  }

  public void setKeysize(XDRM_KEYSIZE value) {
    XSync20APIJNI.XDRM_KEYOBJ_keysize_set(swigCPtr, this, XDRM_KEYSIZE.getCPtr(value), value);
  }

  public XDRM_KEYSIZE getKeysize() {
    long cPtr = XSync20APIJNI.XDRM_KEYOBJ_keysize_get(swigCPtr, this);
    // The sizes come back as a non-owning XDRM_KEYSIZE, so its finalizer will not free memory that
    // belongs to this structure.
    return (cPtr == 0) ? null : new XDRM_KEYSIZE(cPtr, false);
  }

  /**
   * nSeedSize is set separately from lpSeed; in this class, setting one does not update the other.
   */
  public void setNSeedSize(long value) {
    XSync20APIJNI.XDRM_KEYOBJ_nSeedSize_set(swigCPtr, this, value);
  }

  public long getNSeedSize() {
    return XSync20APIJNI.XDRM_KEYOBJ_nSeedSize_get(swigCPtr, this);
  }

  public void setLpSeed(String value) {
    XSync20APIJNI.XDRM_KEYOBJ_lpSeed_set(swigCPtr, this, value);
  }

  public String getLpSeed() {
    return XSync20APIJNI.XDRM_KEYOBJ_lpSeed_get(swigCPtr, this);
  }

    public long getCptr() {
        return swigCPtr;
    }

    public void setCptr(long swigCPtr) {
        this.swigCPtr = swigCPtr;
    }

    public XDRM_KEYOBJ() {
    this(0, false);
  }

}
