/*
 * Status block of a REST reply: a result code tested against the two constants, plus a message
 * that LoginActivity shows to the user and a separate debug message.
 */
package kr.co.welletro.ecoepub3viewer.model.rest;

public class BaseResult {
    /**
     * BaseResponse.isSuccess matches this code exactly, so any other case or spacing in the reply
     * counts as a failure.
     */
    public static final String RESULT_CODE_SUCCESS = "Y";
    public static final String RESULT_CODE_FAILURE = "N";

    private String DebugMessage;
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
