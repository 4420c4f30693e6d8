/*
 * Sends requests through one shared OkHttp client and reports every outcome to a KzResonpseHandler
 * on the main thread. get adds an optional token header, while post and delete send the parameters
 * as a form. send enqueues the call. On the network thread it either turns the body into a result
 * through the handler's parse or builds an error string with JsonUtil.errJson. It then posts the
 * callback to the main looper.
 */
package com.sohu.kzpush.network;

import android.os.Handler;
import android.os.Looper;

import com.sohu.kzpush.utils.JsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 推送服务器的异步请求, 参数以表单提交, 结果在主线程回调.
 */
public class KzHttpClient {
    /**
     * Shared so that every request reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void get(String url, KzResonpseHandler<T> handler, String requestToken) {
        Request.Builder request = new Request.Builder().url(url);
        if (requestToken != null) {
            request.header("X-APP-Request-Token", requestToken);
        }
        send(request.build(), handler);
    }

    public static void post(String url, Map<String, Object> params, KzResonpseHandler<String> handler) {
        send(new Request.Builder().url(url).post(form(params)).build(), handler);
    }

    public static void delete(String url, Map<String, Object> params, KzResonpseHandler<String> handler) {
        send(new Request.Builder().url(url).delete(form(params)).build(), handler);
    }

    private static FormBody form(Map<String, Object> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns null values into the text "null" instead of failing.
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return form.build();
    }

    private static <T> void send(Request request, final KzResonpseHandler<T> handler) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures carry code -1, since there is no HTTP status.
                fail(handler, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body, which also closes it, before checking the status, so error
                // bodies reach onFailure.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(handler, response.code(), body);
                    return;
                }
                final T result;
                try {
                    // Parsing runs here on the network thread, not the main thread. A parse error
                    // becomes a failure carrying the response code, e.g. 200.
                    result = handler.parse(body);
                } catch (RuntimeException e) {
                    fail(handler, response.code(), String.valueOf(e.getMessage()));
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSuccess(result);
                    }
                });
            }
        });
    }

    private static void fail(final KzResonpseHandler<?> handler, int code, String msg) {
        final String error = JsonUtil.errJson(code, msg);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(error);
            }
        });
    }
}
