/*
 * Fetches the list of home sections on a worker thread and delivers it on the main thread.
 * doInBackground stores any failure in error or status and returns null. onPostExecute then calls
 * onMultiLoginError for a MessageException, and otherwise onResult with the list and the status.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.HomeSection;

import java.util.List;

/**
 * Loads home sections for a locale and a language filter through VideoContentService off the main
 * thread.
 */
public class HomeSectionsTask extends AsyncTask<Void, Void, List<HomeSection>> {

    private ResultCallback<List<HomeSection>> callback;
    private String locale;
    private String langs;
    /**
     * Both strings are stored as given and forwarded unchanged; neither is checked for null here.
     */
    public HomeSectionsTask(String locale, String langs, ResultCallback<List<HomeSection>> cb){
        this.locale = locale;
        this.callback = cb;
        this.langs = langs;
    }

    /**
     * Starts as OK and is replaced only in a catch branch, so a non-null list always arrives with
     * OK.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected List<HomeSection> doInBackground(Void[] objects) {
        VideoContentService service = VideoContentService.getInstance();
        try{
            // Locale is passed first, then langs, matching getHome's order.
            return service.getHome(this.locale, this.langs);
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
    protected void onPostExecute(List<HomeSection> content) {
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
