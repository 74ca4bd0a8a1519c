/*
 * Fetches one page of expression groups through ExpressionService.getPage off the main thread,
 * filtered by locale, type, category, keyword and includeFav, with offset and limit for paging.
 * The constructor only stores the arguments. doInBackground makes the call and records a failure
 * in error or status, and onPostExecute turns these into exactly one callback. That callback is
 * onMultiLoginError for a MessageException, and otherwise onResult with the page, or null on
 * failure, plus the status.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.Page;

public class ExpressionGroupPageTask extends AsyncTask<Void, Void, Page<ExpressionGroup>> {

    private ResultCallback<Page<ExpressionGroup>> callback;

    private String locale;
    private String type;
    private String category;
    private String keyword;
    private int offset;
    private int limit;
    /**
     * Boxed so a caller can pass null; it reaches the service as given.
     */
    private Boolean includeFav;

    public ExpressionGroupPageTask(String locale, String type, String category, String keyword, int offset, int limit, Boolean includeFav,
                                   ResultCallback<Page<ExpressionGroup>> cb) {
        this.locale = locale;
        this.type = type;
        this.category = category;
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
        this.includeFav = includeFav;
        this.callback = cb;
    }

    /**
     * Starts as OK and is overwritten by at most one catch branch per run.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected Page<ExpressionGroup> doInBackground(Void[] objects) {
        ExpressionService service = ExpressionService.getInstance();
        try{
            return service.getPage(this.locale, this.type, this.category, this.keyword, this.offset, this.limit, this.includeFav);
        }catch(MessageException loginExcept){
            this.error = loginExcept;
        }catch(StatusException e){
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        // Every failure path returns null here, so the callback must check the status before using
        // the page.
        return null;

    }

    @Override
    protected void onPostExecute(Page<ExpressionGroup> exprs) {
        if(this.callback != null){
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(exprs, this.status);
            }
        }
        super.onPostExecute(exprs);
    }

}
