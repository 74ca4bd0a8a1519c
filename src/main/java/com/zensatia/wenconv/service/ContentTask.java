/*
 * Runs VideoContentService.getContent for one id and locale on a worker thread and reports back on
 * the main thread. A MessageException goes to onMultiLoginError; every other outcome goes to
 * onResult with the content, or null, plus a status that stays OK unless a StatusException or
 * another exception replaced it.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.Content;

/**
 * Fetches one Content by id and locale through VideoContentService off the main thread.
 */
public class ContentTask extends AsyncTask<Void, Void, Content> {

    private ResultCallback<Content> callback;
    private String contentId;
    private String locale;
    /**
     * xid is stored as contentId, and both values go to getContent unchanged.
     */
    public ContentTask(String xid, String locale, ResultCallback<Content> cb){
        this.contentId = xid;
        this.locale = locale;
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected Content doInBackground(Void[] objects) {
        VideoContentService service = VideoContentService.getInstance();
        try{
            return service.getContent(this.contentId, this.locale);
        }catch(MessageException loginExcept){
            this.error = loginExcept;
        }catch(StatusException e){
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            // Any exception that is neither a MessageException nor a StatusException gets this
            // fixed status, and its stack trace is only printed.
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Content content) {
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
