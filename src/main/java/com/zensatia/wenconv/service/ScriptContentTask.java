/*
 * Wraps ScriptContentService.getContent in an AsyncTask. The constructor stores the id,
 * doInBackground fetches the content on a worker thread, and the result or failure goes to the
 * callback on the main thread. Exactly one callback method runs: onMultiLoginError for a
 * MessageException, or onResult otherwise. Nothing runs when the callback is null.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.ScriptContent;

/**
 * Fetches one ScriptContent by id through ScriptContentService off the main thread.
 */
public class ScriptContentTask extends AsyncTask<Void, Void, ScriptContent> {

    private ResultCallback<ScriptContent> callback;
    private String contentId;
    /**
     * Unlike ContentTask, no locale is taken; the id alone is passed to getContent.
     */
    public ScriptContentTask(String xid, ResultCallback<ScriptContent> cb){
        this.contentId = xid;
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected ScriptContent doInBackground(Void[] objects) {
        ScriptContentService service = ScriptContentService.getInstance();
        try{
            return service.getContent(this.contentId);
        }catch(MessageException loginExcept){
            this.error = loginExcept;
        }catch(StatusException e){
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ScriptContent content) {
        if(this.callback != null){
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(content, this.status);
            }
        }
        super.onPostExecute(content);
    }
}
