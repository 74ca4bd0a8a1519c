/*
 * The constructors store the query values, doInBackground calls ScriptContentService.getPage with
 * them, and onPostExecute picks one callback method from what doInBackground recorded. The two
 * shorter constructors chain into the full one, the only place fields are assigned. A
 * MessageException is kept in error and sent to onMultiLoginError. A StatusException or any other
 * exception sets status and leads to onResult with a null page.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.Page;
import com.zensatia.lib.rest.spec.ScriptContent;

/**
 * Loads a page of ScriptContent through ScriptContentService off the main thread.
 */
public class ScriptContentPageTask extends AsyncTask<Void, Void, Page<ScriptContent>> {


    private ResultCallback<Page<ScriptContent>> callback;
    private int offset;
    private int limit;
    private String searchTags;
    /**
     * Boxed so that the shorter constructors can leave it null.
     */
    private Boolean includeFav;
    private String category;
    private Boolean free;
    private String locale;
    private String keyword;
    private String orderBy;

    // page without any filters
    public ScriptContentPageTask(int offset, int limit, ResultCallback<Page<ScriptContent>> cb){
        // Every filter, orderBy included, is null here, so only offset and limit shape the
        // request.
        this(null, null, null, null, null, null, null, offset, limit, null, cb);
    }

    public ScriptContentPageTask(String locale, String keyword, String searchTags,
                                 Boolean free,
                                 String category,
                                 String orderBy,
                                 Boolean ignored,
                                 int offset,
                                 int limit,
                                 ResultCallback<Page<ScriptContent>> cb){
        // Same as the full constructor with includeFav left null.
        this(locale, keyword, searchTags, free, category, orderBy, ignored, offset, limit, null, cb);
    }
    /**
     * Adding a query field needs a parameter here and a value in both this(...) calls above, since
     * fields are assigned only in this constructor.
     */
    public ScriptContentPageTask(String locale, String keyword, String searchTags,
                           Boolean free,
                           String category,
                           String orderBy,
                           Boolean ignored,
                           int offset,
                           int limit,
                           Boolean includeFav,
                           ResultCallback<Page<ScriptContent>> cb){
        this.locale = locale;
        this.keyword = keyword;
        this.searchTags = searchTags;
        this.free = free;
        this.category = category;
        this.orderBy = orderBy;
        this.offset = offset;
        this.limit = limit;
        this.includeFav = includeFav;

        this.callback = cb;

    }

    /**
     * Starts as OK and is replaced by at most one catch branch per run.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected Page<ScriptContent> doInBackground(Void[] objects) {
        ScriptContentService service = ScriptContentService.getInstance();
        try{
            // Argument order must match ScriptContentService.getPage, which has a different order
            // from VideoContentService.getPage.
            return service.getPage(this.locale, this.keyword, this.searchTags, this.free, this.category, this.orderBy, null, this.offset, this.limit, this.includeFav);
        }catch(MessageException loginExcept){
            // Stored in error only; status stays OK, and onPostExecute checks error first.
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
    protected void onPostExecute(Page<ScriptContent> content) {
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
