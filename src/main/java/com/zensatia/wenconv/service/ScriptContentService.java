/*
 * Wraps the script content REST calls behind one shared instance. Every method follows the same
 * path: build an authorized Retrofit client from AuthManager and run the call synchronously. If
 * the reply maps to an invalid token or grant, it refreshes the token once and sends the call
 * again. A final code other than 200 becomes a StatusException; otherwise the body is returned,
 * after parseMore for single content and pages.
 */
package com.zensatia.wenconv.service;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.FreeRequest;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.ScriptContent;
import com.zensatia.lib.rest.spec.WResult;

import java.util.List;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.StatusException;
import api.endpoint.ScriptContentApi;
import com.zensatia.wenconv.pref.PrefSettings;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Content fetching service module.
 *
 *
 */
public class ScriptContentService {

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static ScriptContentService instance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and create two
     * instances.
     */
    synchronized public static ScriptContentService getInstance() {
        if (instance == null)
            instance = new ScriptContentService();
        return instance;
    }

    /**
     * Set or unset favorite for the content.
     *
     * @param request
     * @throws Exception
     */
    public ContentFavoriteInfo fav(FavRequest request) throws Exception {
        ApiResult result;
        Response<ContentFavoriteInfo> resp;
        // AuthManager supplies both the authorized client and the token refresh used by the retry.
        AuthManager m = AuthManager.getInstance();
        int retryCount = 0;

        // retryCount counts the requests sent. Example: an invalid token on pass 1 (count 1)
        // refreshes and loops; on pass 2 the count is 2, so the else branch runs and breaks,
        // leaving at most two requests.
        do {
            retryCount++;
            // A new client is built on every pass so that a retry uses the token refreshed on the
            // pass before.
            Retrofit builder = m.createAuthroizedBuilder();
            ScriptContentApi api = builder.create(ScriptContentApi.class);
            resp = api.fav(request).execute();

            // The status built from the reply's message and code decides whether one more try is
            // made.
            result = new ApiResult(resp.message(), resp.code());

            if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
                    && retryCount <= 1) {
                m.refreshToken();
            } else {
                // Zeroing retryCount also makes the while test false, though break already leaves
                // the loop.
                retryCount = 0;
                break;
            }

        } while (retryCount > 0);

