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
    private int page;
    private int pageSize;
    private String type;
    private Boolean filter;
    private String sortOrder;
    private Boolean activated;
    private String genre;
    private String keyword;
    private String tag;

    // page without any filters
    public ScriptContentPageTask(int page, int pageSize, ResultCallback<Page<ScriptContent>> cb){
        // Every filter, the sort order and the trailing filter flag are null; only paging is set.
        this(null, null, null, null, null, null, null, page, pageSize, null, cb);
    }

    public ScriptContentPageTask(String genre, String keyword, String categories,
                                 Boolean active,
                                 String sortOrders,
                                 String tag,
                                 Boolean ignored,
                                 int page,
                                 int pageSize,
                                 ResultCallback<Page<ScriptContent>> cb){
        // Same as the full constructor with filter left null.
        this(genre, keyword, categories, active, sortOrders, tag, ignored, page, pageSize, null, cb);
    }
    public ScriptContentPageTask(String genre, String keyword, String categories,
                           Boolean active,
                           String sortOrders,
                           String tag,
                           Boolean ignored,
                           int page,
                           int pageSize,
                           Boolean filter,
                           ResultCallback<Page<ScriptContent>> cb){
        this.genre = genre;
        this.keyword = keyword;
        // categories is kept as type and sent in the type position of getPage.
        this.type = categories;
        this.activated = active;
        this.sortOrder = sortOrders;
        this.tag = tag;
        this.page = page;
        this.pageSize = pageSize;
        this.filter = filter;

        this.callback = cb;

    }

    /**
     * Remains OK unless a catch below overwrites it; a task instance runs once.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected Page<ScriptContent> doInBackground(Void[] objects) {
        ScriptContentService service = ScriptContentService.getInstance();
        try{
            // Argument order must match ScriptContentService.getPage, which has a different order from
            // VideoContentService.getPage.
            return service.getPage(this.genre, this.keyword, this.type, this.activated, this.sortOrder, this.tag, null, this.page, this.pageSize, this.filter);
        }catch(MessageException loginExcept){
            this.error = loginExcept;
        }catch(StatusException e){
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        // null goes to onResult with the failure status, except on a login conflict.
        return null;
    }

    @Override
    protected void onPostExecute(Page<ScriptContent> content) {
        if(this.callback != null){
            // A login conflict replaces onResult; exactly one callback method runs.
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(content, this.status);
            }
        }
        super.onPostExecute(content);
    }
}
