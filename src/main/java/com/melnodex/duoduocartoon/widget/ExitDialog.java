/*
 * Builds and controls an exit confirmation dialog that may also show one promoted item. The
 * constructor asks AdQuitList for an item, inflates the layout, picks the ad or plain variant and
 * wires the buttons to onClick. show sizes the window. Every close path goes through cancel(), so
 * the OnCancelListener reports onDismiss. The exit button only reports onExit and leaves the
 * dialog open.
 */
package com.melnodex.duoduocartoon.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnodex.duoduocartoon.R;
import com.melnodex.video.util.MarketJumper;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.storage.AdQuitList;
import com.melnodex.video.util.DensityUtils;
import lib.common.core.text.StringUtils;

/**
 * 退出dialog
 */
public class ExitDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog dialog;

    private final TextView titleView;
    private final TextView exitView;
    private final TextView playView;
    private final AdQuitList.AdItem adItem;
    private final ExitDialogListener listener;

    public ExitDialog(Context context, ExitDialogListener listener) {
        this.context = context;
        this.listener = listener;

        // The result may be null. It is chosen once here and decides the layout, including whether
        // the cover image is clickable.
        adItem = AdQuitList.getInstance().pickAdItem();

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_layout, null);
        titleView = contentView.findViewById(R.id.exit_title);
        RelativeLayout layoutRl = contentView.findViewById(R.id.exit_layout);

        exitView = contentView.findViewById(R.id.exit_dialog_exit);
        exitView.setOnClickListener(this);
        playView = contentView.findViewById(R.id.exit_dialog_play);
        playView.setOnClickListener(this);
        contentView.findViewById(R.id.exit_close_img).setOnClickListener(this);
        ImageView coverView = contentView.findViewById(R.id.exit_cover_img);

        if (adItem != null) {
            titleView.setText(R.string.exit_tip_guess_you_like);
            // The cover gets a click listener only in this branch, which is why onCoverClick can
            // read adItem without a null check.
            coverView.setOnClickListener(this);
            ImageLoader2.getInstance().loadImageDefault(coverView, adItem.picUrl);
        } else {
            coverView.setVisibility(View.GONE);
            titleView.setText(R.string.exit_tip_sure_to_exit);
            // With the cover hidden, 40 dp of bottom padding is added, converted to pixels for the
            // screen density.
            layoutRl.setPadding(0, 0, 0, DensityUtils.dip2px(context, 40));
        }

        dialog = new AlertDialog.Builder(context, R.style.TranslucentDialogTheme)
                .setView(contentView)
                .create();

        dialog.setCancelable(true);
        // A back press cancels the dialog. Touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    // Runs on a back press and on dismiss(), because dismiss uses cancel(). The
                    // close and play buttons both end up here.
                    listener.onDismiss();
                }
            }
        });
    }


    private void onCoverClick() {
        // An item without a package name leaves the cover inert.
        if (StringUtils.isEmpty(adItem.pkgName)) {
            return;
        }

        MarketJumper.jumpToMarket(context, adItem.pkgName);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            // cancel() is used instead of dismiss() so that the cancel listener fires and the
            // caller learns the dialog closed.
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The three setters ignore null or empty text and keep the layout's default. They return this,
     * so calls can be chained before show.
     */
    public ExitDialog setExitText(String exitTip) {
        if (!StringUtils.isEmpty(exitTip) && exitView != null) {
            exitView.setText(exitTip);
        }
        return this;
    }

    public ExitDialog setPlayText(String playText) {
        if (!StringUtils.isEmpty(playText) && playView != null) {
            playView.setText(playText);
        }
        return this;
    }

    public ExitDialog setTitleText(String titleText) {
        if (!StringUtils.isEmpty(titleText) && titleView != null) {
            titleView.setText(titleText);
        }
        return this;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
            // The width is applied after show(), on the live window. The height stays as the
            // window set it.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int)context.getResources().getDimension(R.dimen.exit_dialog_layout_width);
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_close_img:
            case R.id.exit_dialog_play:
                dismiss();
                break;
            case R.id.exit_dialog_exit:
                if (listener != null) {
                    // Nothing here closes the dialog; only the listener is told.
                    listener.onExit();
                }
                break;
            case R.id.exit_cover_img:
                onCoverClick();
                break;
        }
    }

    public interface ExitDialogListener {
        void onExit();
        void onDismiss();
    }

}
