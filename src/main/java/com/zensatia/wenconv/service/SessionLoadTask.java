package com.zensatia.wenconv.service;

import android.content.Context;
import android.os.AsyncTask;

import com.zensatia.wenconv.context.SessionState;

/**
 * Async task to load session data.
 * 
 * Refer SessionState for more information.
 * 
 * 
 */
public class SessionLoadTask extends AsyncTask {

    private Context context;

    /**
     * Saves the context.
     * 
     * @param context
     */
    public SessionLoadTask(Context context) {
	this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
	SessionState.getInstance().loadSessionInfo(context);
	return null;
    }

    /**
     * Synchronizes session info.
     * 
     * Refer SessionState for more information.
     */
    @Override
    protected void onPostExecute(Object result) {
	SessionState.getInstance().sync();
	super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
	super.onPreExecute();
    }
}
