/*
 * Singleton that fetches the SearchSource for a locale from SearchSourceApi, using an authorized
 * client from AuthManager. If the first response maps to INVALID_TOKEN or INVALID_GRANT, it
 * refreshes the token and sends the request once more.
 */
package com.zensatia.wenconv.service;

import api.endpoint.SearchSourceApi;
import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.SearchSource;
import com.zensatia.wenconv.pref.PrefSettings;
import retrofit2.Response;

public class SearchSourceService {

    private static SearchSourceService instance;

    public static synchronized SearchSourceService getInstance(){
        if(instance == null) instance = new SearchSourceService();
        return instance;
    }

    public SearchSource getSearchSource(String locale) throws Exception{
        AuthManager auth = AuthManager.getInstance();
        int retry=0;
        // on an invalid token or grant, refresh the token once and retry the api
        do{
            retry++;
            // PrefSettings.REST_NOCACHE is sent with every request, alongside the locale.
            Response<SearchSource> response = auth.createAuthroizedBuilder()
                    .create(SearchSourceApi.class)
                    .getSearchSource(locale, PrefSettings.REST_NOCACHE).execute();

            ApiResult result = new ApiResult(response.message(), response.code());
            ApiStatus s = result.getStatus();
            // retry is 1 on the first pass, so only that pass can refresh; the second pass always
            // reaches the code check below.
            if ((s == ApiStatus.INVALID_TOKEN || s == ApiStatus.INVALID_GRANT) && retry <= 1) {
                auth.refreshToken();
            } else {
                if (response.code() != 200) {
                    // Throws with the whole ApiResult, so the caller gets the same status checked
                    // above; only code 200 returns the body.
                    throw new StatusException(result);
                }
                return response.body();
            }
        }while(true);
    }
}
