/*
 * Sends a report that has no content id through the VideoContentService singleton on a background
 * thread and delivers the outcome on the UI thread. A MessageException is stored and later goes to
 * onMultiLoginError. A StatusException or any other exception rewrites the status, which reaches
 * onResult together with the result.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.WResult;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

public class ReportFreeTask extends AsyncTask<Void, Void, WResult> {

	private ResultCallback<WResult> callback;
	private ApiResult status = new ApiResult("OK", ApiStatus.OK);
	private Exception exception = null;
	private String message;
	private boolean fatal;

    public ReportFreeTask(String message, boolean fatal, ResultCallback<WResult> callback) {
    	this.message = message;
    	this.fatal = fatal;
    	this.callback = callback;
    }

	@Override
	protected WResult doInBackground(Void... arg0) {
		WResult result = null;
        VideoContentService cs = VideoContentService.getInstance();
    	try {
    		// The service takes the message first and the fatal flag second.
    		result = cs.reportFree(message, fatal);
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
        // Null when any exception was caught.
        return result;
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
