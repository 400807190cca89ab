/*
 * Declares the HTTP GET calls for library search, login, loaned-book listing, loan extension and
 * book return. Retrofit turns each method into a Call whose body Gson parses into BaseResponse.
 * Each argument is sent as the query parameter named in its annotation.
 */
package kr.co.welletro.ecoepub3viewer.webservice;

import kr.co.welletro.ecoepub3viewer.model.rest.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RestService {
	/**
	 * Because the path starts with a slash, Retrofit resolves it from the host root of the base
	 * URL and drops any path the endpoint carries.
	 */
	@GET("/EcmsWebService_SND/ecms/eps/b2bLibList.do")
	Call<BaseResponse> searchLibraries(
			@Query("libKeyword") String keyword,
			@Query("currentCount") int currentCount,
			@Query("pageCount") int listCountInPage);

	@GET("/ebookPlatform/Homepage/Login.do")
	Call<BaseResponse> login(
			@Query("userId") String userId,
			@Query("userName") String name,
			@Query("userPw") String userPassword,
			@Query("userLibCode") String libraryCode);

	@GET("/ebookPlatform/Homepage/LoanState.do")
	Call<BaseResponse> loadLoanBooks(
			@Query("userKey") String userKey,
			@Query("currentCount") int firstRecord,
			@Query("pageCount") int recordCount,
			@Query("app") String app);

	@GET("/ebookPlatform/Homepage/Extension.do")
	Call<BaseResponse> extendBook(
			@Query("contentKey") String contentId,
			@Query("userId") String userId,
			@Query("lendingIdx") String lendingSeq,
			@Query("returnPlanDate") String returnPlanDate,
			@Query("ownerCode") String libraryCode);

	@GET("/ebookPlatform/Homepage/Return.do")
	Call<BaseResponse> returnBook(
			@Query("contentKey") String contentId,
			@Query("userId") String userId,
			@Query("lendingIdx") String lendingSeq);
}
