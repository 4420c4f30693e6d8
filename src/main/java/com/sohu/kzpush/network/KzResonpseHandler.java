/*
 * Holds the parse type and the callbacks that KzHttpClient invokes.
 */
package com.sohu.kzpush.network;

import com.sohu.kzpush.utils.JsonUtil;

/**
 * 请求结果, 在主线程回调: 不指定类型时为响应文本, 否则为 Gson 解析的对象.
 */
public abstract class KzResonpseHandler<T> {
    private final Class<T> mType;

    public KzResonpseHandler() {
        this(null);
    }

    public KzResonpseHandler(Class<T> type) {
        mType = type;
    }

    @SuppressWarnings("unchecked")
    T parse(String body) {
        // Without a type, the raw body is returned by an unchecked cast, so the no-argument
        // constructor fits only String results.
        return mType == null ? (T) body : JsonUtil.fromJson(body, mType);
    }

    public abstract void onSuccess(T responseBody);

    public abstract void onFailure(String errorStr);
}
