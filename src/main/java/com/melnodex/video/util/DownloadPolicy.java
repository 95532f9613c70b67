package com.melnodex.video.util;

/**
 * Whether the server's banlist value of an album allows its episodes to be downloaded.
 */
public class DownloadPolicy {

    public static boolean canDownload(int banlist) {
        return banlist == 0;
    }
}
