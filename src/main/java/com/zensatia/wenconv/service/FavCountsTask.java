/*
 * Loads the FavCounts through AccountService.favCounts on a worker thread, taking no input besides
 * the callback. The result reaches the callback on the main thread. A MessageException goes to
 * onMultiLoginError; otherwise onResult gets the counts, or null after a failure, plus a status
 * that is OK unless a caught exception set it.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.FavCounts;

public class FavCountsTask extends AsyncTask<Void, Void, FavCounts> {

    private ResultCallback<FavCounts> callback;
    public FavCountsTask(ResultCallback<FavCounts> cb){
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected FavCounts doInBackground(Void[] objects) {
        AccountService service = AccountService.getInstance();
        try{
            return service.favCounts();
        }catch(MessageException loginExcept){
            this.error = loginExcept;
        }catch(StatusException e){
            // The server's message and status replace the initial OK value.
            this.status.set(e.getLocalizedMessage(), e.getStatus());
        }catch(Exception e){
            e.printStackTrace();
            this.status.set("UnknownError", ApiStatus.UNKNOWN_ERROR);
        }
        return null;
    }

    @Override
    protected void onPostExecute(FavCounts fc) {
        if(this.callback != null){
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(fc, this.status);
            }
        }
        super.onPostExecute(fc);
    }
}
