/*
 * Pairs a DRM response body with its result section; both start null and are replaced only through
 * the setters.
 */
package kr.co.welletro.eco_epub3_module.domain.webservice;

public class DrmResponse {

    private DrmResponseBody Contents;
    private DrmResponseResult Result;

    public DrmResponseBody getContents() {
        return Contents;
    }

    public DrmResponseResult getResult() {
        return Result;
    }

    public void setContents(DrmResponseBody contents) {
        Contents = contents;
    }

    public void setResult(DrmResponseResult result) {
        Result = result;
    }
}
