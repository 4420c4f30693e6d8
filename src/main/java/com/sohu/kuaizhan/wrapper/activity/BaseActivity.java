/*
 * Base activity with a helper that opens another screen and closes the current one.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public void goActivityAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }
}
