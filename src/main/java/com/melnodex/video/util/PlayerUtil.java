package com.melnodex.video.util;

/**
 * Capability check of the in-house video player.
 */
public class PlayerUtil {

    public static boolean isSupported() {
        return true;
    }
}
