/*
 * Wraps a native control-context structure by its address: each accessor hands that address and
 * this object to a matching XSync20APIJNI method that reads or writes one native field.
 * Struct-typed fields come back as new wrappers around the address the native side returns.
 * Wrappers passed in are reduced to their address by their static getCPtr, with null giving 0. The
 * no-argument constructor holds address 0 and owns nothing, so setCptr must supply an address
 * first. The class defines no finalizer, so delete runs only when called.
 */
package com.talsara.xsync20.android.api;

public class XDRM_CTRL_CONTEXT {
  /**
   * Native address of the structure; 0 means none, and every accessor passes it on without
   * checking it.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_CTRL_CONTEXT(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null gives 0, so a setter given null sends a zero address to native code.
   */
  public static long getCPtr(XDRM_CTRL_CONTEXT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized against concurrent calls. For an owning wrapper the flag is cleared and
   * UnsupportedOperationException is thrown before the address is zeroed. Only a second call, now
   * non-owning, drops the address. A non-owning wrapper drops it at once.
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

  public void setM_rc4State(XDRM_RC4_STATE value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_rc4State_set(swigCPtr, this, XDRM_RC4_STATE.getCPtr(value), value);
  }

  public XDRM_RC4_STATE getM_rc4State() {
    long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_m_rc4State_get(swigCPtr, this);
    // Zero maps to null; otherwise the wrapper is non-owning, so its delete only clears its own
    // address and frees nothing.
    return (cPtr == 0) ? null : new XDRM_RC4_STATE(cPtr, false);
  }

  public void setM_pKeyObj(XDRM_KEYOBJ value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pKeyObj_set(swigCPtr, this, XDRM_KEYOBJ.getCPtr(value));
  }

  public XDRM_KEYOBJ getM_pKeyObj() {
    long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pKeyObj_get(swigCPtr, this);
    // There is no zero check here and the wrapper is marked owning. A zero address therefore gives
    // a wrapper holding 0, not null, and delete on it throws (see XDRM_KEYOBJ.delete).
    return new XDRM_KEYOBJ(cPtr, true);
  }

  public void setM_lFileSize(int value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_lFileSize_set(swigCPtr, this, value);
  }

  public int getM_lFileSize() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_lFileSize_get(swigCPtr, this);
  }

  public void setZipFile(SWIGTYPE_p_unz64_s value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_zipFile_set(swigCPtr, this, SWIGTYPE_p_unz64_s.getCPtr(value));
  }

  public SWIGTYPE_p_unz64_s getZipFile() {
    // Also owning with no zero check, whereas getPZipFile maps 0 to null and returns a non-owning
    // wrapper.
    return new SWIGTYPE_p_unz64_s(XSync20APIJNI.XDRM_CTRL_CONTEXT_zipFile_get(swigCPtr, this), true);
  }

  public void setStrDomainName(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_strDomainName_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getStrDomainName() {
    long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_strDomainName_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setM_pcMeta(String value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcMeta_set(swigCPtr, this, value);
  }

  public String getM_pcMeta() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcMeta_get(swigCPtr, this);
  }

  public void setM_pcLicense(String value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcLicense_set(swigCPtr, this, value);
  }

  public String getM_pcLicense() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcLicense_get(swigCPtr, this);
  }

  public void setM_nMetaLen(int value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nMetaLen_set(swigCPtr, this, value);
  }

  public int getM_nMetaLen() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nMetaLen_get(swigCPtr, this);
  }

  public void setM_nLicLen(int value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nLicLen_set(swigCPtr, this, value);
  }

  public int getM_nLicLen() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nLicLen_get(swigCPtr, this);
  }

  public void setBProtected(long value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_bProtected_set(swigCPtr, this, value);
  }

  public long getBProtected() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_bProtected_get(swigCPtr, this);
  }

  public void setBLicValid(long value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_bLicValid_set(swigCPtr, this, value);
  }

  public long getBLicValid() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_bLicValid_get(swigCPtr, this);
  }

  public void setBDecryptInited(long value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_bDecryptInited_set(swigCPtr, this, value);
  }

  public long getBDecryptInited() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_bDecryptInited_get(swigCPtr, this);
  }

  public void setPZipFile(SWIGTYPE_p_unz64_s value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_pZipFile_set(swigCPtr, this, SWIGTYPE_p_unz64_s.getCPtr(value));
  }

  public SWIGTYPE_p_unz64_s getPZipFile() {
    long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_pZipFile_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unz64_s(cPtr, false);
  }

  public void setDwHdrOffset(long value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_dwHdrOffset_set(swigCPtr, this, value);
  }

  public long getDwHdrOffset() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_dwHdrOffset_get(swigCPtr, this);
  }

  public void setDwXDRMHdrSize(long value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMHdrSize_set(swigCPtr, this, value);
  }

  public long getDwXDRMHdrSize() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMHdrSize_get(swigCPtr, this);
  }

  public void setDwXDRMLicSize(long value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMLicSize_set(swigCPtr, this, value);
  }

  public long getDwXDRMLicSize() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMLicSize_get(swigCPtr, this);
  }

  public void setHOpenedFile(int value) {
    XSync20APIJNI.XDRM_CTRL_CONTEXT_hOpenedFile_set(swigCPtr, this, value);
  }

  public int getHOpenedFile() {
    return XSync20APIJNI.XDRM_CTRL_CONTEXT_hOpenedFile_get(swigCPtr, this);
  }

    public long getCptr() {
        return swigCPtr;
    }

    /**
     * Replaces the address only; the ownership flag and any memory behind the old address are left
     * untouched.
     */
    public void setCptr(long swigCPtr) {
        this.swigCPtr = swigCPtr;
    }

    /**
     * Unlike the constructor of XDRM_GUID, this allocates no native structure.
     */
    public XDRM_CTRL_CONTEXT() {
    this(0, false);
  }

}
