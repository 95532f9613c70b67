/*
 * ImageView that picks its image at run time by looking up a drawable resource id by name in the
 * app's own package.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is switched by drawable name (e.g. "mv_play" / "mv_pause").
 */
public class DuoImageView extends ImageView {
    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusImage(String drawableName) {
        Context ctx = getContext();
        // getIdentifier returns 0 for an unknown name, and setImageResource(0) leaves the view
        // without an image.
        setImageResource(ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName()));
    }
}
