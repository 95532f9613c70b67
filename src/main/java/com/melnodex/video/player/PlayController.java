/*
 * Plays one chapter at a time from the shared PlaybackState list. play() stops whatever is
 * running, takes the chapter at PlaybackState.mIndex and sizes the start, pause and resume
 * buffers. A downloaded item is played straight from its local path; any other item is fetched by
 * a PlayDownloader into a cache or temp file. The downloader reports lengths and failures to a
 * PlayHandler, which starts a PlayRunnable thread once enough bytes have arrived. The player's
 * error and completion listeners either retry through play(), seek again, or give up with
 * stopPlayer() and a "next" broadcast, and every state change is passed on to the registered
 * listeners.
 */
package com.melnodex.video.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.common.core.util.StorageUtils;
import lib.core.base.util.ToastUtils;
import base.core.media.player.BasePlayer;
import base.core.media.player.DefaultMediaPlayer;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.download.PlayDownloader;
import com.melnodex.duoduocartoon.utils.PlaybackNotification;
import com.melnodex.video.cache.CacheFiles;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.audio.AudioPlayer;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.player.playlist.PlayerCallbacks;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.util.PlayConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Play controller
 */
public class PlayController {

    private static final String LOG_TAG = "PlayController";

    private static final String DOWNLOAD_FAIL_TAG = "DownloadFail";
    private static final String START_EXCEPTION_TAG = "StartException";
    private static final String PLAYING_ERROR_TAG = "PlayingError";
    private static final String ASL_FAIL_TAG = "AslFail";
    private static final String ASL_FAIL_NO_NET_TAG = "AslFailNoNet";

    /**
     * Floor values in bytes that setBufferSizes applies when the file type is "wma".
     */
    private static final int WMA_START_LEN = 200000;
    private static final int WMA_PAUSE_LEN = 100000;
    private static final int WMA_RESUME_LEN = 200000;
    /**
     * Number of what==31 errors allowed inside one 5-second window; the next one in the same
     * window makes errorListener give up and move on.
     */
    private static final int MAX_WHAT31_COUNT = 5;
    /**
     * Limits both the play attempts in PlayRunnable and the re-seeks in completionListener.
     * playRetryCount starts at 1, so PlayRunnable makes at most three attempts: the first, then
     * one at 2 and one at 3.
     */
    private static final int MAX_PLAY_RETRY = 3;
    private static final int MAX_ERROR_COUNT = 5;
    /**
     * 33 * 3968 = 130944 bytes of start buffer for aac, or 5237760 bytes when useLargeBuffer
     * multiplies it by 40.
     */
    private static final int AAC_START_LEN = 33 * 3968;
    /**
     * 2048 * 10 = 20480 bytes, the lowest pause threshold allowed for aac.
     */
    private static final int AAC_PAUSE_MIN_LEN = 2048 * 10;
    /**
     * Message code that is sent to seekHandler and matched by it; nothing in this class assigns
     * it, so it keeps Java's default of 0.
     */
    private static int SEEK_MSG;
    private String playUrl;
    private String ext = "aac";
    private int currentSecond = 0;
    /**
     * Set only by pause(). resume() acts only while it is true, so a pause made through
     * togglePlayPause cannot be undone by resume().
     */
    boolean pausedByUser = false;
    /**
     * Counts the re-seeks completionListener makes when the player reports completion but
     * isCompleted() is false; resetState sets it back to 0.
     */
    int seekRetryCount = 0;
    private CommonBean currentBean;
    /**
     * The player currently in use. Each PlayRunnable replaces it with a new instance, and
     * stopPlayer releases it and sets it to null.
     */
    private BasePlayer player;
    private BasePlayer streamPlayer;
    private BasePlayer localPlayer;

    /**
     * True from the moment a download starts until a play thread starts or stopPlayer runs.
     * PlayHandler and seekHandler start playback only while it is set.
     */
    private boolean waitingForStart;

    /**
     * Keeps PlayHandler and seekHandler from starting a second PlayRunnable for the same item.
     */
    private boolean playThreadStarted;

    /**
     * Handler created by the current play() call. The download-failure case ignores messages
     * handled by any other instance, and the field is set to null once the download completes or
     * the state is reset.
     */
    private Handler downloadHandler;
    /**
     * Length in milliseconds. A value of 0 means unknown, and PlayRunnable then fills it from the
     * player.
     */
    private int totalDuration;

    private String filePath;

    /**
     * Byte counts reported through PlayHandler; a download counts as complete when the two are
     * equal.
     */
    private long fileLength;
    private long downloadedLength;
    private long lastPosition;


