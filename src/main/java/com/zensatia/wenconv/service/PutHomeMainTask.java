/*
 * Sends a section id and a position to AccountService.putHomeMain on a worker thread and reports
 * the WResult to the callback on the main thread. A MessageException goes to onMultiLoginError;
 * otherwise onResult gets the result, or null after a caught exception, plus the status.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.WResult;

public class PutHomeMainTask extends AsyncTask<Void, Void, WResult> {

    private ResultCallback<WResult> callback;
    private String sectionId;
    private int position;
    /**
     * position is a plain int passed through unchanged; no range check happens here.
     */
    public PutHomeMainTask(String sectionId, int position, ResultCallback<WResult> cb){
        this.sectionId = sectionId;
        this.position = position;
        this.callback = cb;
    }

    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected WResult doInBackground(Void[] objects) {
        AccountService service = AccountService.getInstance();
        try{
            // Returns directly on success, which leaves status at its initial OK value.
            return service.putHomeMain(this.sectionId, this.position);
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
