/*
 * Runtime permission flow for activities. requestPermissions drops permissions already held and
 * either reports success at once or asks the system. onRequestPermissionsResult turns the answer
 * into one granted or one rejected callback. Subclasses override the two empty hooks, keyed by
 * request code.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 已有的权限直接回调, 否则向用户申请.
 */
public class BasePermissionActivity extends BaseActivity {

    public void requestPermissions(int requestCode, String[] permissions) {
        List<String> needed = new ArrayList<>();
        // Below Android 6.0 permissions are granted at install, so nothing is added and the grant
        // callback fires directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needed.add(permission);
                }
            }
        }
        if (needed.isEmpty()) {
            onPermissionGranted(requestCode);
        } else {
            requestPermissions(needed.toArray(new String[needed.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as the system gives when the request is cancelled, counts as
        // rejection.
        if (grantResults.length == 0) {
            onPermissionRejected(requestCode);
            return;
        }
        // A single denied permission rejects the whole request.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionRejected(requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    protected void onPermissionGranted(int requestCode) {
    }

    protected void onPermissionRejected(int requestCode) {
    }
}
