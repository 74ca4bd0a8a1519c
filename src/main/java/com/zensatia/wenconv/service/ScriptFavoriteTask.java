/*
 * Posts a favorite change for script content through ScriptContentService.fav in the background,
 * then tells the callback on the UI thread. A MessageException goes to onMultiLoginError; any
 * other outcome goes to onResult with the stored ApiResult.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.FavRequest;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

/**
 * Async task to save favorite content information to the server.
 * 
 * 
 */
public class ScriptFavoriteTask extends AsyncTask<Void, Void, ContentFavoriteInfo> {
    private FavRequest request;
    private ResultCallback<ContentFavoriteInfo> callback;
    /**
     * Stays OK unless a StatusException or another exception replaces it.
     */
    private ApiResult result = new ApiResult("OK", ApiStatus.OK);
    private Exception exception = null;

    public ScriptFavoriteTask(FavRequest request, ResultCallback<ContentFavoriteInfo> callback) {
	this.request = request;
	this.callback = callback;
    }

    @Override
    protected ContentFavoriteInfo doInBackground(Void... params) {

	// Stays null when fav throws, so a failed call that reaches onResult passes null data.
	ContentFavoriteInfo data = null;
	ScriptContentService service = ScriptContentService.getInstance();
	try {
	    data = service.fav(request);
	} catch (MessageException e) {
	    exception = e;
	} catch (StatusException e) {
	    result.set(e.getLocalizedMessage(), e.getStatus());
	} catch (Exception e) {
	    e.printStackTrace();
	    result.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
	}

	return data;
    }

    @Override
    protected void onPostExecute(ContentFavoriteInfo data) {

	if (callback != null) {
	    // exception is set only by the MessageException catch, so this test means that catch ran.
	    if (exception instanceof MessageException) {
		callback.onMultiLoginError(exception);
	    } else {
		callback.onResult(data, result);
	    }

	}

	super.onPostExecute(data);
    }

}
