/*
 * Modal dialog with confirm and cancel buttons that reports the choice to an optional
 * ChooseAgeListener. showDialog builds the dialog for an Activity and shows it. onCreate inflates
 * the layout and wires both buttons to onClick, which dismisses the dialog and then calls the
 * matching listener method.
 */
package com.melnodex.duoduocartoon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.melnodex.duoduocartoon.R;

public class ChooseAgeDialog extends Dialog implements View.OnClickListener {
    private ChooseAgeListener listener;

    public ChooseAgeDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_close_game);
        initContent();
        bindClicks();
    }

    private void initContent() {
    }

    private void bindClicks() {
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    /**
     * A null activity shows nothing, and the listener is never called. The listener is set before
     * show(), so it is in place before any click can arrive.
     */
    public static void showDialog(Activity activity, ChooseAgeListener listener) {
        if (null == activity) {
            return;
        }
        ChooseAgeDialog chooseAgeDialog = new ChooseAgeDialog(activity);
        chooseAgeDialog.listener = listener;
        chooseAgeDialog.show();
    }

    @Override
    public void onClick(View v) {
        // In both branches the dialog is dismissed before the listener runs. Closing the dialog by
        // back press goes through neither branch, so neither listener method is called.
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
                break;
            case R.id.bt_confirm:
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
        }
    }

    public interface ChooseAgeListener {
        public void onConfirm();

        public void onCancel();
    }
}
