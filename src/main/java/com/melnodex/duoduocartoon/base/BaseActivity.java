/*
 * Common base of the app's activities: showToast shows a short toast, and getLayoutId returns 0
 * unless a subclass overrides it.
 */
package com.melnodex.duoduocartoon.base;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected int getLayoutId() {
        return 0;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
