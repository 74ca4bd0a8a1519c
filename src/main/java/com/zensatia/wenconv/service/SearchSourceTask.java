/*
 * Runs SearchSourceService.getSearchSource on a worker thread and delivers the SearchSource to the
 * callback on the main thread. doInBackground records failures and onPostExecute acts on them. A
 * MessageException calls onMultiLoginError, while a StatusException or any other exception leads
 * to onResult with null and the status set in its catch branch.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.SearchSource;

/**
 * Fetches the SearchSource for a locale through SearchSourceService off the main thread.
 */
public class SearchSourceTask extends AsyncTask<Void, Void, SearchSource> {

    private ResultCallback<SearchSource> callback;
    private String locale;
    public SearchSourceTask(String locale, ResultCallback<SearchSource> cb){
        this.locale = locale;
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected SearchSource doInBackground(Void[] objects) {
        SearchSourceService service = SearchSourceService.getInstance();
        try{
            // If getSearchSource returns normally, status keeps its initial OK value.
            return service.getSearchSource(this.locale);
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
    protected void onPostExecute(SearchSource ss) {
        if(this.callback != null){
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(ss, this.status);
            }
        }
        super.onPostExecute(ss);
    }
}
