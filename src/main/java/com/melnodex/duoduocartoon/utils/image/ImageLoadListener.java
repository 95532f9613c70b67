/*
 * Base callback with empty hooks for image load events, so subclasses override only what they
 * need. GlideImageLoader calls onLoadSuccess and onLoadFailed.
 */
package com.melnodex.duoduocartoon.utils.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片消息回调
 */
public class ImageLoadListener {

    public void onLoadStart(String url, View view) {

    }

    public void onLoadSuccess(String url, View view, Bitmap bitmap) {

    }

    public void onLoadFailed(String url, View view) {

    }

    public void onLoadCancelled(String url, View view) {

    }
}