    private long startPlayLength = 0;

    private PlayDownloader downloadTask;
    public PlayController() {
        Logger.info(LOG_TAG, LOG_TAG + "()");
    }
    // progress 定时器
    private Timer progressTimer;
    static int staticCounter;
    /**
     * While true, resume() and togglePlayPause() never resume the player; resetState clears it.
     */
    private boolean isLocked;
    /**
     * A nonzero value makes PlayRunnable seek to this position once playback starts.
     */
    private int resumePosition;

    /**
     * kbps * 128 gives the approximate bytes per second, and the thresholds are seconds of audio.
     * At 48 kbps that is 6144 B/s: start 30720 (61440 with the large buffer), pause 18432, resume
     * 30720. The aac branch then replaces start with 130944 and raises pause to 20480. For mp3 at
     * 128 kbps: start 81920, pause 49152, resume 81920. The results are written to static
     * PlayConfig fields that other code reads.
     */
    private void setBufferSizes(int kbps, final String fileType) {
        if (useLargeBuffer) {
            PlayConfig.BUFFER_START_LEN = 10 * kbps * 128;
        } else {
            PlayConfig.BUFFER_START_LEN = 5 * kbps * 128;
        }
        PlayConfig.BUFFER_PAUSE_LEN = 3 * kbps * 128;
        PlayConfig.BUFFER_RESUME_LEN = 5 * kbps * 128;

        if (fileType.equals("wma")) {
            PlayConfig.BUFFER_START_LEN = Math.max(PlayConfig.BUFFER_START_LEN, WMA_START_LEN);
            PlayConfig.BUFFER_PAUSE_LEN = Math.max(PlayConfig.BUFFER_PAUSE_LEN, WMA_PAUSE_LEN);
            PlayConfig.BUFFER_RESUME_LEN = Math.max(PlayConfig.BUFFER_RESUME_LEN, WMA_RESUME_LEN);
        } else if (fileType.equals("aac")) {
            if (useLargeBuffer) {
                PlayConfig.BUFFER_START_LEN = AAC_START_LEN * 40;
            } else {
                PlayConfig.BUFFER_START_LEN = AAC_START_LEN;
            }
            PlayConfig.BUFFER_PAUSE_LEN = Math.max(PlayConfig.BUFFER_PAUSE_LEN, AAC_PAUSE_MIN_LEN);
        }
        Logger.info(LOG_TAG, "start: " + PlayConfig.BUFFER_START_LEN + ", pause: " + PlayConfig.BUFFER_PAUSE_LEN + ", resume: " + PlayConfig.BUFFER_RESUME_LEN);
        Logger.info(LOG_TAG, "bitrate: " + kbps + " kbps");
    }

    /**
     * Every second after a one-second delay, the Timer thread pushes the position to the listener,
     * so notifyProgress runs off the main thread. Ticks are skipped while the player is absent or
     * not playing. stopPlayer cancels the timer.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    if (player == null || !player.isPlaying())
                        return;
                    int curProgress = player.getCurrentPosition();
                    if (totalDuration != 0)
                        currentSecond = (int) (fileLength * curProgress / totalDuration);

                    notifyProgress(curProgress);
                } catch (Exception e) {
                    logException(" Mediaplayer Timer Error:", e);
                }
            }

        }, 1000, 1000);
    }

    /**
     * Looks in the saved location first and then the cache location. A file counts only if its
     * length equals fileSize exactly, so partial files are rejected. filePath is set as a side
     * effect; on a miss it is left at the cache path, and play() then replaces it with the temp
     * path.
     */
    private boolean isCached(String ext) {
        filePath = CacheFiles.getSavedPath(currentBean.id + "-" + currentBean.fileSize, ext);
        File file = new File(filePath);
        // 优先查看目录
        if (file.exists() && currentBean.fileSize == file.length()) {
            return true;
        }

        // 查看完整文件名目录
        filePath = CacheFiles.getCachePath(currentBean.id + "-" + currentBean.fileSize, ext);
        file = new File(filePath);
        if (file.exists() && currentBean.fileSize == file.length()) {
            return true;
        }

        return false;
    }

