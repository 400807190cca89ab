/*
 * Declares the Retrofit endpoint that requests a first license for a loan key, returning a Call
 * whose body the Gson converter configured in DrmClient turns into a DrmResponse.
 */
package kr.co.welletro.eco_epub3_module.webservice;

import kr.co.welletro.eco_epub3_module.domain.webservice.DrmResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * GET /ebookPlatform/Homepage/FirstLicense.do?loanKey={loanKey}
 */
public interface DrmService {

	@GET("/ebookPlatform/Homepage/FirstLicense.do")
	Call<DrmResponse> getMoaFirstLicense(@Query("loanKey") String loanKey);

}
