package com.melnodex.video.ad.common.base;

/**
 * Told when an ad has been shown.
 */
public interface AdLoadListener {
    void onSuccess();
}
