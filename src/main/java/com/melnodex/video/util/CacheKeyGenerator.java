package com.melnodex.video.util;

import com.melnodex.video.data.CommonBean;

/**
 * Names a video's files: downloads and cached copies are key + "-0.mp4", a download in progress
 * carries the temp suffix after it.
 */
public class CacheKeyGenerator {

    public static String generate(CommonBean bean) {
        return String.valueOf(bean.id);
    }

    public static String getTempSuffix() {
        return ".tmp";
    }
}
