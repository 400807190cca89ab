/*
 * Builds Retrofit-backed RestService proxies that use Gson to convert responses, and caches one
 * per endpoint string in a static map so later lookups reuse the same proxy. The no-argument form
 * reads the default endpoint from a string resource.
 */
package kr.co.welletro.ecoepub3viewer.webservice;

import java.util.HashMap;
import java.util.Map;

import kr.co.welletro.ecoepub3viewer.R;
import kr.co.welletro.ecoepub3viewer.support.Toaster;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
	private static Map<String, RestService> sServices = new HashMap<>(2);

	private static Retrofit buildRestAdapter(String endpoint) {
		return new Retrofit.Builder()
				.baseUrl(endpoint)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	public static RestService getRestService() {
		// The endpoint is looked up on every call, then goes through the same per-endpoint cache.
		return getRestService(Toaster.getResourceString(R.string.default_endpoint));
	}

	// Services are cached per endpoint
	public static RestService getRestService(String endpoint) {
		RestService service = null;

		if (sServices.containsKey(endpoint)) {
			service = sServices.get(endpoint);
		} else {
			service = buildRestAdapter(endpoint).create(RestService.class);
			sServices.put(endpoint, service);
		}

		return service;
	}
}