    /**
     * Starts playback of an already downloaded item from currentBean.localPath without any
     * download. It returns silently when no index is set or the list is missing or empty.
     */
    private void startPlayThread() {
        if (PlaybackState.mIndex == -1 || PlaybackState.mChapterList == null) {
            return;
        }
        if (PlaybackState.mChapterList.size() == 0) {
            return;
        }

        currentBean = PlaybackState.mChapterList.get(PlaybackState.mIndex);
        filePath = currentBean.localPath;

        Logger.info(LOG_TAG, "启动播放线程");
        PlaybackState.mPlaying = true;
        notifyPlayingStart(PlaybackState.mRid = currentBean.id);
        try {
            playThreadStarted = true;
            waitingForStart = false;
            Thread thread = new Thread(new PlayRunnable(true));
            thread.setName("PlayRunnable");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送广播播放下一首
     */
    private void sendNextBroadcast() {
        useLargeBuffer = false;
        what31Count = 0;
        Intent intent = new Intent("melnodex.child.cartoon.next");
        MyApplication.AppContext.sendBroadcast(intent);
    }

    /**
     * Clears the per-item state. downloadRetryCount, errorRetryCount and what31Count are kept on
     * purpose, because the error paths retry by calling play(), which runs this method. Clearing
     * them here would let those retries go on without end. playRetryCount is set to 1, which gives
     * PlayRunnable three attempts.
     */
    private void resetState() {
        filePath = "";
        playUrl = "";

        fileLength = 0;
        downloadedLength = 0;
        playThreadStarted = false;
        isLocked = false;
        resumePosition = 0;
        lastErrorTime = 0;
        restartPending = false;
        playRetryCount = 1;
        seekRetryCount = 0;
        downloadHandler = null;
        lastPosition = 0;
        startPlayLength = 0;
        currentSecond = 0;
        lastSeekPosition = 0;
        PlaybackState.mPlaying = false;

    }

    /**
     * Does nothing unless play() has already installed downloadHandler. Setting waitingForStart
     * lets PlayHandler start the player once the start threshold is reached.
     */
    private void startDownload() {
        Logger.debug(LOG_TAG, "DownloadRunnable");
        if (downloadHandler != null) {
            downloadTask = new PlayDownloader(filePath, downloadHandler, currentBean, false);
            if (downloadTask != null) {
                downloadTask.startDownloadAsync();
                waitingForStart = true;
            }
        }
    }

    /**
     * Stops the download before the player so no further length messages arrive for the old item,
     * then cancels the progress timer and clears the per-item state. Any exception is caught and
     * only printed.
     */
    private void stopPlayer() {
        try {
            notifyPlayStop();
            PlaybackNotification.showNotification("");
            waitingForStart = false;
            if (downloadTask != null) {
                downloadTask.stopDownload();
                downloadTask = null;
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (progressTimer != null) {
                progressTimer.purge();
                progressTimer.cancel();
                progressTimer = null;
            }
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized because it is called from both the play thread and the handler. It reads the
     * whole log, appends the new entry with no trailing newline and rewrites the file. mkdir
     * creates only the last directory level.
     */
    private synchronized void writeErrorLog(String error) {
        String path = CacheDirs.getDir(10);
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        try {
            File file = new File(dirFile, "playController_log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedReader input = new BufferedReader(new FileReader(file));
            String message = new String();
            String content = new String();
            while ((content = input.readLine()) != null) {
                message = message + content + "\n";
            }
            input.close();
            message = message + error;
            Logger.info(LOG_TAG, "savedfile==" + file);
            file.createNewFile();
            FileOutputStream os = new FileOutputStream(file);
            os.write(message.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances and wraps to the first item. For example, with 3 items index 2 becomes 3 and then
     * 0. With zero or one item it does nothing, so a single item is not restarted.
     */
    public void playNext() {
        useLargeBuffer = false;
        what31Count = 0;
        Logger.debug(LOG_TAG, "下一首");
        if (PlaybackState.mChapterList.size() == 0) {
            return;
        }

        if (PlaybackState.mChapterList.size() == 1) {
            return;
        }
        PlaybackState.mIndex++;
        if (PlaybackState.mIndex > PlaybackState.mChapterList.size() - 1) {
            PlaybackState.mIndex = 0;
        }

        PlaybackState.mRid = PlaybackState.getCurrentChapterId();

        play();
    }

    /**
     * Returns true only when a playing player was actually paused here.
     */
    public boolean pause() {
        try {
            if (player == null) {
                return false;
            }
            if (player.isPlaying()) {
                player.pause();
                pausedByUser = true;
                notifyPlayingChanged(true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean resume() {
        try {
            if (player == null) {
                return false;
            }
            if (pausedByUser && player.isPaused()) {
                if (!isLocked) {
                    player.resume();
                    pausedByUser = false;
                    notifyPlayingChanged(false);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * Only play mode 0 advances and wraps the index; any other mode replays the current index.
     * With one item the call returns when mRequestType is 19; otherwise, in mode 0, the index
     * wraps back to 0 and the item replays.
     */
    public void playNextByMode() {
        useLargeBuffer = false;
        what31Count = 0;
        Logger.debug(LOG_TAG, "下一首");
        if (PlaybackState.mChapterList.size() == 0) {
            return;
        }

        if (PlaybackState.mChapterList.size() == 1 && PlaybackState.mRequestType == 19) {


            return;
        }

        if (PlaybackState.mPlayMode == 0) {
            PlaybackState.mIndex++;
            if (PlaybackState.mIndex > PlaybackState.mChapterList.size() - 1) {
                PlaybackState.mIndex = 0;
            }

            PlaybackState.mRid = PlaybackState.getCurrentChapterId();
        }

        play();
    }

    /**
     * Synchronized because the handler, the error listener and outside callers all reach it. A
     * negative index is clamped to 0, and an index past the end returns with playback stopped. ext
     * becomes "mp3" at 128 kbps when the URL contains "mp3" anywhere, and "aac" at 48 kbps
     * otherwise. An item that is not downloaded goes through startDownload even when a cached copy
     * was found.
     */
    public synchronized void play() {
        Logger.info(LOG_TAG, "play()");
        PlayConfig.RESTART_APP = false;
        stopPlayer();
        notifyLoading(true);
        if (PlaybackState.mIndex < 0) {
            PlaybackState.mIndex = 0;
        }
        if (PlaybackState.mIndex >= PlaybackState.mChapterList.size()) {
            return;
        }

        currentBean = PlaybackState.mChapterList.get(PlaybackState.mIndex);
        currentBean = PlaybackState.mChapterList.get(PlaybackState.mIndex);
        PlaybackState.mRid = PlaybackState.getCurrentChapterId();
        PlaybackState.mPlaying = true;

        // A new handler for each call lets the failure case drop messages left over from earlier
        // downloads. The no-argument Handler constructor binds to the calling thread's Looper, so
        // play() must run on a thread that has one.
        downloadHandler = new PlayHandler();

        // The chapter duration is in seconds; 0 leaves the duration unknown until PlayRunnable
        // reads it from the player.
        totalDuration = currentBean.duration * 1000;
        if (totalDuration != 0) {
            notifyDuration(totalDuration);
        }

        notifyPlayingStart(currentBean.id);
        // 显示播放控制通知
        PlaybackNotification.showNotification(currentBean.name + "-" + currentBean.author);
        // 获取ext,并且设置缓冲大小
        ext = "aac";
        playUrl = currentBean.getUrl();
        if (playUrl != null && playUrl.indexOf("mp3") != -1) {
            ext = "mp3";
            setBufferSizes(128, ext);
        } else {
            setBufferSizes(48, ext);
        }

        if (currentBean.isDownloaded) {
            startPlayThread();
        } else {
            // 查看是否被缓存
            if (!isCached(ext)) {
                filePath = CacheFiles.getTempPath(currentBean.id + "-" + currentBean.fileSize, ext);
            }

            Logger.debug(LOG_TAG, "开始播放：path " + filePath + ",name：" + currentBean.name);
            startDownload();

        }
    }

    /**
     * Returns true after pausing, false after resuming, false when there is no player, and true in
     * every other case. Unlike pause()/resume(), it leaves pausedByUser untouched.
     */
    public boolean togglePlayPause() {
        try {
            if (player == null) {
                return false;
            }
            if (player.isPlaying()) {
                player.pause();
                notifyPlayingChanged(true);
                return true;
            } else if (player.isPaused() && !isLocked) {
                player.resume();
                notifyPlayingChanged(false);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * In mode 0, stepping back from the first item wraps to the last; for example, with 4 items
     * index 0 becomes 3. Other modes stay at 0.
     */
    public void playPrevious() {
        useLargeBuffer = false;
        what31Count = 0;
        Logger.debug(LOG_TAG, "上一首");

        PlaybackState.mIndex--;
        if (PlaybackState.mIndex < 0 && PlaybackState.mPlayMode == 0) {
            PlaybackState.mIndex = PlaybackState.mChapterList.size() - 1;
        }
        if (PlaybackState.mIndex < 0) {
            PlaybackState.mIndex = 0;
        }
        play();
    }

    /**
     * When true, setBufferSizes doubles the start threshold to 10 seconds of audio, or 40 times
     * the aac start. Every item change clears it.
     */
    private boolean useLargeBuffer = false;

    /**
     * Runs on its own thread and publishes a new player into the shared player field. true selects
     * AudioPlayer and false selects DefaultMediaPlayer. PlayHandler passes true only when the file
     * is already complete.
     */
    private class PlayRunnable implements Runnable {
        public boolean useBufferedSource = false;
        private BasePlayer ownPlayer;

        public PlayRunnable(boolean useBufferedSource) {
            this.useBufferedSource = useBufferedSource;
        }

        private void createPlayer() {
            if (useBufferedSource) {
                streamPlayer = new AudioPlayer();
                player = streamPlayer;
            } else {
                localPlayer = new DefaultMediaPlayer();
                player = localPlayer;
            }
            // Lets the exception path see whether play() or stopPlayer() has replaced the shared
            // player in the meantime, so it never stops a newer item.
            ownPlayer = player;
        }

        @Override
        public void run() {
            try {
                Logger.debug(LOG_TAG, "PlayRunnable.run()");
                notifyLoading(false);
                createPlayer();// 普通文件播放
                // 注册播放结束监听器
                player.setOnErrorListener(errorListener);

                player.setOnCompletionListener(completionListener);

                // 播放本地文件
                boolean isSuccessful = player.play(filePath);

                // Waits 3 seconds between attempts, so a file that never opens costs about 6
                // seconds before giving up.
                while (!isSuccessful && playRetryCount < MAX_PLAY_RETRY) {
                    Thread.sleep(3000);
                    playRetryCount++;
                    Logger.info(LOG_TAG, "播放重试 " + playRetryCount + "次");
                    isSuccessful = player.play(filePath);
                }
                if (totalDuration == 0 && isSuccessful) {
                    totalDuration = player.getDuration();
                    notifyDuration(totalDuration);
                }
                // After every attempt has failed, the error is logged and reported, and playback
                // moves on to the next item.
                if (!isSuccessful) {
                    if (currentBean != null) {
                        writeErrorLog("开始播放错误 " + currentBean.name);
                        Logger.debug("test", "开始播放错误 " + currentBean.name);
                    }
                    useLargeBuffer = true;
                    notifyError(PlaybackState.mBookId, 0, 4);
                    stopPlayer();
                    sendNextBroadcast();
                    return;
                }
                notifyPlayingChanged(false);
                if (resumePosition != 0) {
                    seekTo(resumePosition);
                }
                // Parsed as (a && b) || c. The player's duration wins when it lies within 120000
                // ms of the chapter's stated duration, or when none was stated. For example,
                // stated 600000 and player 650000 gives 650000, but a player value of 900000 keeps
                // 600000.
                if (player.getDuration() - totalDuration <= 120 * 1000
                        && totalDuration - player.getDuration() <= 120 * 1000
                        || totalDuration == 0) {
                    totalDuration = player.getDuration();
                }
                Logger.info(LOG_TAG,
                        "播放器发送音频总时间: " + totalDuration);
                notifyDuration(totalDuration);

                startProgressTimer();
            } catch (Exception e) {
                // Sleeps 3 seconds and then gives up on this item only if no newer player has
                // taken over.
                try {
                    logException(" MediaPlayerPlayException: ", e);
                    Thread.sleep(3000);
                    if (ownPlayer != player) {
                        return;
                    }
                    useLargeBuffer = true;
                    stopPlayer();
                    sendNextBroadcast();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * The parameter shadows the field, hence PlayController.this.player. A true end resets every
     * retry counter and moves on. A completion reported while isCompleted() is false is answered
     * by seeking to the current position, up to three times. After that it is handed to
     * errorListener as what=0, extra=0, which goes through the generic retry path.
     */
    private BasePlayer.OnCompletionListener completionListener = new BasePlayer.OnCompletionListener() {
        @Override
        public void onCompletion(BasePlayer player) {
            Logger.info(LOG_TAG, "收到播放器完成播放消息");
            if (player.isCompleted()) {
                Logger.info(LOG_TAG, "完成播放");
                downloadRetryCount = 0;
                errorRetryCount = 0;
                what31Count = 0;
                useLargeBuffer = false;
                what31WindowStart = 0;
                stopPlayer();
                sendNextBroadcast();
            } else if (PlayController.this.player != null
                    && seekRetryCount < MAX_PLAY_RETRY) {
                seekRetryCount++;
                Logger.info(LOG_TAG,
                        "不是真完成了，移动到：" + PlayController.this.player.getCurrentPosition());
                PlayController.this.player.seekTo(PlayController.this.player
                        .getCurrentPosition());
            } else if (seekRetryCount >= MAX_PLAY_RETRY) {
                Logger.info(LOG_TAG, "重试了三次了也不成");
                errorListener.onError(player, 0, 0);
            }
        }
    };

    private long lastSeekPosition = 0;

    /**
     * Time of the last error that reached the generic branch; it serves as "now" for the what==31
     * window.
     */
    long lastErrorTime = 0;
    /**
     * Counts download failures across play() calls, since resetState keeps it. Two retries are
     * made, and the third failure gives up.
     */
    int downloadRetryCount = 0;

    int playRetryCount = 1;
    boolean restartPending = false;
    /**
     * Same scheme for generic player errors: two retries through play(), then give up. It is
     * cleared on real completion and by reset().
     */
    int errorRetryCount = 0;

    int what31Count = 0;
    long what31WindowStart = 0;

    /**
     * Returns true on every path. Storage and network problems are checked first and stop playback
     * without moving on. The listed what/extra pairs are swallowed with no action, and the
     * remaining errors are retried under the counters below.
     */
    private BasePlayer.OnErrorListener errorListener = new BasePlayer.OnErrorListener() {
        @Override
        public boolean onError(BasePlayer player, int what, int extra) {
            Logger.info(LOG_TAG, "收到播放器错误消息：what=" + what
                    + ", extra=" + extra);
            if (!StorageUtils.hasSdCard()) {
                notifyLoading(false);
                PlaybackState.mErrorList.add(PlaybackState.mRid);
                logError(" Mediaplayer Error: sdcardNotFount");
                notifyError(PlaybackState.mBookId, 0, 4);
                stopPlayer();
                ToastUtils.show(PlayConfig.TIP_NO_SDCARD_PLAY);
                return true;
            } else if (StorageUtils.getFreeSpace() <= 10) {
                notifyLoading(false);
                PlaybackState.mErrorList.add(PlaybackState.mRid);
                logError(" Mediaplayer Error: noEnoughSpace");
                notifyError(PlaybackState.mBookId, 0, 4);
                stopPlayer();
                ToastUtils.show(PlayConfig.TIP_NO_SPACE);
                return true;
            } else if (!NetworkUtils.isNetworkAvailable()) {
                notifyLoading(false);
                PlaybackState.mErrorList.add(PlaybackState.mRid);
                logError(" Mediaplayer Error: noNetwork");
                notifyError(PlaybackState.mBookId, 0, 4);
                stopPlayer();
                ToastUtils.show(PlayConfig.TIP_CHECK_NETWORK);
                return true;
            } else if (what == -38) {
                return true;
            } else if (what == 100) {
                return true;
            } else if (what == Integer.MIN_VALUE) {
                return true;
            } else if (what == 44) {
                return true;
            } else if (what == -1 && extra == 0) {
                return true;
            } else {
                lastErrorTime = System.currentTimeMillis();
                // Worked case: the first error at t=0 opens the window and sets the count to 1.
                // The sixth error within 5000 ms pushes the count to 6, which is above 5, so the
                // item is skipped. An error at t=6000 instead restarts the window with a count of
                // 1 and retries.
                if (what == 31) {
                    Logger.info(LOG_TAG, "错误 what == 31");
                    if (what31Count == 0) {
                        what31WindowStart = lastErrorTime;
                    }
                    if ((lastErrorTime - what31WindowStart) <= 5000) {
                        what31Count++;
                        if (what31Count > MAX_WHAT31_COUNT) {
                            logError(" Mediaplayer Error: what==31 occur more than " + MAX_WHAT31_COUNT + " times in 5 sec");
                            notifyError(PlaybackState.mBookId, 0, 4);
                            what31Count = 0;
                            what31WindowStart = 0;
                            stopPlayer();
                            sendNextBroadcast();
                        } else {
                            play();
                        }
                    } else {
                        what31Count = 1;
                        what31WindowStart = lastErrorTime;
                        play();
                    }
                    return true;
                }
                // These combinations retry through play() with no counter at all.
                if (what == 1 && extra == 31) {
                    play();
                    return true;
                } else if (what == 1
                        && (extra == -1004 || extra == Integer.MIN_VALUE)) {
                    play();
                    return true;
                }

                if (errorRetryCount < 2) {
                    play();
                    errorRetryCount++;
                    return true;
                }
                PlaybackState.mErrorList.add(PlaybackState.mRid);
                logError(" Mediaplayer Error: what == "
                        + what + " && extra == " + extra);
                notifyError(PlaybackState.mBookId, 0, 4);
                stopPlayer();
                sendNextBroadcast();
                return true;
            }
        }
    };

    /**
     * Acts only when no player exists. If the download finished below BUFFER_START_LEN (for
     * example a 20000-byte file against a 130944 start), PlayHandler's threshold check never
     * passes. The message sent at completion then starts playback from here.
     */
    private Handler seekHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == PlayController.SEEK_MSG) {
                    if (PlayController.this.player != null) {
                        Logger.debug(LOG_TAG, "SeekTO:" + PlayController.this.player
                                .getCurrentPosition());
                        return;
                    }
                    if ((!PlayController.this.playThreadStarted)
                            && (PlayController.this.waitingForStart))
                        if (PlayController.this.downloadedLength == PlayController.this.fileLength) {
                            PlayController.this.startPlayLength = PlayController.this.downloadedLength;
                            PlayController.this.playThreadStarted = true;
                            PlayController.this.waitingForStart = false;
                            Logger.debug(LOG_TAG, "再Check里启动播放线程");
                            Thread thread = new Thread(
                                    new PlayController.PlayRunnable(true));
                            thread.setName("PlayRunnable");
                            thread.start();
                        }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Receives downloader messages on the Looper it was built on. arg2 carries the item id, so
     * messages for a different chapter are dropped. arg1 carries a byte count.
     */
    private class PlayHandler extends Handler {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 文件长度
                    case 134217729:
                        if (currentBean.id != msg.arg2) {
                            Logger.debug(LOG_TAG, "o, 不是这首歌1");
                            break;
                        }
                        fileLength = Integer.valueOf(msg.arg1);
                        notifyFileLength(fileLength);
                        Logger.debug(LOG_TAG, "fileLength " + fileLength + ": download:" + downloadedLength);
                        break;
                    // 下载长度
                    case 134217730:
                        if (currentBean.id != msg.arg2) {
                            Logger.debug(LOG_TAG, "o, 不是这首歌2");
                            break;
                        }
                        int length = msg.arg1;
                        downloadedLength = length;
                        notifyDownloadProgress(downloadedLength);

                        Logger.debug(LOG_TAG, "Downlaodlen " + downloadedLength);
                        if ((!playThreadStarted)
                                && (waitingForStart && downloadedLength >= PlayConfig.BUFFER_START_LEN)) {
                            startPlayLength = downloadedLength;

                            playThreadStarted = true;
                            waitingForStart = false;
                            Logger.debug(LOG_TAG, "启动播放线程");
                            // Once the whole file is present, playback uses AudioPlayer; while the
                            // file is still growing, it uses DefaultMediaPlayer.
                            boolean useMediaSource = (downloadedLength == fileLength);
                            Thread thread = new Thread(new PlayRunnable(
                                    useMediaSource));
                            thread.setName("PlayNetRunnable");
                            thread.start();
                        }

                        // On completion the temp file is moved to the cache path, and filePath
                        // follows only if the rename succeeds. The SEEK_MSG covers files too small
                        // to reach the start threshold, and clearing downloadHandler makes later
                        // failure messages for this download ignored.
                        if (downloadedLength == fileLength) {
                            String src = CacheFiles.getTempPath(currentBean.id + "-" + currentBean.fileSize, ext);
                            String des = CacheFiles.getCachePath(currentBean.id + "-" + currentBean.fileSize, ext);
                            File s = new File(src);
                            File d = new File(des);
                            if (s.renameTo(d)) {
                                filePath = des;
                            }
                            startPlayLength = downloadedLength;
                            Logger.info(LOG_TAG, "发送CHECK_DUR消息，重新加载,length:" + length + "，mFileLength：" + fileLength);
                            seekHandler.sendEmptyMessage(SEEK_MSG);
                            downloadHandler = null;
                        }
                        break;
                    // msg.obj is compared with "cacheFileRemoved" and otherwise logged as an
                    // Exception. If a player is running, only a removed cache file restarts
                    // playback and other errors are ignored. With no player, other errors retry
                    // twice through downloadRetryCount and then report the error and move on.
                    case 134217731:
                        // Failures of an earlier play() of the same item are dropped too.
                        if (currentBean.id != msg.arg2 || this != downloadHandler) {
                            Logger.debug(LOG_TAG, "o, 不是这首歌3");
                            break;
                        }
                        Logger.info(LOG_TAG, "播放控制 收到错误" + msg.obj);
                        PlaybackState.mErrorList.add(PlaybackState.mRid);
                        if (player != null && !player.isStopped()) {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                Logger.info(LOG_TAG, "收到错误 (msg.obj).equals(cacheFileRemoved)");
                                stopPlayer();
                                ToastUtils.show("缓存文件被删除,重新为您播放");
                                play();
                            } else {
                                Logger.info(LOG_TAG, "收到错误 其他");
                                return;
                            }
                        } else if (msg.obj.equals("cacheFileRemoved")) {
                            stopPlayer();
                            ToastUtils.show("缓存文件被删除,重新为您播放");
                            play();
                        } else {
                            Logger.info(LOG_TAG,
                                    "播放控制 收到错误 其他错误");
                            if (downloadRetryCount < 2) {
                                play();
                                downloadRetryCount++;
                            } else {
                                logException(" DownloadFail: media " + currentBean.name + "url = " + playUrl + " error msg: ", (Exception) msg.obj);
                                if (currentBean != null) {
                                    writeErrorLog("下载中错误 " + currentBean.name);
                                    Logger.debug("test", "下载中错误 " + currentBean.name);
                                }
                                notifyLoading(false);
                                notifyError(currentBean.id, 1, 9);
                                stopPlayer();
                                sendNextBroadcast();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Also clears the retry counters that stopPlayer() keeps, so the next play() gets its full
     * retries.
     */
    public void reset() {
        downloadRetryCount = 0;
        errorRetryCount = 0;
        stopPlayer();
    }

    private void logException(String message, Exception e) {

    }

    private void logError(String message) {

    }

    void notifyPlayingChanged(boolean isPaused) {
        if (playListener != null) {
            playListener.onPrepared(isPaused);
        }
    }

    /**
     * bookId is ignored; the listener receives currentBean instead.
     */
    void notifyPlayingStart(final int bookId) {
        if (playListener != null) {
            playListener.onItemSwitch(false, currentBean);
        }
    }

    public void setPlayListener(PlayerCallbacks.PlayerListener l) {
        playListener = l;
    }

    private PlayerCallbacks.PlayerListener playListener = null;


    void notifyDownloadProgress(final long bytesWritten) {
        if (playListener != null) {
            playListener.onBufferProgress(false, bytesWritten);
        }
    }

    /**
     * Passes the file length in bytes through onDuration, while the playback length goes through
     * onSeek in notifyDuration.
     */
    void notifyFileLength(final long fileLength) {
        if (playListener != null) {
            playListener.onDuration(false, fileLength);

        }
    }

    public void setPlayStatusListener(PlayerCallbacks.ActionListener listener) {
        playStatusListener = listener;
    }

    private PlayerCallbacks.ActionListener playStatusListener = null;

    void notifyStatusStart() {
        if (playStatusListener != null) {
            playStatusListener.onPrevious();
        }
    }

    void notifyStatusEnd() {
        if (playStatusListener != null) {
            playStatusListener.onNext();
        }
    }

    /**
     * stopPlayer() already releases the player and sets it to null, so this second release runs
     * only if stopPlayer() threw before reaching that step.
     */
    public void stop() {
        stopPlayer();
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reported through onItemPrepared with the bean that was playing, before stopPlayer() clears
     * the rest of the state.
     */
    void notifyPlayStop() {
        if (playListener != null) {
            playListener.onItemPrepared(false, currentBean);
        }
    }

    void notifyError(int what, int extra, int status) {
        if (playListener != null) {
            playListener.onError(false, what, extra, status);
        }
    }

    void notifyDuration(final long duration) {
        if (playListener != null) {
            playListener.onSeek(false, duration);
        }
    }

    void notifyProgress(final long progress) {
        if (playListener != null) {
            playListener.onPlayingPosition(false, progress);
        }
    }
    /**
     * Seeking exactly to a known total duration ends the item and moves on; for example, with a
     * total of 600000, seekTo(600000) skips ahead. Otherwise the seek happens only on a prepared
     * player that is playing or paused, and it returns false while buffering or with no player.
     */
    public boolean seekTo(int progress) {
        try {
            if (progress == totalDuration
                    && totalDuration != 0) {
                stopPlayer();
                sendNextBroadcast();
                return true;
            } else if (player != null && player.isPrepared()) {
                if (player.isPlaying() || player.isPaused()) {
                    player.seekTo(progress);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the loading state to the listener's onBuffering.
     */
    void notifyLoading(final boolean isLoading) {
        if (playListener != null) {
            playListener.onBuffering(isLoading);
        }
    }


}
