package com.melnodex.video.ad.render;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Where a renderer puts its ad views, the logo view it sets, and its background style.
 */
public class AdViewConfig {
    public ViewGroup container;
    public ImageView logoView;
    public int style;

    public AdViewConfig(ViewGroup container, ImageView logoView, int style) {
        this.container = container;
        this.logoView = logoView;
        this.style = style;
    }
}
