// Stand-in for the Huawei push SDK (2.x), which can't be had here.
package com.huawei.android.pushagent.api;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
