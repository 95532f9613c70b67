package com.melnodex.video.cache;

import com.melnodex.video.storage.CacheDirs;

/**
 * Audio file paths by key and extension: saved (download dir), cache (whole files played before)
 * and temp (a download in progress).
 */
public class CacheFiles {
    public static String getSavedPath(String key, String ext) {
        return CacheDirs.getDir(CacheDirs.DIR_DOWNLOAD) + key + "." + ext;
    }

    public static String getCachePath(String key, String ext) {
        return CacheDirs.getDir(CacheDirs.KWDIR_PLAYCACHE) + key + "." + ext;
    }

    public static String getTempPath(String key, String ext) {
        return CacheDirs.getDir(CacheDirs.DIR_TEMP) + key + "." + ext;
    }
}
