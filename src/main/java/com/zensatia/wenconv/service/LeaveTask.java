/*
 * Runs AccountService.leave on a worker thread and hands its WResult to the callback on the main
 * thread. The task takes no arguments besides the callback. A MessageException goes to
 * onMultiLoginError; every other outcome goes to onResult with the result, or null after a caught
 * exception, plus the status.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.WResult;

public class LeaveTask extends AsyncTask<Void, Void, WResult> {

    private ResultCallback<WResult> callback;
    public LeaveTask(ResultCallback<WResult> cb){
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected WResult doInBackground(Void[] objects) {
        AccountService service = AccountService.getInstance();
        try{
            // Every Exception thrown by leave is caught below, so no Exception escapes
            // doInBackground.
            return service.leave();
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
    protected void onPostExecute(WResult result) {
        if(this.callback != null){
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(result, this.status);
            }
        }
        super.onPostExecute(result);
    }
}
