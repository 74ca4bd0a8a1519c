/*
 * Registers an Account off the UI thread through the AccountService singleton and reports back on
 * the UI thread. doInBackground turns failures into task state: a MessageException is kept aside,
 * and a StatusException or any other exception rewrites the ApiResult status. onPostExecute then
 * calls onMultiLoginError for a kept MessageException, and otherwise calls onResult with the
 * result and status.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.WResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

public class RegisterTask extends AsyncTask<Void, Void, WResult> {

	private ResultCallback<WResult> callback;
	/**
	 * Starts as OK and keeps that value unless a StatusException or other exception is caught.
	 */
	private ApiResult status = new ApiResult("OK", ApiStatus.OK);
	private Exception exception = null;
	private Account account;
	
    public RegisterTask(Account acc, ResultCallback<WResult> cb) {
    	this.account = acc;
    	this.callback = cb;
    }
	
	@Override
	protected WResult doInBackground(Void... arg0) {
		WResult content = null;
        AccountService cs = AccountService.getInstance();
    	try {
    		content = cs.register(account);
        }
        catch(MessageException mex) {
        	exception = mex;
        }
        catch(StatusException sex) {
        	status.set(sex.getLocalizedMessage(), sex.getStatus());
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        	status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        // Stays null whenever any exception was caught.
        return content;
	}
	
	@Override
    protected void onPostExecute(WResult result) {
       if (callback != null) {
          if (exception instanceof MessageException) {
        	 callback.onMultiLoginError(exception);
          }
          else {
		     callback.onResult(result, status);
          }
       }
       super.onPostExecute(result);
	}
	
}
