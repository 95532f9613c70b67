/*
 * Prepares a downloadable game and then launches it. A short countdown starts downloadGame, whose
 * DlTask reports progress and errors through LoadingHandler and whose callback calls unzipGame and
 * posts the result to the main thread. unzipGame skips extraction when the game directory's
 * .cfg.dat shows every listed file present at its recorded size. On success startGameActivity
 * opens either a server activity or CocosGameActivity and finishes; the exitDialogShowing and
 * unzipSuccess flags decide whether that launch waits for the user. Error dialogs can delete given
 * files and retry the download.
 */
package com.melnodex.duoduocartoon.business.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import base.common.android.io.FileUtils;
import com.melnodex.base.io.IoUtils;
import base.lib.app.file.PathUtils;
import lib.common.core.file.ZipUtils;
import base.core.app.log.Logger;
import base.core.common.callback.AdCallback;
import lib.core.common.util.Countdown;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.store.PlayRecordManager;
import com.melnodex.duoduocartoon.widget.ChooseAgeDialog;
import com.melnodex.duoduocartoon.widget.StudyProgress;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.download.DlError;
import com.melnodex.video.download.DlInfo;
import com.melnodex.video.download.DlState;
import com.melnodex.video.download.DlTask;
import com.melnodex.video.download.DlEvent;
import com.melnodex.video.message.MainThreadPoster;
import com.melnodex.video.task.TaskHelper;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.storage.CacheDirs;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class CocosLoadingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CocosLoadingActivity";

    private TextView progressText;
    private StudyProgress progressBar;
    private String gameDir = null;
    private CommonBean gameBean;
    /**
     * Set only after a successful unzip; startGameActivity does nothing while it is false, so a
     * launch requested from the exit dialog before unzip ends is ignored.
     */
    private boolean unzipSuccess = false;

    private DlTask downloadTask = null;

    /**
     * True while the exit dialog is open; the unzip result then does not launch the game, and
     * cancelling the dialog launches it instead if unzipSuccess is set.
     */
    private boolean exitDialogShowing = false;
    private Handler handler = new LoadingHandler(this);

    /**
     * Static class holding a weak reference so queued download messages do not keep a destroyed
     * activity alive; messages that arrive after the activity is gone, or without a DlInfo, are
     * dropped.
     */
    private static class LoadingHandler extends Handler{
        private WeakReference<CocosLoadingActivity> activityRef;
        public LoadingHandler(CocosLoadingActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DlInfo info = (DlInfo) msg.obj;
            CocosLoadingActivity activity = activityRef.get();
            if (info == null || activity == null) {
                return;
            }
            // msg.what carries a DlEvent ordinal and arg1 a DlError ordinal. An
            // out-of-range ordinal throws here, and only the ERROR branch catches it.
            DlEvent code = DlEvent.values()[msg.what];
            switch (code) {
                case STATE_CHANGED: {
                    if (activity.progressText != null) {
                        // Only the completed state changes the UI, showing the opening text and a
                        // full bar; other state changes are ignored.
                        if (info.state == DlState.COMPELETED) {
                            activity.progressText.setText("正在打开游戏");
                            if(info.state == DlState.COMPELETED){
                                activity.progressBar.setProg(100);
                            }
                        }
                    }
                    break;
                }
                case PROGRESS_REPORT: {
                    if (activity.progressText != null) {
                        // Clears any status text while the bar tracks info.getProgress().
                        activity. progressText.setText(null);
                        activity.progressBar.setProg(info.getProgress());
                    }
                    break;
                }
                case ERROR: {
                    try {
                        DlError error = DlError.values()[msg.arg1];
                        if (error == DlError.NOT_ENOUGH_SPACE) {
                            activity.showErrorDialog("手机空间不足，无法加载游戏");
                            Logger.d("lxpmoon","手机空间不足，无法加载游戏：");
                        } else if (error == DlError.NETWORK_UNAVAILABLE) {
                            activity.showErrorDialog("请检查手机网络状态");
                            Logger.d("lxpmoon","请检查手机网络状态：");
                        } else {
                            // Other errors offer a retry that first deletes the downloaded zip and
                            // the game directory, so the next attempt starts from nothing.
                            activity. showErrorDialog("游戏资源下载失败，是否重试", info.getZipPath(), info.getGameDirPath());
                            Logger.d("lxpmoon","游戏资源下载失败，是否重试");
                        }
                        Logger.d("lxpmoon","未知错误");
                    } catch (Exception e) {
                        Logger.error(TAG,e);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void downloadGame() {
        if (gameBean == null) {
            return;
        }
        Logger.d(TAG, "downloadGame");
        // Zip and extracted directory are named from id and version, e.g. id 42 version 3 gives
        // 42_v3.zip and 42_v3, so a new version gets fresh paths and an older extraction is not
        // reused.
        gameBean.localPath = PathUtils.join(CacheDirs.getDir(getZipDirType()), gameBean.id + "_v" + gameBean.version + ".zip");
        gameDir = PathUtils.join(CacheDirs.getDir(getGameDirType()), gameBean.id + "_v" + gameBean.version);
        // The callback unzips, then posts the outcome to the main thread, where the flags and
        // dialogs are touched. A failed unzip offers a retry that deletes only the zip.
        downloadTask = new DlTask(gameBean, handler, new AdCallback<DlInfo>() {
            @Override
            public DlInfo onResult(DlInfo info, Object param) {
                final boolean unzipped = unzipGame();

                MainThreadPoster.getInstance().post(new TaskHelper.RequestTask() {
                    @Override
                    public void call() {
                        if (unzipped) {
                            Logger.d("lxpmoon","解压成功");
                            unzipSuccess = true;
                            if (!exitDialogShowing) {
                                startGameActivity();
                            }
                        } else {
                            showErrorDialog("游戏资源加载失败", gameBean.localPath);
                            Logger.d("lxpmoon","解压失败");
                        }
                    }
                });
                return null;
            }
        });
        downloadTask.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        progressText = (TextView) findViewById(R.id.tv_dload_process);
        progressBar = (StudyProgress) findViewById(R.id.v_prog);

        findViewById(R.id.iv_back).setOnClickListener(this);
        Intent intent = getIntent();
        // Without an intent gameBean stays null and downloadGame returns at once, leaving the
        // loading screen idle.
        if (intent != null) {
            gameBean = CommonBean.fromBundle(intent.getExtras());
        }

        // downloadGame runs only on the tick whose count is 1; the countdown is stopped once the
        // count passes 10.
        Countdown cd = new Countdown(new Countdown.Listener() {

            @Override
            public void onTick(Countdown countdown) {
                int remain = countdown.getTickCount();
                if (remain == 1) {
                    downloadGame();
                } else if (remain > 10 && countdown != null) {
                    countdown.stop();
                }
            }

        });
        cd.start(100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cocos_game;
    }

    private boolean unzipGame() {
        // The status text is set through runOnUiThread, so this method may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressText != null) {
                    progressText.setText("正在解压游戏资源");
                }
            }
        });

        BufferedReader reader = null;
        InputStreamReader isr = null;
        boolean full = false;
        // .cfg.dat holds one name:length line per file; a complete existing extraction lets the
        // zip step be skipped.
        String cfgPath = PathUtils.join(gameDir, ".cfg.dat");
        File cfgFile = new File(cfgPath);
        if (cfgFile.exists()) {
            full = true;
            try {
                isr = new InputStreamReader(new FileInputStream(cfgFile));
                reader = new BufferedReader(isr);
                String line = "";
                boolean isEmpty = true;
                // The loop ends at end of file or at the first bad line. Blank lines are skipped;
                // every other line must split on ':' into exactly two parts and name a file whose
                // size equals the number, e.g. a.png:1024 passes only if a.png is 1024 bytes,
                // while a:b:c or a missing file clears full.
                while (full && line != null) {
                    line = reader.readLine();
                    if (line != null && !StringUtils.isEmpty(line.trim())) {
                        String[] tmp = line.trim().split(":");
                        if (tmp != null && tmp.length == 2) {
                            String fileName = tmp[0];
                            try {
                                long len = Long.parseLong(tmp[1]);
                                String filePath = PathUtils.join(gameDir, fileName);
                                if (FileUtils.isFile(filePath) && len == FileUtils.getFileSize(filePath)) {
                                    isEmpty = false;
                                    // continue skips the reset below, so only a failed check
                                    // clears full.
                                    continue;
                                }
                            } catch (Exception e) {
                                Logger.error("lxpmoon",e);
                            }
                        }
                        full = false;
                        Logger.d(TAG, "set suc false 165");
                    }
                }
                reader.close();
                reader = null;
                isr.close();
                isr = null;
                Logger.d(TAG, "set suc !isEmpty :" + !isEmpty);
                // A file with no valid entries counts as incomplete, so an empty .cfg.dat still
                // forces an unzip.
                full = !isEmpty && full;
            } catch (Exception e) {
                // Any read error also falls back to a fresh unzip.
                full = false;
            } finally {
                if (reader != null){
                    IoUtils.closeQuietly(reader);
                }
                if (isr != null){
                    IoUtils.closeQuietly(isr);
                }
            }
        }

        if (full) {
            Logger.d(TAG, "old game is OK!!!");
            return true;
        }

        try {
            Logger.d(TAG, "unzip game!!!");
            // Extracts into gameDir over whatever is already there; any exception reports failure
            // to the caller, which offers a retry.
            ZipUtils.unzip(gameBean.localPath,gameDir);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    private void showExitDialog()
    {
        // Set before the dialog shows so that an unzip finishing meanwhile does not launch the
        // game behind it.
        exitDialogShowing = true;
        ChooseAgeDialog.showDialog(CocosLoadingActivity.this, new ChooseAgeDialog.ChooseAgeListener() {
            @Override
            public void onCancel() {
                exitDialogShowing = false;
                if (unzipSuccess) {
                    startGameActivity();
                }
            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    private void startGameActivity() {
        if (unzipSuccess) {
            // gameType 1 opens a server activity (PGameServerActivity when gameSubType is 1) with
            // version and rid; any other type opens CocosGameActivity on the extracted directory
            // and updates the play record.
            if (gameBean.gameType == 1){
                Intent intent;
                if (gameBean.gameSubType == 1) {
                    intent = new Intent(this, PGameServerActivity.class);
                } else {
                    intent = new Intent(this, GameServerActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("version", gameBean.version);
                intent.putExtra("rid", gameBean.id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, CocosGameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("game_dir", gameDir);
                intent.putExtra("source", DuoVideoLib.INSTALL_SOURCE);
                intent.putExtra("rid", gameBean.id);
                PlayRecordManager.getInstance().updateRecord(gameBean);
                startActivity(intent);
            }
            // The loading screen finishes after either launch, so leaving the game does not return
            // here.
            finish();
        }
    }

    /**
     * Zip files and extracted games for gameType 1 use cache directory types that differ from
     * those of other games.
     */
    public int getZipDirType() {
        return gameBean.gameType == 1 ? 22 : 14;
    }

    public int getGameDirType() {
        return gameBean.gameType == 1 ? 21 : 12;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 按返回键时，首先显示退出提权框。
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 显示dialog~
            showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Retry deletes each non-empty path before downloading again; with no paths nothing is
     * deleted. Cancel closes the screen.
     */
    public void showErrorDialog(String msg, final String... paths) {
        com.melnodex.ui.widget.duodialog.DuoDialog.with(CocosLoadingActivity.this,R.id.common_dialog)
                .show("提示",msg,
                        new com.melnodex.ui.widget.duodialog.DialogButton("重试",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (paths != null) {
                                            for (int i = 0; i < paths.length; i++) {
                                                if (!StringUtils.isEmpty(paths[i])) {
                                                    FileUtils.delete(paths[i]);
                                                }
                                            }
                                        }
                                        downloadGame();
                                    }
                                }),
                        new com.melnodex.ui.widget.duodialog.DialogButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }));
    }

    @Override
    public void onClick(View v) {
        // The back icon shows the same exit dialog as the back key.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            showExitDialog();
        }
    }

    @Override
    protected void onPause() {
        // Analytics page timing is paired with onResume under this activity's name.
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("CocosLoadingActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("CocosLoadingActivity");
    }
}
