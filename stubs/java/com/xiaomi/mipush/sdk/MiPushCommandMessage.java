// Stand-in for the Xiaomi push SDK, which can't be had here.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private final String mCommand;
    private final long mResultCode;

    MiPushCommandMessage(String command, long resultCode) {
        mCommand = command;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }
}
