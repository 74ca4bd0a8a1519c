/*
 * Asks AccountService.checkExpireTime for the account's expiry information on a background thread
 * and delivers it to the callback on the main thread. doInBackground stores a MessageException in
 * error and other failures in status, returning null in every failure case; onPostExecute routes a
 * stored MessageException to onMultiLoginError and everything else, success included, to onResult.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.ExpireResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

public class ExpireTimeTask extends AsyncTask <Void, Void, ExpireResult> {
    private ResultCallback<ExpireResult> callback;
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    public ExpireTimeTask(ResultCallback<ExpireResult> callback) {
        this.callback = callback;
    }

    @Override
    protected ExpireResult doInBackground(Void... params) {
        AccountService svc = AccountService.getInstance();
        try {
            return svc.checkExpireTime();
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
    protected void onPostExecute(ExpireResult s) {
        if (callback != null) {
            // Only a MessageException is ever stored in error, so a null error means onResult
            // runs.
            if (this.error instanceof MessageException) {
                callback.onMultiLoginError(this.error);
            } else {
                callback.onResult(s, this.status);
            }
        }
        super.onPostExecute(s);
    }
}
