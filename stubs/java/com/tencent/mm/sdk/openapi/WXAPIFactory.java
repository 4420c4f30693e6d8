// Stand-in for the WeChat SDK (a sign-in and share service that can't be had here).
// Requests are kept (sentRequests). An auth request is answered as the WeChat app answers it: the app's
// <package>.wxapi.WXEntryActivity is started with a SendAuth.Resp that carries a new auth code and the state.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
    public static final List<BaseReq> sentRequests = new ArrayList<>();

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
                    resp.code = UUID.randomUUID().toString().replace("-", "");
                    resp.state = ((SendAuth.Req) req).state;
                    Bundle bundle = new Bundle();
                    resp.toBundle(bundle);
                    String pkg = context.getPackageName();
                    context.startActivity(new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                            .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.getExtras() == null || !intent.hasExtra("wx_auth_code")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
