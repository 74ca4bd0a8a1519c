package com.zensatia.wenconv.service;

import api.error.ApiResult;

/**
 * Callback interface for Async tasks
 * 
 * 
 * @param <T> Result type 
 */
public interface ResultCallback<T> {
    public void onResult(T result, ApiResult state);
    public void onMultiLoginError(Exception e);
}
