/*
 * Shows an AlertDialog that asks for the sum of two random numbers, with a numeric text field as
 * its view. The positive button compares the trimmed input with the sum and calls onVerified only
 * on a match. A wrong answer or the negative button just closes the dialog without any callback.
 */
package com.melnodex.duoduocartoon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.melnodex.duoduocartoon.R;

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
        // nextInt(8) yields 0 to 7, so a and b each range from 2 to 9 and the sum from 4 to 18.
        final int a = 2 + random.nextInt(8);
        final int b = 2 + random.nextInt(8);
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle("家长验证：" + a + " + " + b + " = ？")
                .setView(input)
                .setPositiveButton(R.string.exit_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Compares text, not numbers, so with a 3 and b 4 only "7" matches; "07"
                        // does not.
                        if (String.valueOf(a + b).equals(input.getText().toString().trim())) {
                            callback.onVerified();
                        }
                    }
                })
                .setNegativeButton(R.string.exit_cancel, null)
                .show();
    }
}
