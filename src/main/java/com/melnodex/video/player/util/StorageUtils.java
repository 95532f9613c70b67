package com.melnodex.video.player.util;

import com.melnodex.duoduocartoon.MyApplication;

/**
 * Free-space check made before a video is played through the player's disk cache.
 */
public class StorageUtils {
    /** Free space, in MB, below which playback is refused. */
    public static final int MIN_REMAIN_SIZE = 100;

    public static boolean hasEnoughSpace() {
        long free = MyApplication.AppContext.getFilesDir().getUsableSpace();
        return free / (1024 * 1024) >= MIN_REMAIN_SIZE;
    }
}
