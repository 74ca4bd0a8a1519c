/*
 * Singleton wrapper around the ExpressionApi endpoints. Each method builds an authorized client
 * from AuthManager, runs one request synchronously, and turns the response into a result or a
 * StatusException. All methods share the same loop: if the first response maps to INVALID_TOKEN or
 * INVALID_GRANT, the token is refreshed and the request sent once more, and any later response is
 * judged as it is. The calls block, which is why ExpressionGroupTask and ExpressionGroupPageTask
 * run them on worker threads.
 */
package com.zensatia.wenconv.service;

import api.endpoint.ExpressionApi;
import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.Detailizer;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.Page;
import retrofit2.Response;

import java.util.List;

public class ExpressionService {

    /**
     * Created lazily by getInstance; the class keeps no other state, so one instance serves every
     * caller.
     */
    private static ExpressionService instance;

    /**
     * synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized ExpressionService getInstance(){
        if(instance==null){
            instance = new ExpressionService();
        }
        return instance;
    }

    /**
     * Posts a favorite request and returns the server's ContentFavoriteInfo. After the retry
     * logic, a code other than 200 throws a StatusException built from the raw message and code.
     */
    public ContentFavoriteInfo fav(FavRequest message) throws Exception{
        AuthManager auth = AuthManager.getInstance();
        int retry = 0;
        // on an invalid token or grant, refresh the token once and retry the api
        do{
            retry++;
            // The client is built inside the loop, so the second pass builds it again after
            // refreshToken has run.
            Response<ContentFavoriteInfo> response = auth.createAuthroizedBuilder()
                    .create(ExpressionApi.class)
                    .fav(message).execute();
            // ApiResult maps the HTTP message and code to an ApiStatus; only INVALID_TOKEN and
            // INVALID_GRANT lead to a refresh.
            ApiResult result = new ApiResult(response.message(), response.code());
            ApiStatus status = result.getStatus();
            // retry is 1 on the first pass and 2 on the second, so retry <= 1 allows exactly one
            // refresh. For example, an invalid token leads to a refresh and a resend, and if the
            // resend is rejected too, the loop falls through to the code check and throws. The
            // loop ends only by return or throw.
            if((status == ApiStatus.INVALID_TOKEN || status == ApiStatus.INVALID_GRANT) && retry <= 1){
                auth.refreshToken();
            } else {
                // Only 200 counts as success; any other code, including other 2xx codes, throws.
                if (response.code() != 200) {
                    throw new StatusException(response.message(), response.code());
                }
                try{
                    return response.body();
                }catch(Exception e1){
                    // TODO : do we ever catch exception from response.body() ??
                }
                return null;
            }

        }while(true);
    }

    /**
     * Loads one expression group and runs parseMore on it before returning. Unlike fav, the
     * StatusException here is built from the whole ApiResult.
     */
    public ExpressionGroup get(String locale, String id) throws Exception {
        AuthManager auth = AuthManager.getInstance();
        int retry=0;
        // on an invalid token or grant, refresh the token once and retry the api
        do{
            retry++;
            // The endpoint takes id before locale, the reverse of this method's parameter order.
            Response<ExpressionGroup> response = auth.createAuthroizedBuilder()
                    .create(ExpressionApi.class)
                    .get(id, locale).execute();
            ApiResult result = new ApiResult(response.message(), response.code());
            ApiStatus status = result.getStatus();
            if((status == ApiStatus.INVALID_TOKEN || status == ApiStatus.INVALID_GRANT) && retry <= 1){
                auth.refreshToken();
            } else {
                if (response.code() != 200) {
                    throw new StatusException(result);
                }
                ExpressionGroup eg = response.body();
                try{
                    // An exception from parseMore is swallowed, so a parse failure does not fail
                    // the call and the group is still returned.
                    eg.parseMore();
                }catch(Exception e){

                }
                return eg;
            }
        }while(true);
    }

    /**
     * Returns the category names the server lists for a locale and type, with the body returned
     * unprocessed.
     */
    public List<String> getCategories(String locale, String type) throws Exception{

        AuthManager auth = AuthManager.getInstance();
        int retry=0;
        // on an invalid token or grant, refresh the token once and retry the api
        do{
            retry++;
            Response<List<String>> response = auth.createAuthroizedBuilder()
                    .create(ExpressionApi.class)
                    .categories(locale, type).execute();
            ApiResult result = new ApiResult(response.message(), response.code());
            ApiStatus status = result.getStatus();
            if((status == ApiStatus.INVALID_TOKEN || status == ApiStatus.INVALID_GRANT) && retry <= 1){
                auth.refreshToken();
            } else {

                if (response.code() != 200) {
                    throw new StatusException(response.message(), response.code());
                }
                return response.body();
            }
        }while(true);
    }



    /**
     * Returns one page of expression groups after calling parseMore on the page; as in get, a
     * parse failure does not fail the call.
     */
    public Page<ExpressionGroup> getPage(String locale, String type, String category, String keyword, int offset, int limit, Boolean includeFav) throws Exception {

        AuthManager auth = AuthManager.getInstance();
        int retry=0;
        // on an invalid token or grant, refresh the token once and retry the api
        do{
            retry++;
            // Arguments go through unchanged; offset and limit are not range-checked here.
            Response<Page<ExpressionGroup>> response = auth.createAuthroizedBuilder()
                    .create(ExpressionApi.class)
                    .list(locale, type, category, keyword, offset, limit, includeFav).execute();

            ApiResult result = new ApiResult(response.message(), response.code());
            ApiStatus status = result.getStatus();

            if ((status == ApiStatus.INVALID_TOKEN || status == ApiStatus.INVALID_GRANT) && retry <= 1) {
                auth.refreshToken();
            } else {
                if (response.code() != 200) {
                    throw new StatusException(response.message(), response.code());
                }
                Page<ExpressionGroup> expressionPage = response.body();
                try {
                    expressionPage.parseMore();
                } catch (Exception e) {
                }
                return expressionPage;
            }
        }while(true);
    }

    /**
     * Fetches the expression for the given locale and dateTime string; both are passed to the
     * endpoint unchanged.
     */
    public Expression today(String locale, String dateTime) throws Exception{
        AuthManager auth = AuthManager.getInstance();
        int retry=0;
        // on an invalid token or grant, refresh the token once and retry the api
        do{
            retry++;

            Response<Expression> response = auth.createAuthroizedBuilder()
                    .create(ExpressionApi.class)
                    .today(locale, dateTime).execute();
            ApiResult result = new ApiResult(response.message(), response.code());
            ApiStatus status = result.getStatus();

            if ((status == ApiStatus.INVALID_TOKEN || status == ApiStatus.INVALID_GRANT) && retry <= 1) {
                auth.refreshToken();
            } else {
                if (response.code() != 200) {
                    throw new StatusException(response.message(), response.code());
                }
                Expression expression = response.body();
                // parseMore is only tried when the body is a Detailizer. instanceof is false for
                // null, so a 200 response with no body returns null here without an exception.
                if(expression instanceof Detailizer){
                    try {
                        expression.parseMore();
                    } catch (Exception e) {
                    }
                }
                return expression;
            }
        }while(true);
    }

}
