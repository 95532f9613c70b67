/*
 * Offers and installs an app update described by AppConfig.UPDATE. The constructor copies the
 * download address and version code. checkUpdate shows a confirm dialog only when the configured
 * version is above 3060 and an address exists. Confirming shows a progress dialog and calls
 * downloadApk, which runs on the network queue and either installs an existing file or downloads
 * it. Download callbacks reach the dialogs only through UpdateHandler messages on the main looper;
 * releaseHandler then nulls the handler so later callbacks are dropped.
 */
package com.melnodex.duoduocartoon.business.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.utils.ActivityLauncher;
import com.melnodex.duoduocartoon.utils.ApkDownloader;
import com.melnodex.video.storage.CacheDirs;
import base.core.app.log.Logger;
import lib.common.core.text.StringUtils;
import lib.common.core.task.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppUpdater {
    /**
     * Directory prefix for the package; it is both the download folder and the start of the
     * install path.
     */
    private final String apkPrefix = CacheDirs.getDir(2);

    /**
     * Message codes shared between downloadApk's callbacks and UpdateHandler.
     */
    static final int MSG_INSTALL = 1;
    static final int MSG_DONE = 2;
    static final int MSG_PROGRESS = 3;

    private String downloadUrl;
    private int versionCode;

    /**
     * Created anew for each download and nulled by releaseHandler; background callbacks check it
     * for null before sending.
     */
    private Handler handler;

    private ProgressDialog progressDialog;

    private Activity activity;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        loadUpdateInfo();
    }

    private void createHandler() {
        handler = new UpdateHandler(this);
    }

    private String getApkFileName() {
        // For example, versionCode 3061 gives apkPrefix followed by "duoduocartoon3061.apk".
        // downloadApk passes the same prefix, base name and ".apk" to the downloader.
        return apkPrefix + getApkBaseName() + ".apk";
    }

    @NonNull
    private String getApkBaseName() {
        return "duoduocartoon" + versionCode;
    }

    private void dismissProgress() {
        // If the activity is finishing, nothing is touched and the dialog reference is kept.
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                progressDialog = null;
            }
        }
    }

    private void installApk() {
        ActivityLauncher.install(getApkFileName());
    }

    private void releaseHandler() {
        // Passing null removes every pending message and callback, so queued progress updates are
        // not handled after completion.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void showProgressDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在下载安装包，请稍后...");
                // The max is set, but updateProgress shows progress as a percentage in the message
                // text.
                progressDialog.setMax(100);
            }
            progressDialog.show();
        }
    }

    private void showUpdateDialog() {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MaterialDialogTheme)
                    .setTitle("")
                    .setMessage("检测到新的版本，新版本更加好用哦，快点下载试用吧")
                    .setCancelable(true)
                    .setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {
                            dialog.cancel();
                            showProgressDialog();
                            downloadApk();
                        }
                    })
                    .create();
            // The dialog is cancelable, so back still dismisses it, but a touch outside does not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void downloadApk() {
        // The handler must exist before the task starts, because the task and its callbacks post
        // to it.
        createHandler();
        TaskExecutor.execute(TaskExecutor.Queue.NET, new Runnable() {
            @Override
            public void run() {
                final String apkFileName = getApkFileName();
                // A file left from an earlier run for the same versionCode is installed without
                // downloading again.
                if (new File(apkFileName).exists()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_INSTALL);
                    }
                } else {
                    final String baseName = getApkBaseName();
                    Logger.d("", "" + apkFileName);
                    Logger.d("", "" + downloadUrl);
                    Logger.d("", "" + baseName);
                    Logger.d("", "" + apkPrefix);
                    ApkDownloader.getInstance().download(downloadUrl, baseName, ".apk", apkPrefix, new ApkDownloader.DownloadListener() {
                        @Override
                        public void onDone() {
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_DONE);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_INSTALL);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            if (handler != null) {
                                // The progress value is boxed into obj; UpdateHandler unboxes it
                                // with an int cast.
                                Message message = handler.obtainMessage(MSG_PROGRESS);
                                // If obtainMessage yields nothing, a fresh Message is used and its
                                // what is set explicitly.
                                if (message == null) {
                                    message = new Message();
                                }
                                message.what = MSG_PROGRESS;
                                message.obj = progress;
                                handler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        });
    }

    private void updateProgress(int progress) {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null) {
                // Shows the dialog again if it was hidden, then rewrites its text; for example, 42
                // ends the message with "42%".
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                progressDialog.setMessage("正在下载安装包，请稍后 " + progress + "%");
            }
        }
    }

    public void checkUpdate() {
        // For example, a versionCode of 3060 or lower returns here, while 3061 with a non-empty
        // URL shows the dialog.
        if (3060 >= versionCode) {  // 当前版本
            return;
        }

        if (StringUtils.isEmpty(downloadUrl)) {
            return;
        }

        showUpdateDialog();
    }


    public void loadUpdateInfo() {
        downloadUrl = AppConfig.UPDATE.apkUrl;
        versionCode = AppConfig.UPDATE.versionCode;
    }

    private static class UpdateHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the updater and its activity reachable.
         */
        private WeakReference<AppUpdater> owner;

        UpdateHandler(AppUpdater owner) {
            // Bound to the main looper so that dialog changes run on the UI thread, even though
            // messages come from the download task.
            super(Looper.getMainLooper());

            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Install is requested first, then the progress dialog closes and the handler is
                // released.
                case MSG_INSTALL: {
                    final AppUpdater owner = this.owner.get();
                    if (owner != null) {
                        owner.installApk();
                        owner.dismissProgress();
                        owner.releaseHandler();
                    }
                    break;
                }
                // Done closes the dialog and releases the handler without installing.
                case MSG_DONE: {
                    final AppUpdater owner = this.owner.get();
                    if (owner != null) {
                        owner.dismissProgress();
                        owner.releaseHandler();
                    }
                    break;
                }
                case MSG_PROGRESS: {
                    final int progress = (int) msg.obj;
                    final AppUpdater owner = this.owner.get();
                    if (owner != null) {
                        owner.updateProgress(progress);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
