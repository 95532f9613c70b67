/*
 * Builds an in-window dialog from plain views on each show call. A dark translucent, clickable
 * mask fills the parent, and a white padded box centred in it holds the title, the message and a
 * right-aligned button row. The parent is the view with containerId when that is a ViewGroup, and
 * the activity's content view otherwise. A button click removes the mask before running that
 * button's listener. There is no back-key or outside-tap handling here.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog drawn over the activity, inside the container view of the given id (or the content view
 * when the layout has none). A button click closes it, then runs the button's listener.
 */
public class DuoDialog {
    private final Activity activity;
    /**
     * Resolved again on each show, so the container may be added to the layout after with() was
     * called.
     */
    private final int containerId;

    private DuoDialog(Activity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public static DuoDialog with(Activity activity, int containerId) {
        return new DuoDialog(activity, containerId);
    }

    public void show(String title, String msg, DialogButton positive, DialogButton negative) {
        View found = activity.findViewById(containerId);
        // A null or non-ViewGroup lookup falls back to android.R.id.content, so the instanceof
        // test also covers a missing id.
        final ViewGroup parent = found instanceof ViewGroup ? (ViewGroup) found
                : (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout mask = new FrameLayout(activity);
        mask.setBackgroundColor(0x99000000);
        // Clickable, so taps on the dimmed area are consumed instead of reaching the views
        // underneath.
        mask.setClickable(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels: density 2.0 gives 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        for (String s : new String[]{title, msg}) {
            TextView tv = new TextView(activity);
            tv.setText(s);
            tv.setTextColor(Color.BLACK);
            box.addView(tv);
        }
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.END);
        // Negative is added first so that, with END gravity, positive sits rightmost. A null
        // button is skipped, so passing two nulls leaves no button that can close the dialog.
        for (final DialogButton b : new DialogButton[]{negative, positive}) {
            if (b == null) continue;
            Button btn = new Button(activity);
            btn.setText(b.text);
            btn.setOnClickListener(v -> {
                // The mask is removed first, so a listener that shows another DuoDialog adds it
                // after this one is gone.
                parent.removeView(mask);
                if (b.listener != null) b.listener.onClick(v);
            });
            row.addView(btn);
        }
        box.addView(row);
        mask.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added as the last child, so in a FrameLayout or RelativeLayout parent it draws above the
        // existing children.
        parent.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
