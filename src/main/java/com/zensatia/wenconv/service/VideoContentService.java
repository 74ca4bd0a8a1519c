/*
 * Calls the content endpoints of the REST API synchronously through Retrofit clients built by
 * AuthManager, using one lazily created singleton shared by callers such as ContentFavoriteTask.
 * Every method follows the same loop: build an authorized client, execute the call, map the
 * response to an ApiResult, refresh the token and repeat once if that status is INVALID_TOKEN or
 * INVALID_GRANT, throw StatusException on any code other than 200, and otherwise return the body.
 * getContent, getHome and getPage also run parseMore on what they return, logging its failures
 * instead of propagating them.
 */
package com.zensatia.wenconv.service;

import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.ChangeStateRequest;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.ErrorRequest;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.rest.spec.FreeRequest;
import com.zensatia.lib.rest.spec.HomeSection;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.WResult;

import java.util.List;

import api.endpoint.ContentApi;
import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.StatusException;
import com.zensatia.wenconv.pref.PrefSettings;
import retrofit2.Response;

public class VideoContentService {
	private static VideoContentService instance;
	
    /**
     * Synchronized so concurrent first calls from background tasks get the same object; the class
     * keeps no fields other than this instance.
     */
    public synchronized static VideoContentService getInstance() {
        if (instance == null) {
        	instance = new VideoContentService();
        }
        return instance;
    }

    public WResult changeState(String contentId, String state) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	// tryCount is 1 on the first pass, so an invalid token there triggers refreshToken and a
    	// second pass. On that pass tryCount is 2, the retry test fails, and a second
    	// invalid-token response is thrown as StatusException, so at most two requests are sent.
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
        	// The builder is created inside the loop, so the retry uses a client built after
        	// refreshToken rather than the one from the failed attempt.
        	Response<WResult> response = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class)
    				.changeState(new ChangeStateRequest(contentId, state))
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	// Only exactly 200 counts as success; other 2xx codes such as 201 or 204 also throw.
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	return response.body();
    	}
    }

    /**
     * Same two-attempt pattern as changeState, sending the caller's FavRequest unchanged on both
     * attempts.
     */
    public ContentFavoriteInfo fav(FavRequest req) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
        	Response<ContentFavoriteInfo> response = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class)
    				.fav(req)
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	
        	// Any exception while taking the body becomes a null return rather than propagating.
        	try {
        		return response.body();
        	} catch (Exception ex) {
        		return null;
        	}
    	}
    }

    /**
     * Returns the body as is, with no parseMore step, unlike getContent, getHome and getPage.
     */
    public List<Category> getCategories(String locale) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
        	Response<List<Category>> response = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class)
    				.categories(locale, PrefSettings.REST_NOCACHE)
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	return response.body();
    	}
    }
    
    public Content getContent(String contentId, String locale) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
        	Response<Content> response = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class)
    				.get(contentId, locale, PrefSettings.REST_NOCACHE)
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	
        	// If parseMore throws, the exception is only printed and the Content is still
        	// returned; a null body also lands in that catch, giving a null return.
        	Content content = response.body();
            try {
            	content.parseMore();
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        	return content;
    	}
    }
    
    public List<HomeSection> getHome(String locale, String langs) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
    		ContentApi contentApi = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class);
    		// Read inside the loop, so each attempt sends the filter as it stands at that moment,
    		// together with the fixed CONTENT_ERROR_FILTER.
    		String state = PrefSettings.getContentStateFilter();
        	Response<List<HomeSection>> response = contentApi
    				.home(locale, langs, PrefSettings.REST_NOCACHE, null, state, PrefSettings.CONTENT_ERROR_FILTER)
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	
        	List<HomeSection> list = response.body();
            // Each section is parsed in its own try, so a failing section is only logged; the rest
            // are still parsed, and the whole list, the failed section included, is returned.
            for (HomeSection section : list) {
                try {
                	section.parseMore();
                } catch (Exception ex) {
                	ex.printStackTrace();
                }            
            }
            
            return list;
    	}
    }
    
    /**
     * page and size go straight into the skip and limit arguments, and every locale, filter,
     * ordering and flag argument is null, so getPage(2, 20) sends skip 2 and limit 20.
     */
    public Page<Content> getPage(int page, int size) throws Exception {
    	return getPage(null, null, null, null, null, null, null, page, size, null, null);
    }
    
    /**
     * skip and limit are primitives and always sent. Every other argument may be null and is
     * forwarded as given to ContentApi.list, followed by REST_NOCACHE, the current state filter
     * and CONTENT_ERROR_FILTER.
     */
    public Page<Content> getPage(String locale, String keyword, String searchLangs, 
    		String searchTags, Boolean free, String orderBy, Boolean orderReverse, 
    		int skip, int limit, Boolean includeFav, String subtitleLocales) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
    		ContentApi contentApi = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class);
    		
    		String state = PrefSettings.getContentStateFilter();
    		
        	Response<Page<Content>> response = contentApi
    				.list(locale, keyword, searchLangs, searchTags, free, orderBy, orderReverse, skip, limit, includeFav, subtitleLocales,
    						PrefSettings.REST_NOCACHE, state, PrefSettings.CONTENT_ERROR_FILTER)
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	
        	// A parseMore failure is logged and the page is returned as received.
        	Page<Content> p = response.body();
        	try {
            	p.parseMore();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        	
        	return p;
    	}
    }

    /**
     * Wraps contentId, resultFlag and msg in an ErrorRequest and follows the same refresh-once and
     * 200-only rules as the other methods, returning the server's WResult.
     */
    public WResult reportError(String contentId, boolean resultFlag, String msg) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
        	Response<WResult> response = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class)
    				.reportError(new ErrorRequest(contentId, resultFlag, msg))
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	return response.body();
    	}
    }

    /**
     * Builds a FreeRequest from reason and failed; a second invalid-token response or any non-200
     * code becomes a StatusException.
     */
    public WResult reportFree(String reason, boolean failed) throws Exception {
    	AuthManager authManager = AuthManager.getInstance();
    	int tryCount = 0; 
    	while (true) {
    		tryCount++;
        	Response<WResult> response = authManager.createAuthroizedBuilder()
    				.create(ContentApi.class)
    				.reportFree(new FreeRequest(reason, failed))
    				.execute();
        	
        	ApiResult apiResult = new ApiResult(response.message(), response.code());
        	
        	// on an expired token, refresh it once and retry
        	if ((apiResult.getStatus() == ApiStatus.INVALID_TOKEN ||
        			apiResult.getStatus() == ApiStatus.INVALID_GRANT) && tryCount <= 1) {
        		authManager.refreshToken();
        		continue;
        	}
        	
        	if (response.code() != 200 ) {
        		throw new StatusException(response.message(), response.code());
        	}
        	return response.body();
    	}
    }
}
