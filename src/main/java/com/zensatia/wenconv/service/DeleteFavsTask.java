/*
 * Deletes all of the account's favorites through AccountService.deleteAllFavs on a background
 * thread and reports back on the main thread. A MessageException goes to onMultiLoginError; any
 * other failure yields a null result passed to onResult, with the StatusException's message and
 * status or, for unexpected exceptions, an UnknownError status.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.WResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

public class DeleteFavsTask extends AsyncTask <Void, Void, WResult> {
	private ResultCallback<WResult> callback;
	
    /**
     * Replaced only by the StatusException and catch-all branches; a MessageException leaves it
     * OK.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;
	
	public DeleteFavsTask(ResultCallback<WResult> callback) {
		this.callback = callback;
	}
	
	@Override
	protected WResult doInBackground(Void... params) {
		AccountService svc = AccountService.getInstance();
		try {
			return svc.deleteAllFavs();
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
