/*
 * Caches one Retrofit-built DrmService in static fields and rebuilds it only when a caller asks
 * for a different base URL; the cached service and the URL it was built for are shared by every
 * caller.
 */
package kr.co.welletro.eco_epub3_module.webservice;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DrmClient {

	private static DrmService sService = null;
	private static String sUrl = null;

	private static Retrofit buildRestAdapter(String url) {
		return new Retrofit.Builder()
				.baseUrl(url)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	public static DrmService getDrmService(String url) {
		// Calling equals on url means a null url throws NullPointerException; asking again with
		// the same url returns the cached service unchanged.
		if (sService == null || !url.equals(sUrl)) {
			sService = buildRestAdapter(url).create(DrmService.class);
			sUrl = url;
		}
		return sService;
	}

}
