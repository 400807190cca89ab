/*
 * Holds the result section of a DRM response as three strings: a debug message, a result code and
 * a result message. All are stored as given.
 */
package kr.co.welletro.eco_epub3_module.domain.webservice;

public class DrmResponseResult {

    private String DebugMessage;
    /**
     * Plain string; no comparison against known codes happens in this class.
     */
    private String ResultCode;
    private String ResultMessage;

    public String getDebugMessage() {
        return DebugMessage;
    }

    public String getResultCode() {
        return ResultCode;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public void setDebugMessage(String debugMessage) {
        DebugMessage = debugMessage;
    }

    public void setResultCode(String resultCode) {
        ResultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }
}
