/*
 * Wraps one ExpressionService.today call in the same failure routing as the other service tasks: a
 * MessageException becomes onMultiLoginError, a StatusException supplies the status passed to
 * onResult, and any other exception is printed and reported as UnknownError, each with a null
 * Expression.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import com.zensatia.lib.rest.spec.Expression;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;

/**
 * Fetches the expression for the given locale and date through ExpressionService, off the main
 * thread.
 */
public class TodayExpressionTask extends AsyncTask <Void, Void, Expression> {
	private ResultCallback<Expression> callback;
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;
	/**
	 * locale and dateTime are forwarded unchanged to today; nothing here checks their format or
	 * nullness.
	 */
	private String locale;
	private String dateTime;
	
	public TodayExpressionTask(String locale, String dateTime, ResultCallback<Expression> callback) {
		this.locale = locale;
		this.dateTime = dateTime;
		this.callback = callback;
	}
	
	@Override
	protected Expression doInBackground(Void... params) {
		ExpressionService svc = ExpressionService.getInstance();
		try {
			return svc.today(this.locale, this.dateTime);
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
	protected void onPostExecute(Expression s) {
		if (callback != null) {
			// A set error means today threw a MessageException; status is then still OK.
			if (this.error instanceof MessageException) {
				callback.onMultiLoginError(this.error);
			} else {
				callback.onResult(s, this.status);
			}
		}
		super.onPostExecute(s);
	}
}
