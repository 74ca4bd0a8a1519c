/*
 * Turns one VideoContentService.fav call into at most one callback: doInBackground records a
 * failure in either the error or the status field, and onPostExecute reads those fields to choose
 * between onMultiLoginError and onResult.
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
 * Sends the FavRequest through VideoContentService.fav on a background thread. The result goes to the
 * callback on the main thread.
 */
public class ContentFavoriteTask extends AsyncTask <Void, Void, ContentFavoriteInfo> {
	private ResultCallback<ContentFavoriteInfo> callback;
	private FavRequest request;
    /**
     * Stays OK unless a StatusException or some other non-MessageException failure is caught.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;
	
	public ContentFavoriteTask(FavRequest request, ResultCallback<ContentFavoriteInfo> callback) {
		this.request = request;
		this.callback = callback;
	}
	
	@Override
	protected ContentFavoriteInfo doInBackground(Void... params) {
		VideoContentService svc = VideoContentService.getInstance();
		try {
			return svc.fav(this.request);
		} catch (MessageException ex) {
			this.error = ex;
        } catch (StatusException ex) {
            this.status.set(ex.getLocalizedMessage(), ex.getStatus());
		} catch (Exception ex) {
			ex.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ContentFavoriteInfo t) {
		if (callback != null) {
			// error is set only in the MessageException catch, so this branch means fav threw one;
			// the null result and the status are then not delivered.
			if (this.error instanceof MessageException) {
				callback.onMultiLoginError(this.error);
			} else {
				callback.onResult(t, this.status);
			}
		}
		super.onPostExecute(t);
	}

}
