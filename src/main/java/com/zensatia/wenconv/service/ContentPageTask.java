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


    private ResultCallback<Page<Content>> callback;
    private int page;
    private int pageSize;
    private String type;
    private Boolean filterFlag;
    private String sortOrder;
    private Boolean ownOnly;
    private String genre;
    private String keyword;
    private String query;
    private Boolean reverse;
    private String tag;

    // latest contents, owner only, without other filters
    public ContentPageTask(int page, int pageSize, ResultCallback<Page<Content>> cb){
        // Positional order is genre, keyword, query, type, flag, sortOrder, ownOnly, page,
        // pageSize, reverse, tag.
        this(null, null, null, null, null, "latest", true, page, pageSize, null, null, cb);
    }

    public ContentPageTask(String genre, String keyword,
                           String query,
                           String type,
                           String sortOrder,
                           Boolean ownOnly,
                           int page, int pageSize,
                           ResultCallback<Page<Content>> cb){

        // flag, reverse and tag stay null.
        this(genre, keyword, query, type, null, sortOrder, ownOnly, page, pageSize, null, null, cb);
    }
    public ContentPageTask(String genre, String keyword,
                           String query,
                           String type,
                           Boolean flag,
                           String sortOrder,
                           Boolean ownOnly,
                           int page,
                           int pageSize,
                           Boolean reverse, String tag,
                           ResultCallback<Page<Content>> cb){

        this.callback = cb;
        this.page = page;
        this.pageSize = pageSize;
        this.type = type;
        this.filterFlag = flag;
        this.sortOrder = sortOrder;
        this.ownOnly = ownOnly;
        this.keyword = keyword;
        this.query = query;
        this.genre = genre;
        this.reverse = reverse;
        this.tag = tag;
    }

    /**
     * Starts as OK and changes only in the catches below, so a successful load reports OK. An
     * AsyncTask runs once, so this is never reset.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected Page<Content> doInBackground(Void[] objects) {
        VideoContentService service = VideoContentService.getInstance();
        try{
            return service.getPage(this.genre, this.keyword, this.query,
                    this.type, this.filterFlag, this.sortOrder, this.ownOnly, this.page, this.pageSize, this.reverse, this.tag);
        }catch(MessageException loginExcept){
            // A login conflict leaves status at OK and is reported only through onMultiLoginError.
            this.error = loginExcept;
        }catch(StatusException e){
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        // Reached only after a catch; onResult then gets null with the error status.
        return null;
    }

    @Override
    protected void onPostExecute(Page<Content> content) {
        if(this.callback != null){
            // A login conflict takes precedence, and onResult is not called for it. On the main
            // thread, and skipped if the task was cancelled.
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(content, this.status);
            }
        }
        super.onPostExecute(content);
    }
}
