package com.melnodex.video.download;

import base.lib.app.file.PathUtils;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.storage.CacheDirs;

/**
 * State of one download. The bean's url is fetched into cacheFilePath and copied to destPath, the
 * bean's localPath, once complete.
 */
public class DlInfo {
    private CommonBean bean;
    private int progress;

    public long downloaded;
    public long totalSize;
    public DlState state;
    public Exception exception;
    public DlError error;

    public DlInfo(CommonBean bean) {
        this.bean = bean;
    }

    public String name() {
        return bean.name;
    }

    public String url() {
        return bean.url;
    }

    public String destPath() {
        return bean.localPath;
    }

    public String cacheFilePath() {
        return bean.localPath == null ? null : bean.localPath + ".tmp";
    }

    public String getZipPath() {
        return destPath();
    }

    /**
     * The directory the game zip unpacks to: "<rid>_v<version>" in the game dir of its type.
     */
    public String getGameDirPath() {
        return PathUtils.join(CacheDirs.getDir(bean.gameType == 1 ? CacheDirs.DIR_GAME_SERVER : CacheDirs.DIR_GAME),
                bean.id + "_v" + bean.version);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int progress() {
        return progress;
    }

    public int getProgress() {
        return progress;
    }

    public DlInfo snapshot() {
        DlInfo copy = new DlInfo(bean);
        copy.progress = progress;
        copy.downloaded = downloaded;
        copy.totalSize = totalSize;
        copy.state = state;
        copy.exception = exception;
        copy.error = error;
        return copy;
    }
}
