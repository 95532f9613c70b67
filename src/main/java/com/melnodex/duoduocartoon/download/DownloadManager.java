/*
 * Downloads videos on a fixed pool of five threads and reports results to a single listener.
 * startDownloads checks connectivity, then queues each bean at once on Wi-Fi, or after a
 * confirmation dialog otherwise. download skips beans whose mp4 already exists in
 * CacheDirs.getDir(2). Each DownloadTask first tries to reuse a finished file from getDir(13),
 * copying it into getDir(2). Otherwise it resumes through ApkDownloader from the size of any
 * partial temp file. Completion and failure are posted to the main thread, while progress arrives
 * on ApkDownloader's callback thread.
 */
package com.melnodex.duoduocartoon.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import base.common.android.io.FileUtils;
import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.core.base.util.ToastUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.utils.ApkDownloader;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.audio.ProxyServer;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.util.CacheKeyGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器
 */

public class DownloadManager {
    public static final String TAG = "DDownloadManager";

    private static final String MP4_SUFFIX = ".mp4";
    private static final String CAT_SUFFIX = ".cat";

    private static DownloadManager instance;
    private final int MAX_THREADS = 5;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newFixedThreadPool(MAX_THREADS);
    /**
     * Only one listener is kept; setListener replaces the previous one, and null stops all
     * callbacks.
     */
    private DownloadListener listener;

    private DownloadManager() {
    }

    /**
     * Performs the same connectivity check that startDownloads does inline: toasts and returns
     * false when offline.
     */
    public static boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show("没有网络，无法开始下载");
            return false;
        }
        return true;
    }

    public static DownloadManager getInstance() {
        // The whole lookup holds the class lock, so concurrent first calls create one instance.
        synchronized (DownloadManager.class) {
            if (instance == null)
                instance = new DownloadManager();
            return instance;
        }
    }

    private class DownloadTask implements Runnable {
        private CommonBean bean;

        public DownloadTask(CommonBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            // With filterName true, a file whose name ends with the proxy's generated name for the
            // URL also counts as finished.
            File file = findDownloadedFile(bean, CacheDirs.getDir(13), true);
            if (file != null) {
                // If the copy fails, the task falls through to a normal download.
                String path = renameToMp4(file, bean);
                if(path != null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onFinished(bean);
                            }
                        }
                    });
                    return;
                }
            }

            // The resume offset is the size of this id's temp file, or 0 if there is none.
            long startPos = getPartialSize(bean);
            Logger.d(TAG, "开始执行下载 run end( startPos: " + startPos);
            ApkDownloader.getInstance().download(bean.getUrl(), bean.id + "", CacheDirs.getDir(13), CacheDirs.getDir(2), startPos, new ApkDownloader.DownloadCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onFinished(bean);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onFailed(bean);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {
                    // Called directly rather than posted, so listeners get progress on the thread
                    // ApkDownloader calls from.
                    if (listener != null)
                        listener.onProgress(bean, progress);
                }
            });
        }
    }

    private long getPartialSize(CommonBean bean) {
        String dir = CacheDirs.getDir(13);
        File dirFile = new File(dir);
        // listFiles returns null when the path is not a readable directory.
        File[] files = dirFile.listFiles();

        if (files == null) {
            return 0;
        }

        long size = 0;
        for (File file : files) {
            // Matches names containing '<id>-0' plus the temp suffix; when several match, the last
            // one listed sets the size.
            if (file.isFile() && file.getName().contains(bean.id + "-0" + CacheKeyGenerator.getTempSuffix())) {
                size = FileUtils.getFileSize(file.getPath());
            }
        }
        return size;
    }

    /**
     * 在目录中查找该视频对应的文件
     *
     * @param bean 视频bean
     * @param dir 查找的目录
     * @param filterName 是否同时按缓存文件名查找
     * @return File or null
     */
    private File findDownloadedFile(CommonBean bean, String dir, boolean filterName) {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String filename = file.getName();
                    // For example, id 42 matches names ending in 42-0.mp4, and the first match in
                    // listing order is returned.
                    if (filename.endsWith(bean.id + "-0" + MP4_SUFFIX)) {
                        return file;
                    } else if (filterName && filename.endsWith(ProxyServer.sFileNameGenerator.generate(bean.getUrl()))) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除cat文件
     *
     * @param bean 视频bean
     */
    private void deleteCatFile(CommonBean bean) {
        String dir = CacheDirs.getDir(2);
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        if(files == null){
            return;
        }
        for (File file : files) {
            // Deletes only the first file whose name contains '<id>-0.cat'.
            if (file.isFile() && file.getName().contains(bean.id + "-0" + CAT_SUFFIX)) {
                file.delete();
                return;
            }
        }
    }

    /**
     * 将文件转存为下载目录下的mp4文件，成功后删除原文件
     *
     * @param from 待转存的文件
     * @param bean 视频bean
     * @return 新文件的路径，失败返回null
     */
    private String renameToMp4(File from, CommonBean bean) {
        if (from.exists()) {
            // Copies rather than renames. The source is deleted only after a successful copy, and
            // a failed copy returns null and leaves the source in place.
            File mp4File = new File(CacheDirs.getDir(2) + bean.id + "-0.mp4");
            boolean result = FileUtils.copyFile(from, mp4File);
            if (result) {
                from.delete();
                return mp4File.getAbsolutePath();
            }
        }
        return null;
    }

    public void download(CommonBean bean) {
        // If '<id>-0.mp4' already exists in directory 2, no task is queued. If DownloadCache has
        // no record of the id, onFinished is called synchronously on the caller's thread.
        File file = findDownloadedFile(bean, CacheDirs.getDir(2), false);
        if (file != null) {
            // If DownloadCache already records the id, no callback fires at all.
            if (!DownloadCache.getInstance().isDownloadedById(bean.id) && listener != null) {
                listener.onFinished(bean);
            }
            return;
        }
        // Tasks beyond five running downloads wait in the pool's queue.
        executor.execute(new DownloadTask(bean));
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 开始下载动画
     */
    public boolean startDownload(CommonBean bean, Activity activity) {
        if (bean == null) {
            return false;
        }
        List<CommonBean> beans = new ArrayList<>();
        beans.add(bean);
        return startDownloads(beans, activity);
    }

    /**
     * 批量下载动画，非wifi网络下先弹窗确认
     */
    public boolean startDownloads(List<CommonBean> beans, Activity activity) {
        // Returns false for an empty list or no network. True means downloads were queued or the
        // mobile-data prompt was shown, not that they succeeded.
        if (beans == null || beans.size() == 0) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show("没有网络，无法开始下载");
            return false;
        }

        // On mobile data, nothing is queued until the user confirms; cancelling queues nothing.
        if (NetworkUtils.isWifi()) {
            for (CommonBean bean : beans) {
                download(bean);
            }
            Logger.d(TAG, "startDownload wifi");
        } else {
            Logger.d(TAG, "startDownload 4g");

            new AlertDialog.Builder(activity, R.style.MaterialDialogTheme)
                    .setTitle(R.string.tip_no_wifi_download_title)
                    .setMessage(R.string.tip_no_wifi_download_msg)
                    .setPositiveButton(R.string.tip_no_wifi_download_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (CommonBean bean : beans) {
                                download(bean);
                            }
                        }
                    }).setNegativeButton(R.string.tip_no_wifi_download_cancel, null).setCancelable(false).show();
        }
        return true;
    }
}
