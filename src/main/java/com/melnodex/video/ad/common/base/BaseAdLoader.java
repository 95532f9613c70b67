/*
 * Base for ad slots whose show calls the subclass's loadAd and ignores animate; stop and release
 * do nothing here. The constructor keeps the activity but drops the AdLoader argument. forceShow
 * is only stored, for subclasses to read.
 */
package com.melnodex.video.ad.common.base;

import android.app.Activity;

import com.melnodex.duoduocartoon.ad.AdLoader;
import com.melnodex.video.ad.banner.base.AdDisplay;

/**
 * An ad slot whose show loads a new ad.
 */
public abstract class BaseAdLoader implements AdDisplay {
    protected Activity activity;
    protected boolean forceShow;

    public BaseAdLoader(Activity activity, AdLoader view) {
        this.activity = activity;
    }

    public void setForceShow(boolean fs) {
        forceShow = fs;
    }

    @Override
    public void show(boolean animate) {
        loadAd();
    }

    @Override
    public void stop() {
    }

    public void release() {
    }

    protected abstract void loadAd();

    protected abstract AdLoader createView();
}
