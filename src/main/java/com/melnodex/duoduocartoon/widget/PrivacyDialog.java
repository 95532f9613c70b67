/*
 * Shows a non-cancelable consent dialog inflated from dialog_privacy, with one click listener
 * shared by four views. The two link views open CommonWebActivity with the policy or agreement URL
 * in the "url" extra and leave the dialog open. Agree stores true under "key_pricavy", dismisses
 * the dialog and calls onAgree. Disagree dismisses the dialog and calls onDisagree without storing
 * anything. Back presses and outside taps cannot close it, so the user leaves it through those two
 * buttons.
 */
package com.melnodex.duoduocartoon.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.CommonWebActivity;
import com.melnodex.duoduocartoon.business.feedback.FeedbackActivity;

import base.core.common.prefs.SpHelper;

/**
 * First-start consent: links to the policy and the agreement; agree stores "key_pricavy".
 */
public class PrivacyDialog {

    public interface PrivacyListener {
        void onAgree();

        void onDisagree();
    }

    public static void show(final Activity activity, final PrivacyListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.TranslucentDialogTheme)
                .setView(contentView)
                .setCancelable(false)
                .create();
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.privacy_policy:
                        openWebPage(activity, FeedbackActivity.PRIVACY_POLICY_URL);
                        break;
                    case R.id.user_agreement:
                        openWebPage(activity, FeedbackActivity.PRIVACY_AGREEMENT_URL);
                        break;
                    case R.id.privacy_agree:
                        // The flag is written before the dialog closes and before onAgree runs, so
                        // the listener can already read it.
                        SpHelper.putBoolean("key_pricavy", true);
                        dialog.dismiss();
                        listener.onAgree();
                        break;
                    case R.id.privacy_disagree:
                        dialog.dismiss();
                        listener.onDisagree();
                        break;
                }
            }
        };
        // All four ids must exist in dialog_privacy; a missing one makes findViewById return null
        // and setOnClickListener throw.
        for (int id : new int[]{R.id.privacy_policy, R.id.user_agreement, R.id.privacy_agree, R.id.privacy_disagree}) {
            contentView.findViewById(id).setOnClickListener(onClick);
        }
        dialog.show();
    }

    private static void openWebPage(Activity activity, String url) {
        // Started from the activity itself, so no NEW_TASK flag is needed; the address travels in
        // the "url" extra.
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
