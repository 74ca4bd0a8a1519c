/*
 * Sends a TimeInfo to AccountService.updateTimeInfo off the main thread and returns the outcome to
 * the callback on it. Failures are recorded during doInBackground and read in onPostExecute: a
 * MessageException triggers onMultiLoginError, while a StatusException or unexpected exception
 * sets status and leaves the result null for onResult.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.TimeInfo;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

public class TimeInfoUpdateTask extends AsyncTask <Void, Void, TimeInfo> {

	/**
	 * Sent to updateTimeInfo as given; the callback receives the value the service returns, not
	 * this field.
	 */
	private TimeInfo timeInfo;
	private ResultCallback<TimeInfo> callback;
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

	public TimeInfoUpdateTask(TimeInfo timeInfo, ResultCallback<TimeInfo> callback) {
		this.timeInfo = timeInfo;
		this.callback = callback;
	}

	@Override
	protected TimeInfo doInBackground(Void... params) {
		AccountService svc = AccountService.getInstance();
		try {
			return svc.updateTimeInfo(this.timeInfo);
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
	protected void onPostExecute(TimeInfo s) {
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
