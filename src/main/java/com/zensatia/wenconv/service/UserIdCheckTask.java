/*
 * Checks a user id through AccountService.checkUserId on a background thread and hands the WResult
 * to the callback on the main thread. A MessageException is sent to onMultiLoginError; a
 * StatusException or any other exception leaves the result null and is reported through the status
 * passed to onResult.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.WResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

public class UserIdCheckTask extends AsyncTask <Void, Void, WResult> {
	/**
	 * Forwarded unchanged to checkUserId, so empty or null ids reach the service as given.
	 */
	private String userId;
	private ResultCallback<WResult> callback;
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;
	
	public UserIdCheckTask(String userId, ResultCallback<WResult> callback) {
		this.userId = userId;
		this.callback = callback;
	}
	
	@Override
	protected WResult doInBackground(Void... params) {
		AccountService svc = AccountService.getInstance();
		try {
			return svc.checkUserId(this.userId);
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
	protected void onPostExecute(WResult s) {
		if (callback != null) {
			if (this.error instanceof MessageException) {
				callback.onMultiLoginError(this.error);
			} else {
				callback.onResult(s, this.status);
			}
		}
		super.onPostExecute(s);
	}

}
