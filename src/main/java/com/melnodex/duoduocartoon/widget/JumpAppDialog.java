/*
 * Prompts the user to open another app by package name, or to install it when it is absent. The
 * constructor inflates the layout, checks once whether the package is installed and picks the
 * title text from that. onClick either hides the dialog or runs the report-then-jump path and then
 * hides it. show sets the window width after the dialog appears.
 */
package com.melnodex.duoduocartoon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnodex.duoduocartoon.R;
import com.melnodex.video.util.MarketJumper;
import com.melnodex.duoduocartoon.utils.AppUtils;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.util.DensityUtils;

public class JumpAppDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog dialog;

    public static final String ERGE_PKGNAME = "com.melnodex.child.story";
    private String pkgName;
    /**
     * Computed only in the constructor. An install made while the dialog is open changes neither
     * the title nor the click path.
     */
    private boolean needInstall;

    /**
     * id, index and source are passed through unchanged to the event report. For an installed app,
     * id and index also go to the launch call.
     */
    private int id, index;
    private String source;

    public JumpAppDialog(Context context, String pkgName, int id, int index, String source) {
        this.context = context;
        this.pkgName = pkgName;


        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_jump_app, null);
        TextView titleTv = contentView.findViewById(R.id.jump_title);
        contentView.findViewById(R.id.close_img).setOnClickListener(this);
        contentView.findViewById(R.id.jump_to).setOnClickListener(this);

        dialog = new AlertDialog.Builder(context, R.style.TranslucentDialogTheme)
                .setView(contentView)
                .create();

        needInstall = !AppUtils.isAppInstalled(context, pkgName);
        this.id = id;
        this.index = index;
        this.source = source;

        titleTv.setText(needInstall ? R.string.jump_to_install_ergeduoduo : R.string.jump_to_ergeduoduo);
    }


    public void hide() {
        if (dialog.isShowing()) {
            // The isShowing check makes a second hide call harmless. No cancel listener is set, so
            // nothing is notified.
            dialog.cancel();
        }


    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // 333.3 dp is converted to pixels for the current density and applied to the window
            // that show() just created.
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
            case R.id.jump_to:
                // Reports the event first. It then opens the package through MarketJumper when
                // it is missing, or launches it with id and index when installed. The dialog
                // closes in both cases.
                if (needInstall) {
                    EventReporter.reportLockNewUsers(context, id, index, source);
                    MarketJumper.jumpToMarket(context, pkgName);
                } else {
                    EventReporter.reportLockDiversion(context, id, index, source);
                    AppUtils.launchVideoApp(context, pkgName, id, index);
                }
                hide();
                break;
        }
    }
}
