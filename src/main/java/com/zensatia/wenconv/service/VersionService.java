/*
 * Fetches the server's API version with an unauthenticated request built by AuthManager, returning
 * the body on HTTP 200 and throwing StatusException otherwise.
 */
package com.zensatia.wenconv.service;

import com.zensatia.lib.rest.spec.ApiVersion;

import api.endpoint.VersionApi;
import api.error.ApiResult;
import api.error.StatusException;
import retrofit2.Response;

public class VersionService {
	private static VersionService instance;
	
	public synchronized static VersionService getInstance() {
		if (instance == null) {
			instance = new VersionService();
		}
		return instance;
	}
	
	public ApiVersion getVersion() throws Exception {
		AuthManager authManager = AuthManager.getInstance();
		// execute() runs the request synchronously, so callers must be off the main thread; unlike
		// VideoContentService, there is no token refresh and retry here.
		Response<ApiVersion> response = authManager.createUnAuthroizedBuilder()
				.create(VersionApi.class)
				.getApiVersion()
				.execute();
		
		ApiResult apiResult = new ApiResult(response.message(), response.code());
		if (response.code() != 200 ) {
			throw new StatusException(apiResult);
		}
		return response.body();
	}
}
