/*
 * Minimal FragmentActivity that shows the activity_test layout on creation and does nothing else.
 */
package com.melnodex.video.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.duoduocartoon.R;

public class TestAct extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
