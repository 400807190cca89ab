// Stand-in for the XSync20API module of Talsara's native XSync20 library (not available): every call answers "not implemented".
package com.talsara.xsync20.android.api;

public class XSync20API {
  /** E_NOTIMPL */
  private static final int NOT_IMPLEMENTED = 0x80004001;

  public static int XDRM_Initialize(String location, XDRM_KEYOBJ keyObj, int keyObjType) {
    return NOT_IMPLEMENTED;
  }

  public static int XDRM_UnInitialize(XDRM_KEYOBJ keyObj) {
    return NOT_IMPLEMENTED;
  }

  public static int XSYNC_Close(XDRM_CTRL_CONTEXT context) {
    return NOT_IMPLEMENTED;
  }

  public static int XSYNC_ftell(XDRM_CTRL_CONTEXT context) {
    return NOT_IMPLEMENTED;
  }

  public static int XSYNC_fread(XDRM_CTRL_CONTEXT context, byte[] buffer, enXdrmEncryptMode mode) {
    return -1;
  }

  public static int XSYNC_fseek(XDRM_CTRL_CONTEXT context, int offset, int origin) {
    return NOT_IMPLEMENTED;
  }

  public static int XSYNC_GetLength(XDRM_CTRL_CONTEXT context) {
    return NOT_IMPLEMENTED;
  }
}
