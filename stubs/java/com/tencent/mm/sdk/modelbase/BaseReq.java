// Stand-in for the WeChat SDK (a sign-in and share service that can't be had here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
