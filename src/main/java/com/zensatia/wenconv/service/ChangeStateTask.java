/*
 * Runs VideoContentService.changeState on a background thread and reports the outcome to a
 * ResultCallback on the UI thread. Failures are never thrown out of the task: they are recorded in
 * result or exception, and onPostExecute routes them to onResult or onMultiLoginError.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.WResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

/**
 * Async task to report a state change to the server.
 * 
 * 
 */
public class ChangeStateTask extends AsyncTask<Void, Void, WResult> {
    private String contentId;
    private String state;
    private ResultCallback<WResult> callback;
    /**
     * Starts as OK and is only overwritten when a StatusException or another non-message failure
     * occurs.
     */
    private ApiResult result = new ApiResult("OK", ApiStatus.OK);
    private Exception exception = null;

    public ChangeStateTask(String contentId, String state, ResultCallback<WResult> callback) {
	this.contentId = contentId;
	this.state = state;
	this.callback = callback;
    }

    @Override
    protected WResult doInBackground(Void... params) {

	WResult data = null;
	VideoContentService service = VideoContentService.getInstance();
	try {
	    data = service.changeState(contentId, state);
	} catch (MessageException e) {
	    this.exception = e;
	} catch (StatusException e) {
	    result.set(e.getLocalizedMessage(), e.getStatus());
	} catch (Exception e) {
	    e.printStackTrace();
	    result.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
	}

	return data;
    }

    @Override
    protected void onPostExecute(WResult data) {

	// With no callback, the outcome is silently dropped.
	if (callback != null) {
	    if (exception instanceof MessageException) {
		callback.onMultiLoginError(exception);
	    } else {
		// On failure data is null, so receivers must check the state before using it.
		callback.onResult(data, result);
	    }
	}

	super.onPostExecute(data);
    }

}
