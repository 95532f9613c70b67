/*
 * Receives a download's progress, its failure and its completion, each tagged with its bean.
 */
package com.melnodex.duoduocartoon.download;

import com.melnodex.video.data.CommonBean;

public interface DownloadListener {
    void onProgress(CommonBean bean, int progress);

    void onFailed(CommonBean bean);

    void onFinished(CommonBean bean);
}