        // Only 200 counts as success; a second invalid-token reply lands here too and is thrown.
        if (resp.code() != 200) {
            throw new StatusException(resp.message(), resp.code());
        } else {
            ContentFavoriteInfo ret;
            // Any exception while reading the body yields null rather than an error.
            try {
                ret = resp.body();
            } catch (Exception e) {
                ret = null;
            }
            return ret;
        }

    }

    /**
     * Fetches available categories of content.
     *
     * @param locale
     * @throws Exception
     */
    public List<String> getCategories(String locale) throws Exception {
        ApiResult result;
        Response<List<String>> resp;
        AuthManager m = AuthManager.getInstance();
        int retryCount = 0;

        // Same single refresh-and-retry loop as fav.
        do {
            retryCount++;
            Retrofit builder = m.createAuthroizedBuilder();
            ScriptContentApi api = builder.create(ScriptContentApi.class);
            resp = api.categories(locale, PrefSettings.REST_NOCACHE).execute();

            result = new ApiResult(resp.message(), resp.code());

            if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
                    && retryCount <= 1) {
                m.refreshToken();
            } else {
                retryCount = 0;
                break;
            }

        } while (retryCount > 0);

        if (resp.code() != 200) {
            throw new StatusException(resp.message(), resp.code());
        } else {
            // The body is returned as is, so a null body comes back as null.
            return resp.body();
        }
    }

    /**
     * Fetches a content for the given ID.
     *
     * @param id
     * @throws Exception
     */
    public ScriptContent getContent(String id) throws Exception {
        ApiResult result;
        Response<ScriptContent> resp;
        AuthManager m = AuthManager.getInstance();
        int retryCount = 0;

        do {
            retryCount++;
            Retrofit builder = m.createAuthroizedBuilder();
            ScriptContentApi api = builder.create(ScriptContentApi.class);
            resp = api.get(id, PrefSettings.REST_NOCACHE).execute();

            result = new ApiResult(resp.message(), resp.code());

            if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
                    && retryCount <= 1) {
                m.refreshToken();
            } else {
                retryCount = 0;
                break;
            }

        } while (retryCount > 0);

        // Unlike the other methods, this passes the whole ApiResult to StatusException instead of
        // the message and code.
        if (resp.code() != 200) {
            throw new StatusException(result);
        } else {
            // A null body makes parseMore throw, and the empty catch swallows that, so null is
            // returned. Any other parseMore failure still returns the content as received.
            ScriptContent ret = resp.body();
            try {
                ret.parseMore();
            } catch (Exception e) {

            }
            return ret;
        }
    }

    /**
     * Fetches a page of content.
     *
     * @param page
     * @param size
     * @throws Exception
     */
    public Page<ScriptContent> getPage(int page, int size) throws Exception {
        // Every filter and includeFav go as null; page and size pass unchanged as offset and
        // limit.
        return getPage(null, null, null, null, null, null, null, page, size, null);
    }

    /**
     * Fetches a page of content for given category id or filter.
     *
     * @param locale
     * @param keyword
     * @param searchTags
     * @param free
     * @param category
     * @param orderBy
     * @param orderReverse
     * @param offset
     * @param limit
     * @param includeFav
     * @throws Exception
     */
    public Page<ScriptContent> getPage(String locale, String keyword, String searchTags, Boolean free,
                                       String category, String orderBy, Boolean orderReverse, int offset, int limit, Boolean includeFav)
            throws Exception {
        ApiResult result;
        Response<Page<ScriptContent>> resp;
        AuthManager m = AuthManager.getInstance();
        int retryCount = 0;

        do {
            retryCount++;
            Retrofit builder = m.createAuthroizedBuilder();
            ScriptContentApi api = builder.create(ScriptContentApi.class);
            // The parameters reach the list call in the order they arrive, with REST_NOCACHE added
            // last.
            resp = api.list(locale, keyword, searchTags, free, category, orderBy, orderReverse, offset, limit,
                    includeFav, PrefSettings.REST_NOCACHE).execute();

            result = new ApiResult(resp.message(), resp.code());

            if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
                    && retryCount <= 1) {
                m.refreshToken();
            } else {
                retryCount = 0;
                break;
            }

        } while (retryCount > 0);

        if (resp.code() != 200) {
            throw new StatusException(resp.message(), resp.code());
        } else {
            // As in getContent, parseMore errors are ignored and a null body returns null.
            Page<ScriptContent> ret = resp.body();
            try {
                ret.parseMore();
            } catch (Exception e) {

            }
            return ret;
        }
    }

    /**
     * Fetches available subcategories for given category.
     *
     * @param locale
     * @throws Exception
     */
    public List<String> getSubCategories(String locale) throws Exception {
        ApiResult result;
        Response<List<String>> resp;
        AuthManager m = AuthManager.getInstance();
        int retryCount = 0;

        do {
            retryCount++;
            Retrofit builder = m.createAuthroizedBuilder();
            ScriptContentApi api = builder.create(ScriptContentApi.class);
            // Only the locale goes into the request.
            resp = api.subCategories(locale, PrefSettings.REST_NOCACHE).execute();

            result = new ApiResult(resp.message(), resp.code());

            if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
                    && retryCount <= 1) {
                m.refreshToken();
            } else {
                retryCount = 0;
                break;
            }

        } while (retryCount > 0);

        if (resp.code() != 200) {
            throw new StatusException(resp.message(), resp.code());
        } else {
            return resp.body();
        }
    }

    /**
     * Sends free content notification with reason.
     *
     * @param reason
     * @param failed
     * @throws Exception
     */
    public WResult reportFree(String reason, boolean failed) throws Exception {
        ApiResult result;
        Response<WResult> resp;
        AuthManager m = AuthManager.getInstance();
        int retryCount = 0;

        do {
            retryCount++;
            Retrofit builder = m.createAuthroizedBuilder();
            ScriptContentApi api = builder.create(ScriptContentApi.class);
            // The FreeRequest is built inside the loop, so a retry sends a fresh one with the same
            // reason and flag.
            FreeRequest request = new FreeRequest(reason, failed);
            resp = api.reportFree(request).execute();

            result = new ApiResult(resp.message(), resp.code());

            if ((result.getStatus() == ApiStatus.INVALID_TOKEN || result.getStatus() == ApiStatus.INVALID_GRANT)
                    && retryCount <= 1) {
                m.refreshToken();
            } else {
                retryCount = 0;
                break;
            }

        } while (retryCount > 0);

        // Same 200-only rule as the other methods; on success the WResult body is returned
        // unchanged.
        if (resp.code() != 200) {
            throw new StatusException(resp.message(), resp.code());
        } else {
            return resp.body();
        }

    }
}
