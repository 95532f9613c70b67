/*
 * Static screen showing the activity_contact layout; its only code makes the iv_back view close
 * the activity, and no data is loaded.
 */
package com.melnodex.duoduocartoon.business.feedback;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;

/**
 * Shows the contact details.
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Back returns to the previous screen by finishing this one.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
