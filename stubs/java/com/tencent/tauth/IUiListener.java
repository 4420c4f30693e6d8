// Stand-in for the QQ open SDK (a sign-in and share service that can't be had here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
