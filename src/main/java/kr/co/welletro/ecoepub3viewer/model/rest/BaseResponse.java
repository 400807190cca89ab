/*
 * Holds one REST reply as a Content payload plus a BaseResult status block, which LoginActivity
 * reads after a login call.
 */
package kr.co.welletro.ecoepub3viewer.model.rest;

public class BaseResponse {
    private Content Contents;
    private BaseResult Result;

    public Content getContents() {
        return Contents;
    }

    public BaseResult getResult() {
        return Result;
    }

    /**
     * True only when Result exists and its code equals "Y". A null Result or any other code, null
     * included, gives false.
     */
    public boolean isSuccess() {
        return Result != null && BaseResult.RESULT_CODE_SUCCESS.equals(Result.getResultCode());
    }

    public void setContents(Content contentList) {
        Contents = contentList;
    }

    public void setResult(BaseResult result) {
        Result = result;
    }
}
