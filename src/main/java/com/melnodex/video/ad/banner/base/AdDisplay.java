package com.melnodex.video.ad.banner.base;

/**
 * An ad slot of the video page that can be shown and stopped.
 */
public interface AdDisplay {
    void show(boolean animate);

    void stop();
}
