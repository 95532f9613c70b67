/*
 * Reports play and favorite actions to a remote log endpoint as a GET-style query sent through
 * HttpUtil.postRequest. Each public method chooses an action name, a root id, a source tag and a
 * media type. Several of these values come from static fields that callers set beforehand through
 * the setters, so a setter must run before the event it is meant to tag. Every path ends in
 * postLog, which does nothing when MyApplication.DEBUG is set and otherwise builds and sends the
 * URL on a TaskExecutor worker. The static fields are plain fields with no synchronization.
 */
package com.melnodex.video.stats;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.utils.LogUtils;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.http.HttpUtil;

import base.core.common.prefs.SpHelper;
import lib.common.core.task.TaskExecutor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActionLog {
    // rec: 推荐来源  default:默认  search:搜索
    public static final String FROM_DEFAULT = "default";
    public static final String FROM_SEARCH = "search";
    public static final String FROM_START = "start";
    public static final String FROM_HISTORY = "history";
    public static final String FROM_CARTOON_REC = "cartoon_rec";
    public static final String FROM_MINE_COLLECTION = "mine_collection";
    public static final String FROM_MINE_DOWNLOAD = "mine_download";
    public static final String FROM_MINE_HIS = "FROM_MINE_HIS";
    public static final String FROM_LISTEN = "listen";
    public static final String FROM_STUDY_PAINT = "study_paint";
    public static final String FROM_BOOK_REC = "book_rec";
    public static final String FROM_GAME_REC = "game_rec";
    public static final String FROM_LISTEN_SONG = "listen_song";

    public static final int ROOT_STAR = 1;
    public static final int ROOT_STUDY = 2;
    public static final int ROOT_MINE = 3;
    public static final int ROOT_LISTEN = 4;
    public static final int ROOT_CARTOON = 5;
    public static final int ROOT_BOOK = 6;
    public static final int ROOT_SESRCH = 7;

    public static final String MEDIATYPE_VIDEO = "video";
    public static final String MEDIATYPE_AUDIO = "audio";
    public static final String MEDIATYPE_BOOK = "book";
    public static final String MEDIATYPE_STUDY = "study";

    private static final String LOG_TAG = "UserActionLog";

    private static final String BASE_URL = "http://bb.kids-cartoon.example/baby/cartoon.php?";

    public static void favoriteBook(long id) {
        // The long id is narrowed to int, so ids beyond int range wrap. For example, 4294967297
        // becomes 1.
        enqueueLog("favorite", (int)id, -1, "melnodex", bookRoot, bookFrom, MEDIATYPE_BOOK);
    }

    private ActionLog() {
    }

    /**
     * Uses whatever cartoonRoot and videoFrom hold at call time, so setCartoonRoot and
     * setVideoFrom must run first to tag this event.
     */
    public static void favoriteVideo(int pid, int rid, String src) {
        sendVideoEvent("favorite", pid, rid, src, MEDIATYPE_VIDEO);
    }

    public static void favoriteAudio(int pid, int rid) {
        enqueueLog("favorite", pid, rid, "melnodex", listenRoot, audioFrom, MEDIATYPE_AUDIO);
    }

    private static void sendVideoEvent(String act, int pid, int rid, String src,
                                       @MediaTypeSource String type) {
        enqueueLog(act, pid, rid, src, cartoonRoot, videoFrom, type);
    }

    public static void playBook(long id) {
        enqueueLog("playlog", (int)id, -1, "melnodex", bookRoot, bookFrom, MEDIATYPE_BOOK);

    }

    public static void playStudy(long id, long rid) {
        // Root and source are fixed here, while playBook and playAudio read the settable fields.
        enqueueLog("playlog", (int)id, rid, "melnodex", ROOT_STUDY, FROM_DEFAULT, MEDIATYPE_STUDY);
    }

    /**
     * Only this path passes a real srcPid. postLog adds it as cid when it is positive.
     */
    public static void playVideo(int pid, int rid, int srcPid, String source) {
        postLog("playlog", pid, rid, srcPid, source, cartoonRoot, videoFrom,
                MEDIATYPE_VIDEO);
    }

    public static void playListenSong(int pid, int rid) {
        enqueueLog("playlog", pid, rid, "melnodex", ROOT_LISTEN, FROM_LISTEN_SONG, MEDIATYPE_AUDIO);
    }

    public static void playAudio(int pid, int rid) {
        enqueueLog("playlog", pid, rid, "melnodex", listenRoot, audioFrom, MEDIATYPE_AUDIO);
    }

    private static String audioFrom = FROM_DEFAULT;
    private static String videoFrom = FROM_DEFAULT;
    private static String bookFrom = FROM_DEFAULT;

    /**
     * Accepts only three values; any other keeps the previous source. A null argument throws
     * NullPointerException.
     */
    public static void setBookFrom(String from) {
        if (from.equals(FROM_DEFAULT) || from.equals(FROM_BOOK_REC) || from.equals(
                FROM_MINE_COLLECTION)) {
            bookFrom = from;
        }
    }

    private static int bookRoot = ROOT_BOOK;

    public static void setBookRoot(int root) {
        // Any root other than ROOT_BOOK or ROOT_MINE is ignored.
        if (root == ROOT_BOOK || root == ROOT_MINE) {
            bookRoot = root;
        }
    }

    /**
     * Stores any value, including null, with no check, unlike the book and audio setters.
     */
    public static void setVideoFrom(String from) {
        videoFrom = from;
    }

    public static void setAudioFrom(String from) {
        // Any source other than the three listed is ignored. Null throws NullPointerException, as
        // in setBookFrom.
        if (from.equals(FROM_DEFAULT) || from.equals(FROM_HISTORY) || from.equals(
                FROM_MINE_COLLECTION)) {
            audioFrom = from;
        }
    }

    private static int listenRoot = ROOT_LISTEN;

    public static void setListenRoot(int root) {
        // Any root other than ROOT_LISTEN or ROOT_MINE is ignored.
        if (root == ROOT_LISTEN || root == ROOT_MINE) {
            listenRoot = root;
        }
    }

    private static int cartoonRoot = ROOT_CARTOON;

    public static int getCartoonRoot() {
        return cartoonRoot;
    }

    public static void setCartoonRoot(int root) {
        // Stores any value with no check. It affects every later video event.
        cartoonRoot = root;
    }

    /**
     * These annotations are source-level markers with no members. Nothing reads them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RootSource {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface FromSource {

    }

    @interface MediaTypeSource {

    }

    private static void enqueueLog(final String act, final int pid, final long rid,
                                   final String source, final int rootId, final String from, final
    @MediaTypeSource String type) {
        // Passes srcPid as 0, so postLog leaves out cid for these events.
        postLog(act, pid, rid, 0, source, rootId, from, type);
    }

    private static void postLog(final String act, final int pid, final long rid, final long srcPid,
                                final String source, final int rootId, final String from, final
                                @MediaTypeSource String type) {
        // In debug builds, nothing is queued, logged or sent.
        if (MyApplication.DEBUG) {
            return;
        }
        // The URL is built and sent on a worker thread. The caller never waits and never sees the
        // result.
        TaskExecutor.execute(TaskExecutor.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("?act=" + act);
                sb.append("&rid=" + pid);
                sb.append("&pid=" + rid);
                // Non-positive values leave out the cid parameter entirely.
                if (srcPid > 0) {
                    sb.append("&cid=" + srcPid);
                }

                // 隐私开关打开时上传设备标识
                if (SpHelper.getBoolean("key_pricavy", false)) {
                    sb.append("&did=" + DuoVideoLib.ANDROID_ID);
                }
                sb.append("&rootid=" + rootId);
                sb.append("&from=" + from);
                sb.append("&srctype=" + source);
                sb.append("&ver=" + DuoVideoLib.VERSION_CODE);
                sb.append("&platform=ar");
                sb.append("&mediatype=" + type);
                sb.append("&protect=1");

                // The builder already starts with "?". For example, playVideo(5, 9, 3, "s")
                // produces "?act=playlog&rid=5&pid=9&cid=3&rootid=...".
                String url = "http://log.kids-cartoon.example/baby/cartoon.php" + sb.toString();
                LogUtils.logInfoWithTag(LOG_TAG, "run: " + url);
                HttpUtil.postRequest(url);
            }
        });
    }
}
