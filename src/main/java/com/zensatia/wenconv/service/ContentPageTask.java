/*
 * Wraps one VideoContentService.getPage call in an AsyncTask. The constructors only store the
 * query, doInBackground runs the request on a worker thread and records any failure in the error
 * or status field, and onPostExecute reads those fields on the main thread to choose the callback
 * method. The status field starts as OK and only a caught exception changes it, so a page that
 * arrives always comes with status OK.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.Content;
import com.zensatia.lib.rest.spec.Page;

/**
 * Loads one page of Content through VideoContentService on a background thread. The callback gets
 * exactly one of onMultiLoginError or onResult, with a page or null plus a status.
 */
public class ContentPageTask extends AsyncTask<Void, Void, Page<Content>> {


    /**
     * Delivered to on the main thread; it may be null, in which case onPostExecute reports
     * nothing.
     */
    private ResultCallback<Page<Content>> callback;
    private int offset;
    private int limit;
    private String searchTags;
    /**
     * Boxed Booleans here and below let the shorter constructors pass null; each value reaches
     * getPage as given.
     */
    private Boolean free;
    private String orderBy;
    private Boolean orderReverse;
    private String locale;
    private String keyword;
    private String searchLangs;
    private Boolean includeFav;
    private String subtitleLocales;

    // latest contents, order reversed, without other filters
    public ContentPageTask(int offset, int limit, ResultCallback<Page<Content>> cb){
        // Positional order is locale, keyword, searchLangs, searchTags, free, orderBy,
        // orderReverse, offset, limit, includeFav, subtitleLocales.
        this(null, null, null, null, null, "latest", true, offset, limit, null, null, cb);
    }

    public ContentPageTask(String locale, String keyword,
                           String searchLangs,
                           String searchTags,
                           String orderBy,
                           Boolean orderReverse,
                           int offset, int limit,
                           ResultCallback<Page<Content>> cb){

        // free, includeFav and subtitleLocales stay null.
        this(locale, keyword, searchLangs, searchTags, null, orderBy, orderReverse, offset, limit, null, null, cb);
    }
    /**
     * The only constructor that assigns fields, since the two shorter ones chain here; a new query
     * field needs a parameter here and a value in both this(...) calls above.
     */
    public ContentPageTask(String locale, String keyword,
                           String searchLangs,
                           String searchTags,
                           Boolean free,
                           String orderBy,
                           Boolean orderReverse,
                           int offset,
                           int limit,
                           Boolean includeFav, String subtitleLocales,
                           ResultCallback<Page<Content>> cb){

        this.callback = cb;
        this.offset = offset;
        this.limit = limit;
        this.searchTags = searchTags;
        this.free = free;
        this.orderBy = orderBy;
        this.orderReverse = orderReverse;
        this.keyword = keyword;
        this.searchLangs = searchLangs;
        this.locale = locale;
        this.includeFav = includeFav;
        this.subtitleLocales = subtitleLocales;
    }

    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns. It keeps its initial OK unless a StatusException or another
     * exception is caught.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    /**
     * Set only when a MessageException is caught; status then stays OK and onResult is not called.
     */
    private Exception error = null;

    @Override
    protected Page<Content> doInBackground(Void[] objects) {
        VideoContentService service = VideoContentService.getInstance();
        try{
            return service.getPage(this.locale, this.keyword, this.searchLangs,
                    this.searchTags, this.free, this.orderBy, this.orderReverse, this.offset, this.limit, this.includeFav, this.subtitleLocales);
        }catch(MessageException loginExcept){
            // Kept in error rather than status so onPostExecute can send it to onMultiLoginError
            // instead of onResult.
            this.error = loginExcept;
        }catch(StatusException e){
            // Copies the server's message and status so the callback sees why the request failed.
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            // Any other exception ends up here with a fixed UnknownError status; its stack trace
            // is only printed.
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        // Reached only after a caught exception, so null is the page the callback gets on every
        // failure.
        return null;
    }

    @Override
    protected void onPostExecute(Page<Content> content) {
        if(this.callback != null){
            // Checked before onResult, so a MessageException never also triggers onResult.
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(content, this.status);
            }
        }
        super.onPostExecute(content);
    }
}
