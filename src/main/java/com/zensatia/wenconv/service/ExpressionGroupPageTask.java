package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.Page;

/**
 * Loads a page of expression groups through ExpressionService.getPage off the main thread.
 */
public class ExpressionGroupPageTask extends AsyncTask<Void, Void, Page<ExpressionGroup>> {

    private ResultCallback<Page<ExpressionGroup>> callback;

    private String genre;
    private String keyword;
    private String sortOrder;
    private String type;
    private int page;
    private int pageSize;
    private Boolean ownOnly;

    /**
     * sortOrders becomes the order argument and onlyActive the onlyActivated argument, though both
     * are stored under other names.
     */
    public ExpressionGroupPageTask(String genre, String keyword, String sortOrders, String type, int page, int pageSize, Boolean onlyActive,
                                   ResultCallback<Page<ExpressionGroup>> cb) {
        this.genre = genre;
        this.keyword = keyword;
        this.sortOrder = sortOrders;
        this.type = type;
        this.page = page;
        this.pageSize = pageSize;
        this.ownOnly = onlyActive;
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected Page<ExpressionGroup> doInBackground(Void[] objects) {
        ExpressionService service = ExpressionService.getInstance();
        try{
            // Order matters: genre is sent as category and type as expressionType.
            return service.getPage(this.genre, this.keyword, this.sortOrder, this.type, this.page, this.pageSize, this.ownOnly);
        }catch(MessageException loginExcept){
            this.error = loginExcept;
        }catch(StatusException e){
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        // null with the status set by a catch, or with status OK when error holds a
        // MessageException.
        return null;

    }

    @Override
    protected void onPostExecute(Page<ExpressionGroup> exprs) {
        if(this.callback != null){
            // A login conflict goes to onMultiLoginError instead of onResult.
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(exprs, this.status);
            }
        }
        super.onPostExecute(exprs);
    }

}
