package com.melnodex.duoduocartoon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.Random;

/**
 * A parent check: a small sum to answer. Only the right answer calls onVerified.
 */
public class ParentDialog {

    public interface Callback {
        void onVerified();
    }

    public static void show(Activity activity, final Callback callback) {
        Random random = new Random();
        final int a = 2 + random.nextInt(8);
        final int b = 2 + random.nextInt(8);
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle("Parents: " + a + " + " + b + " = ?")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (String.valueOf(a + b).equals(input.getText().toString().trim())) {
                            callback.onVerified();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
