/*
 * Records app events with the MobclickAgent analytics library. Each event uses a fixed event id
 * and carries either a single string label or a map of attributes built from the arguments. Only
 * reportBookRead, reportRecommendBookClick and reportCollectionBookPlay return early when
 * MyApplication.DEBUG is set; the others report in every build. uploadLog works apart from the
 * rest: it posts a parameter map to a remote log endpoint on a new thread and then rewrites a
 * local file holding the version name. Every method is static, and no state is kept between calls.
 */
package com.melnodex.video.stats;

import android.content.Context;

import androidx.annotation.NonNull;

import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.utils.BinaryFileUtil;
import base.common.android.io.FileUtils;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.storage.CacheDirs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    /**
     * These are the values reportStarPlay compares its from argument against. CHANNEL_SEARCH is
     * not matched there, so it produces no event.
     */
    public static final String CHANNEL_RECENT = "recent";
    public static final String CHANNEL_STAR = "cartoon_star";
    public static final String CHANNEL_CARTOON = "cartoon";
    public static final String CHANNEL_CARTOON_REC = "cartoon_rec";
    public static final String CHANNEL_SEARCH = "search";

    /**
     * 阅读书籍
     */
    public static void reportBookRead(@NonNull Context context, long bookId, String bookName) {
        // Debug builds skip this event entirely.
        if (MyApplication.DEBUG) {
            return;
        }

        Map<String, String> values = new HashMap<>();
        // Concatenating with "" turns a null bookName into the text "null" instead of a null
        // value.
        values.put("book_id", "" + bookId);
        values.put("book_name", "" + bookName);
        MobclickAgent.onEvent(context, "book_to_read_book", values);
    }

    public static void reportFloatButtonClick(@NonNull Context context) {
        // Reported in every build, with no attributes.
        MobclickAgent.onEvent(context, "cartoon_click_erge_float_btn");
    }

    /**
     * 书籍推荐点击
     */
    public static void reportRecommendBookClick(@NonNull Context context, long bookId, String bookName) {
        if (MyApplication.DEBUG) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("book_id", "" + bookId);
        values.put("book_name", "" + bookName);
        MobclickAgent.onEvent(context, "click_recommend_book", values);
    }


    /**
     * 学中文
     */
    public static void reportLearnChinese(@NonNull Context context) {
        MobclickAgent.onEvent(context, "learn_chinese");
    }

    /**
     * 学画画
     */
    public static void reportLearnPaint(@NonNull Context context) {
        MobclickAgent.onEvent(context, "learn_paint");
    }

    public static void reportRecAlbumClick(@NonNull Context context, String name) {
        // Sends the name as the event's single label rather than inside an attribute map.
        MobclickAgent.onEvent(context, "click_recalbum", name);
    }

    /**
     * 记录从收藏列表中播放的故事书
     */
    public static void reportCollectionBookPlay(@NonNull Context context) {
        if (MyApplication.DEBUG) {
            return;
        }
        MobclickAgent.onEvent(context, "collection_to_play_book");
    }

    /**
     * 记录从收藏列表中播放的故事
     */
    public static void reportCollectionStoryPlay(@NonNull Context context) {
        MobclickAgent.onEvent(context, "collection_to_play_story");
    }

    /**
     * 点击分流锁屏按钮
     *
     * @param rid     视频id
     * @param name    视频名称
     */
    public static void reportLockDiversion(Context context, int cid, int rid, String name) {
        Map<String, String> values = new HashMap<>();
        values.put("video_cid", "" + cid);
        values.put("video_rid", "" + rid);
        // Unlike the book events, the name is put in as given, so a null name becomes a null map
        // value.
        values.put("video_name", name);
        MobclickAgent.onEvent(context, "ergeduoduo_lock_diversion", values);
    }

    /**
     * 新用户点击锁屏播放
     *
     * @param rid     视频id
     * @param name    视频名称
     */
    public static void reportLockNewUsers(Context context, int cid, int rid, String name) {
        // Builds the same three attributes as reportLockDiversion under a different event id.
        Map<String, String> values = new HashMap<>();
        values.put("video_cid", "" + cid);
        values.put("video_rid", "" + rid);
        values.put("video_name", name);
        MobclickAgent.onEvent(context, "ergeduoduo_lock_new_users", values);
    }

    /**
     * 从游戏界面进入视频播放
     * game_to_play_video
     */
    public static void reportGamePlayVideo(@NonNull Context context, int rid) {
        // The int rid is turned into a string label. For example, 42 is sent as "42".
        MobclickAgent.onEvent(context, "game_to_play_video", "" + rid);
    }

    /**
     * 历史列表中播放的故事
     * history_to_play_story
     */
    public static void reportHistoryStoryPlay(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "history_to_play_story", rid);
    }

    /**
     * 听歌界面播放歌曲
     * listen_activity_play_song
     */
    public static void reportListenSongPlay(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "listen_activity_play_song", rid);
    }

    public static void reportListenToSong(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "listen_to_play_song", rid);
    }

    public static void reportListenToStory(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "listen_to_play_story", rid);
    }

    /**
     * 听歌界面播放故事
     * listen_activity_play_story
     */
    public static void reportListenStoryPlay(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "listen_activity_play_story", rid);
    }

    /**
     * 按来源频道上报视频播放
     */
    public static void reportStarPlay(@NonNull Context context, int rid, String name, String from) {
        // An empty name skips the report for every channel.
        if (StringUtils.isEmpty(name)) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("mv_name", name);
        values.put("mv_id", "" + rid);
        // The star and cartoon channels send the attribute map. The recent and cartoon_rec
        // channels send only the name as a label. Any other from, including null, sends nothing.
        if (CHANNEL_STAR.equals(from)) {
            MobclickAgent.onEvent(context, "star_to_play", values);
        } else if (CHANNEL_CARTOON.equals(from)) {
            MobclickAgent.onEvent(context, "cartoon_to_play", values);
        } else if (CHANNEL_RECENT.equals(from)) {
            MobclickAgent.onEvent(context, "recent_to_play", name);
        } else if (CHANNEL_CARTOON_REC.equals(from)) {
            MobclickAgent.onEvent(context, "cartoon_rec_to_play", name);
        }
    }

    /**
     * 学习应用安装/打开
     */
    public static void reportStudyApp(@NonNull Context context, boolean open, String rid) {
        // rid is a package name here. It is stored under package_name, and open chooses between
        // the open and install events.
        if (StringUtils.isEmpty(rid)) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("package_name", "" + rid);
        if (open) {
            MobclickAgent.onEvent(context, "study_open_app", values);
        } else {
            MobclickAgent.onEvent(context, "study_install_app", values);
        }

    }

    /**
     * 从游戏界面播放游戏
     */
    public static void reportGamePlay(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "play_game", rid);
    }

    /**
     * 从最近列表中启动游戏
     */
    public static void reportRecentToGame(@NonNull Context context, String rid) {
        MobclickAgent.onEvent(context, "recent_to_game", rid);
    }

    /**
     * Collects the parameters on the calling thread, then posts them and rewrites the version file
     * on a new thread. Any exception there is printed and swallowed, so the caller never learns
     * the outcome.
     */
    public static void uploadLog(final String act, final String data) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("pl", "ar");
        params.put("sex", "");
        params.put("ver", DuoVideoLib.VERSION_NAME);
        params.put("uid", DuoVideoLib.DEVICE_ID);
        params.put("act", act);
        params.put("data", data);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = CacheDirs.getDir(10) + "eg_animationhouse.log";
                    // The post runs first. The version file is rewritten only if the post returns
                    // without throwing.
                    new DefaultRequestFactory().newPostRequest().setUrl("http://log.kids-dance.example/logs/log.php").setParams(params).executeForString();
                    // Removes the previous file before writing, so only the current version name
                    // is written to this path.
                    if (FileUtils.exists(path)) {
                        FileUtils.delete(path);
                    }
                    // BinaryFileUtil serializes the version name into this list, and the list is
                    // then written to the path.
                    ArrayList<Byte> list = new ArrayList<>();
                    BinaryFileUtil.writeString(DuoVideoLib.VERSION_NAME, list);
                    BinaryFileUtil.writeToFile(path, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 视频界面点击儿歌按钮
     */
    public static void reportVideoErgeClick(@NonNull Context context) {
        // Reported in every build, with no attributes or label.
        MobclickAgent.onEvent(context, "video_click_erge_btn");
    }
}
