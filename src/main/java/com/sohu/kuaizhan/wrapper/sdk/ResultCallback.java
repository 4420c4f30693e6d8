/*
 * Retrofit callback that splits outcomes into three overridable hooks. A 2xx response passes its
 * body, another HTTP status passes the error body, and a transport failure passes the throwable.
 */
package com.sohu.kuaizhan.wrapper.sdk;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求结果: 成功 onSuccess, 服务器返回错误 onResponseFailure, 请求失败 onRequestFailure.
 */
public class ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onResponseFailure(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onRequestFailure(t);
    }

    public void onSuccess(T data) {
    }

    protected void onRequestFailure(Throwable t) {
    }

    protected void onResponseFailure(ResponseBody errorBody) {
    }
}
