package com.talsara.xsync20.android.api;

/**
 * How the content of an XSync file is encrypted.
 */
public enum enXdrmEncryptMode {
  E_PARTIAL_ENCRYPTED
}
