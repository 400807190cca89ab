/*
 * Holds four strings of a DRM response body: an error code and message, a lend code and a license.
 * Each is stored and returned unchanged, with no parsing or validation.
 */
package kr.co.welletro.eco_epub3_module.domain.webservice;

public class DrmResponseBody {

    private String ErrorCode;
    private String ErrorMessage;
    private String LendCode;
    /**
     * Kept as the raw string given; nothing here interprets it.
     */
    private String License;

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public String getLendCode() {
        return LendCode;
    }

    public String getLicense() {
        return License;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setLendCode(String lendCode) {
        LendCode = lendCode;
    }

    public void setLicense(String license) {
        License = license;
    }
}
