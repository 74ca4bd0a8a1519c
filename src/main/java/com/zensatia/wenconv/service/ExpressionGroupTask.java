/*
 * When the fetch succeeds, the group arrives already passed through parseMore by
 * ExpressionService.get, together with status OK. A MessageException is routed to
 * onMultiLoginError. A StatusException or any other exception leads to onResult with null and the
 * status set in its catch branch.
 */
package com.zensatia.wenconv.service;

import android.os.AsyncTask;

import api.error.ApiResult;
import api.error.ApiStatus;
import api.error.MessageException;
import api.error.StatusException;
import com.zensatia.lib.rest.spec.ExpressionGroup;

/**
 * Fetches one expression group by locale and id off the main thread.
 */
public class ExpressionGroupTask extends AsyncTask<Void, Void, ExpressionGroup> {

    private ResultCallback<ExpressionGroup> callback;
    private String locale;
    private String expressionId;

    /**
     * Parameters arrive locale first, the same order that ExpressionService.get takes.
     */
    public ExpressionGroupTask(String locale, String expressionId, ResultCallback<ExpressionGroup> cb){
        this.locale = locale;
        this.expressionId = expressionId;
        this.callback = cb;

    }

    /**
     * Shared by the three catch branches below; a successful call leaves the initial OK in place.
     */
    private ApiResult status = new ApiResult("OK", ApiStatus.OK);
    private Exception error = null;

    @Override
    protected ExpressionGroup doInBackground(Void[] objects) {
        ExpressionService service = ExpressionService.getInstance();
        try{
            // The service swaps the order to id, locale for the endpoint.
            return service.get(this.locale, this.expressionId);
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
    protected void onPostExecute(ExpressionGroup content) {
        if(this.callback != null){
            // The error check runs first, so exactly one callback method runs when a callback is
            // set.
            if(this.error!=null && this.error instanceof MessageException){
                callback.onMultiLoginError(this.error);
            }else{
                this.callback.onResult(content, this.status);
            }
        }
        super.onPostExecute(content);
    }
}
