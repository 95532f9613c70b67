/*
 * Shows a countdown prompt. When the count reaches zero, it reports the event, launches a fixed
 * package with id and index, and hides itself. The countdown is a chain of Handler messages: each
 * one updates the title with the seconds left and posts the next, one lower, after 1000 ms. The
 * chain starts in the constructor, not in show(). hide both closes the dialog and removes pending
 * messages, and that is how the close button stops the launch.
 */
package com.melnodex.duoduocartoon.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.AppUtils;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.util.DensityUtils;

/**
 * 跳转有倒计时的弹层
 *
 */
public class JumpCountdownDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog dialog;

    private String pkgName;
    private TextView titleView;
    /**
     * handleMessage filters on this value. arg1 carries the seconds left.
     */
    private final int countdownMessage = 0x01;

    private int id, index;
    private String source;

    public JumpCountdownDialog(Context context, String pkgName, int id, int index, String source) {
        this.context = context;
        this.pkgName = pkgName;

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_jump_app_time, null);
        titleView = contentView.findViewById(R.id.jump_title);
        contentView.findViewById(R.id.close_img).setOnClickListener(this);

        dialog = new AlertDialog.Builder(context, R.style.TranslucentDialogTheme).setView(contentView).create();
        // A back press cannot close the dialog, so the close button is the only way out before the
        // count ends.
        dialog.setCancelable(false);

        this.id = id;
        this.index = index;
        this.source = source;

        Message message = new Message();
        message.what = countdownMessage;
        // Sent with 2 and no delay, so the title reads 2 at once and 1 after a second. After
        // another second arg1 is 0 and the launch runs.
        message.arg1 = 2;
        handler.sendMessage(message);
    }

    /**
     * Field initializers run before the constructor body, so the handler already exists when the
     * constructor posts the first message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countdownMessage) {
                int second = msg.arg1;
                if (second <= 0) {
                    EventReporter.reportLockDiversion(context, id, index, source);
                    AppUtils.launchVideoApp(context, "com.melnodex.child.story", id, index);
                    hide();
                } else {
                    titleView.setText(String.format(context.getString(R.string.jump_to_ergeduoduo_time), second));

                    Message message = new Message();
                    message.what = countdownMessage;
                    message.arg1 = second - 1;
                    handler.sendMessageDelayed(message, 1000);
                }
            }
        }
    };

    public void hide() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
        // Clears every pending countdown message, so closing before zero cancels the launch.
        handler.removeCallbacksAndMessages(null);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = DensityUtils.dip2px(context, 333.3f);
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                hide();
                break;
        }
    }
}
