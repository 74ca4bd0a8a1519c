/*
 * Sends one favorite request off the UI thread and reports the outcome through a ResultCallback.
 * doInBackground records how the call failed in the task's fields. onPostExecute then runs on the
 * UI thread and reads those fields to pick the callback method.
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
 * Same flow as ContentFavoriteTask, but it calls ExpressionService.fav rather than
 * VideoContentService.fav.
 */
public class ExpressionFavoriteTask extends AsyncTask <Void, Void, ContentFavoriteInfo> {
	private ResultCallback<ContentFavoriteInfo> callback;
	private FavRequest request;
    /**
     * Starts as OK and is overwritten only when the call throws, so a successful run reports OK.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    /**
     * Set only by the MessageException catch, which steers onPostExecute to onMultiLoginError.
     */
    private Exception error = null;
	
	public ExpressionFavoriteTask(FavRequest request, ResultCallback<ContentFavoriteInfo> callback) {
		this.request = request;
		this.callback = callback;
	}
	
	@Override
	protected ContentFavoriteInfo doInBackground(Void... params) {
		ExpressionService svc = ExpressionService.getInstance();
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
		// Reached after any caught exception. When the exception was not a MessageException,
		// onResult receives this null.
		return null;
	}
	
	@Override
	protected void onPostExecute(ContentFavoriteInfo t) {
		if (callback != null) {
			// A MessageException goes only to onMultiLoginError. Every other outcome reaches
			// onResult with the recorded status, which stays OK on success.
			if (this.error instanceof MessageException) {
				callback.onMultiLoginError(this.error);
			} else {
				callback.onResult(t, this.status);
			}
		}
		super.onPostExecute(t);
	}

}
