/*
 * Runs full-screen video playback: onCreate picks one of four player fragments, adds the shared
 * control plugin and a timed float button, then, after network and Wi-Fi checks, readIntentAndPlay
 * requests the playlist for the intent's id. Response callbacks feed readVideoInfo and
 * playVideoFromData, which filter the list, hand it to the plugin and PlaybackManager, and start
 * playback through playCurrent, playBean and setupPlayer. As the PlayerController, the activity
 * receives next, release, pause and playIndex from the plugin; each stops the current player,
 * moves PlaybackManager's position and plays the new current bean. Players register per SourceType
 * through attach, and the current bean's source decides which player is stopped, whether the
 * container shows and how back is handled. EventBus events toggle autoplay or close the page.
 */
package com.melnodex.video.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;
import lib.core.base.util.NetworkUtils;
import base.core.common.prefs.SpHelper;
import base.core.common.func.Filter;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ScreenHelper;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.event.LoadingEvent;
import com.melnodex.duoduocartoon.event.MarkerEvent;
import com.melnodex.duoduocartoon.manager.PlaySessionManager;
import com.melnodex.duoduocartoon.utils.AppUtils;
import com.melnodex.duoduocartoon.utils.timer.PlayTimer;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.parser.CommonBeanParser;
import com.melnodex.video.data.parser.JsonListParser;
import com.melnodex.video.http.HttpResponse;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestParams;
import com.melnodex.video.request.ResponseCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.player.PageVideoPlayer;
import com.melnodex.video.player.DuoMvPlugin;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerView;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.impl.videocache.AliVideoCacheFrg;
import com.melnodex.video.player.impl.videocache.BaseVideoCacheFrg;
import com.melnodex.video.player.impl.videocache.VideoCacheFrg;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.player.playlist.PlayerStatus;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.ui.frg.DuoMvFrg;
import com.melnodex.video.util.PlayerUtil;
import com.melnodex.video.util.RepeatClickGuard;
import com.melnodex.video.util.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayActivity extends BaseActivity implements PlayerController {
    /**
     * Filled either from a list response by readVideoInfo or from the launch intent by
     * readIntentExtras; videoId also keys the saved resume position in SpHelper.
     */
    public String videoName;
    public String resType;
    public String picUrl;
    public String coverPicUrl;
    public int videoId;
    public int banList;

    private ImageView floatButton;
    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * Replaced on every schedule, with the previous task cancelled, so only the latest pending
     * hide can fire.
     */
    private TimerTask hideTimerTask;
    private Timer hideTimer;//延时器，8s后消失
    private AdController adController;
    private static String LAST_PLAY_RID = "last_play_rid";//最后一次播放的视频ID
    /**
     * Id from the launch intent; compared with videoId to tell whether the list now loaded still
     * belongs to the entry video.
     */
    private int playId;
    /**
     * Intent "cid" extra; reported with each play only while videoId equals playId.
     */
    private int categoryId;
    /**
     * Intent "starpic" extra; copied onto the parent bean only for the entry video's list.
     */
    private String starPic;

    /**
     * Source of the bean last passed to playBean; read by reset and by the back-key handling.
     */
    private SourceType currentSource = SourceType.Melnodex;//default
    private String TAG = "VideoPlayActivity";

    /**
     * Filled by attach, one player per source; a later attach for the same source replaces the
     * earlier one.
     */
    HashMap<SourceType, VideoPlayer> playersByType = new HashMap<>();

    /**
     * Set by readIntentAndPlay when a nonzero gameId extra is present; makes fetchVideoData
     * request the game list instead of the video list.
     */
    public boolean isGamePlay = false;

    private FrameLayout playerContainer;
    /**
     * Created once in onCreate; setupPlayer calls play on it for every bean, and it is registered
     * as a lifecycle observer.
     */
    private PageVideoPlayer playerFragment;
    private PlayerView playerPlugin;

    /**
     * Starts from the config, is reset by each playBean and is cleared after the timed hide, so
     * the float button can auto-show again only after the next bean starts.
     */
    private boolean ergeAdEnabled = AppConfig.ERGE_AD_ENABLE;

    /**
     * 网络似乎不可用，退出
     */
    private void showNetworkError() {
        // Not cancelable, so the only way out is the button, which pauses the plugin and finishes
        // through destroy.
        AlertDialog exitDlg = new AlertDialog.Builder(this, R.style.MaterialDialogTheme)
                .setTitle(getString(com.melnodex.lib.R.string.exit_tip)).setMessage(R.string.tip_net_unavailable)
                .setPositiveButton(com.melnodex.lib.R.string.exit_sure, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        destroy();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 播放出错，提示退出视频播放器
     */
    private void showExitDialog() {
        // Skips the dialog when the activity is already finishing, so no window is attached to a
        // page that is going away.
        if (!isFinishing()) {
            AlertDialog exitDlg = new AlertDialog.Builder(this, R.style.MaterialDialogTheme)
                    .setTitle(getString(com.melnodex.lib.R.string.exit_tip)).setMessage(R.string.tip_play_error_exit)
                    .setPositiveButton(R.string.opt_menu_exit, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            destroy();
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * 显示浮层按钮
     */
    private void showFloatButton() {
        if (ergeAdEnabled) {
            // Acts only on a GONE button, so repeated show calls neither restart the animation nor
            // reschedule the hide.
            if (floatButton != null && floatButton.getVisibility() == View.GONE) {
                floatButton.setVisibility(View.VISIBLE);
                if (null == showAnimation) {
                    // Loaded once and reused for later shows.
                    showAnimation = AnimationUtils.loadAnimation(this, R.anim.cartoon_float_download_btn_show);
                }
                floatButton.startAnimation(showAnimation);
                scheduleHideFloatButton();
            }
        } else {
            // With the flag off the button is hidden at once, without animation.
            hideFloatButton(false);
        }
    }
    /**
     * 安排延时隐藏
     */
    private void scheduleHideFloatButton() {
        // One Timer, and so one background thread, is reused for all hides; onDestroy cancels it.
        if (hideTimer == null) {
            hideTimer = new Timer();
        }
        // E.g. shows 5 s apart: the first task is cancelled and the button hides 8 s after the
        // second.
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
        }
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's thread, so the view work is posted to the UI
                // thread.
                hideFloatButtonOnUi();
            }
        };
        hideTimer.schedule(hideTimerTask, 8000);
    }

    /**
     * 启动播放视频
     *
     * @param activity
     * @param vid      视频ID
     * @param isLocal  是否本地缓存视频
     * @param vname    视频名称
     * @param resType  资源类型
     */
    public static void start(Activity activity, int vid, boolean isLocal, String vname, String resType, String pic, String cpic) {
        // These extras are read back by readIntentExtras, prependCurrentBean, readIntentAndPlay
        // and the "local" checks in onCreate, fetchVideoData and playVideoFromData.
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("id", vid);
        intent.putExtra("local", isLocal);
        intent.putExtra("name", vname);
        intent.putExtra("restype", resType);
        intent.putExtra("pic", pic);
        intent.putExtra("cpic", cpic);
        activity.startActivity(intent);
    }


    /**
     * A nonzero gameId only reports a stat and tags the play source here; readIntentAndPlay reads
     * the same extra to switch to the game list.
     */
    private void handleGameIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            int  gameId = intent.getIntExtra("gameId",0);
            if (gameId != 0) {
                EventReporter.reportGamePlayVideo(this,gameId);
                ActionLog.setVideoFrom(ActionLog.FROM_GAME_REC);
            }
        }
    }

    /**
     * Holds the activity weakly so a pending request does not keep it alive; on error it reverts
     * the setControlsEnabled(true) made in fetchVideoData.
     */
    private static class ListErrorCallback implements ResponseCallbacks.ErrorCallback {
        private WeakReference<VideoPlayActivity> activityRef;

        public ListErrorCallback(VideoPlayActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onError(HttpResponse reqError) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().getOrCreatePlugin().setControlsEnabled(false);
            }
        }
    }

    /**
     * Handles a cached response the same way as a network result: read the info, build the
     * playlist, re-disable the controls.
     */
    private static class ListCacheCallback<T extends JSONObject> implements ResponseCallbacks.SuccessCallback<T> {
        private WeakReference<VideoPlayActivity> activityRef;

        public ListCacheCallback(VideoPlayActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onSuccess(T t) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().readVideoInfo(t);
                activityRef.get().playVideoFromData(t);
                activityRef.get().getOrCreatePlugin().setControlsEnabled(false);
            }
        }
    }

    /**
     * Network result path; identical handling to ListCacheCallback.
     */
    private static class ListSuccessCallback<T extends JSONObject> extends ResponseCallbacks.SimpleResultCallback<T> {

        private WeakReference<VideoPlayActivity> activityRef;

        public ListSuccessCallback(VideoPlayActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onResult(T t) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().readVideoInfo(t);
                activityRef.get().playVideoFromData(t);
                activityRef.get().getOrCreatePlugin().setControlsEnabled(false);
            }
        }
    }

    /**
     * Stops the player registered for the current bean's source; does nothing when there is no
     * current bean or no player for that source.
     */
    private void stopCurrentPlayer(){
        VideoPlayer plugin = getCurrentPlayer();
        if (plugin != null) {
            plugin.stop();
        }
    }

    /**
     * Handles the recommended-album response: the "list" array becomes PlaybackManager's bean list
     * with the launch video inserted first.
     */
    private void onPlaylistLoaded(JSONObject t) {

        if (t != null) {
            JsonListParser<CommonBean> pp = new JsonListParser<CommonBean>();

            DuoList<CommonBean> playList = pp.parse(t, "list", CommonBeanParser.getInstance(), null, null);
            // A null or empty list leaves the related list in PlaybackManager unchanged.
            if (playList == null || playList.size() == 0){
                return;
            }

            // E.g. five recommended beans become six, with the entry video at position 0.
            prependCurrentBean(playList);
            PlaybackManager.getInstance().setBeanList(playList);

            PlayerView duoMvPlugin = getOrCreatePlugin();
            if (duoMvPlugin != null) {
                duoMvPlugin.release();
            }
        }
    }

    private void playVideoFromData(JSONObject t) {

        Intent intent = getIntent();
        // Starting position from the "index" extra, default 0; for online lists it is replaced by
        // the saved resume position when one exists.
        int index = intent.getIntExtra("index", 0);

        CommonBean parentBean = new CommonBean();
        JsonListParser<CommonBean> pp = null;
        DuoList<CommonBean> playList = null;

        boolean isLocal = getIntent().getBooleanExtra("local", false);
        if (!isLocal) {
            try {
                // A parse failure is only printed; playback continues with an empty parent bean.
                parentBean = CommonBeanParser.getInstance().parse(t);

                if (!TextUtils.isEmpty(starPic ) && videoId == playId) {
                    parentBean.starPic = starPic ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pp = new JsonListParser<>();
            playList = pp.parse(t, "list", CommonBeanParser.getInstance(), null, null);

            // Reads the bean id last played for this video, written by playBean; e.g. saved id 42
            // at list position 3 gives index 3. When no bean matches, whatever indexOf returns is
            // used, and a negative value is handled below.
            int curBeanRid = SpHelper.getInt(String.valueOf(videoId), 0);
            if (curBeanRid != 0) {
                index = CollectionUtils.indexOf(playList, new Filter<CommonBean>() {
                    @Override
                    public boolean accept(CommonBean bean) {
                        return bean != null && bean.id == curBeanRid;
                    }
                });
            }
        } else {
            // Local play rebuilds the fields from the intent, since no response was read, and
            // takes the playlist from downloads stored under the intent's id.
            readIntentExtras();

            parentBean.id = videoId;
            parentBean.pic = picUrl;
            parentBean.sourceType = SourceType.parse(resType);
            parentBean.name = videoName;

            playList = new DuoList<>();
            playList.addAll(DownloadCache.getInstance().getDownloadedByCategory(this.getIntent().getIntExtra("id", 0)));
        }

        if (playList != null && playList.size() > 0){
            // Removes Iqiyi and Youku entries in place; i-- re-checks the slot that shifted in,
            // and index drops for each removal before it so it keeps pointing at the same bean.
            // E.g. [A, Iqiyi, B] with index 2 (B) becomes [A, B] with index 1.
            for (int i = 0; i < playList.size(); i++) {
                if (playList.get(i).sourceType == SourceType.Iqiyi || playList.get(i).sourceType == SourceType.Youku){
                    playList.remove(i);
                    if (i < index) {
                        index--;
                    }
                    i--;
                }
            }
        }

        // After filtering, an empty list means nothing can play, so the page offers only exit.
        if (playList == null || playList.size() == 0){
            showExitDialog();
            return;
        }

       // The old player is stopped before the plugin and PlaybackManager get the new list.
       stopCurrentPlayer();

        getOrCreatePlugin().setChapters(playList);

        // A negative index skips playAt here, but the list is still handed to the plugin and
        // PlaybackManager below.
        if (playList != null && playList.size() > 0 && index >= 0) {
            CommonBean bean = playList.get(index);

            playAt(bean, index);
        }

        // playCurrent reads the current bean from PlaybackManager, so the playlist and index must
        // be set there before it runs.
        PlaybackManager.getInstance().play(parentBean, playList, index);

        PlaybackManager.getInstance().setIndex(videoId);
        PlayerView plugin = getOrCreatePlugin();
        if (plugin != null) {
            plugin.reset();
            // Marked as preparing before playCurrent, which marks it again inside playBean.
            plugin.setStatus(PlayerStatus.PREPAREING);
        }

        playCurrent();
    }

    /**
     * 处理页面恢复或切入的操作,一般在恢复状态时进行启动相关
     */
    private void resumeAnalytics() {
        // Paired with pauseAnalytics through onResume and onPause so each page session is bounded.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("VideoPlayActivity");
    }

    /**
     * 处理页面退出或恢复的操作,一般在退出和暂停状态时停止相关
     */
    private void pauseAnalytics() {
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("VideoPlayActivity");
    }

    /**
     * Every orientation request, from this class or from anything calling it on the activity, is
     * dropped.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation){
        return ;
    }


    /**
     * Whatever the bean's source, the Melnodex-registered player (or the fragment) is attached and
     * then the fragment created in onCreate is asked to play.
     */
    private void setupPlayer(CommonBean bean) {

        // Only the player registered under Melnodex is looked up; if none is registered the fragment
        // itself is handed to the plugin.
        VideoPlayer plugin =  playersByType.get(SourceType.Melnodex);
        if (plugin != null) {
            getOrCreatePlugin().attachPlayer(plugin);
        } else {
            getOrCreatePlugin().attachPlayer(getCurrentFragment());
        }

        PageVideoPlayer fragment = getCurrentFragment();//default

        fragment.play();

    }

    private void clearState() {
    }

    /**
     * optString gives an empty string and optInt gives 0 for missing keys; an empty name or a zero
     * id discards the response values and reloads everything from the intent.
     */
    private void readVideoInfo(JSONObject playInfo) {
        videoName = playInfo.optString("name");
        resType = playInfo.optString("restype");
        picUrl = playInfo.optString("pic");

        String tpic = playInfo.optString("cpic");
        // An empty "cpic" keeps the previous cover URL.
        if (!TextUtils.isEmpty(tpic)) {//不为空才赋值
            coverPicUrl = tpic;
        }

        videoId = playInfo.optInt("id");
        banList = playInfo.optInt("banlist");

        if (StringUtils.isEmpty(this.videoName) || this.videoId == 0) {
            this.readIntentExtras();
        }
        clearState();
    }

    /**
     * 从Intent读取视频信息
     */
    private void readIntentExtras() {
        // Missing string extras come back null and a missing id as 0.
        Intent intent = getIntent();
        videoId = intent.getIntExtra("id", 0);
        picUrl = intent.getStringExtra("pic");
        coverPicUrl = intent.getStringExtra("cpic");
        resType = intent.getStringExtra("restype");
        videoName = intent.getStringExtra("name");
        clearState();
    }

    @Override
    public int getPlayMode() {
        return videoId;
    }

    /**
     * Null when PlaybackManager has no current bean or no player is registered for its source.
     */
    private VideoPlayer getCurrentPlayer() {
        CommonBean video = PlaybackManager.getInstance().getCurrentBean();
        if (video == null) {
            return null;
        }

        return playersByType.get(video.sourceType);
    }

    private PageVideoPlayer getCurrentFragment() {
        return playerFragment;
    }

    /**
     * 这里有个缓存引用，确保当前只有一个。
     */
    private PlayerView getOrCreatePlugin() {
        if (playerPlugin == null) {
            playerPlugin = new DuoMvPlugin(this, this);
        }
        return playerPlugin;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LoadingEvent event) {
        // 101 passes false and 102 passes true to setAutoPlay; other types are ignored.
        switch (event.getType()) {
            case 101:
                getOrCreatePlugin().setAutoPlay(false);
                break;
            case 102:
                getOrCreatePlugin().setAutoPlay(true);
                break;
        }
    }

    /**
     * Any MarkerEvent closes the page through destroy, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerBack(MarkerEvent event) {
        destroy();
    }

    /**
     * 隐藏浮动按钮，默认为8s后消失
     */
    private void hideFloatButton(boolean needAnimation) {
        // Does nothing unless the button is visible; with animation the button becomes GONE only
        // when the animation ends, without it immediately.
        if (floatButton != null && floatButton.getVisibility() == View.VISIBLE) {
            if (needAnimation) {
                if (null == hideAnimation) {
                    // The end listener is attached once, together with the cached animation.
                    hideAnimation = AnimationUtils.loadAnimation(this, R.anim.cartoon_float_download_btn_hide);
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            floatButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                floatButton.startAnimation(hideAnimation);
            } else {
                floatButton.setVisibility(View.GONE);
            }
        }
    }

    private void hideFloatButtonOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag after the timed hide stops showFloatButton from reshowing
                // until playBean resets it.
                hideFloatButton(true);
                ergeAdEnabled = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 全屏显示并保持屏幕常亮
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏，必须在setContentView()之前
        // Created before setContentView so its view can be added to the inflated layout right
        // after.
        playerPlugin = getOrCreatePlugin();

        setContentView(R.layout.activity_video);
        EventBus.getDefault().register(this);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_layout);
        container.setBackgroundResource(R.drawable.bg_video_page);

        // Adding at the current child count places the plugin view last, drawn above the layout's
        // existing children.
        int index = container.getChildCount();
        container.addView(playerPlugin.getPlugin(), index,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        playerContainer = (FrameLayout) findViewById(R.id.layout_melnodex_player);

        int playFragType;
        // Each branch's object serves both as the fragment for the transaction and as the
        // PageVideoPlayer that setupPlayer later asks to play.
        BaseVideoCacheFrg fragment;

        // Checked in this order, first match wins. The chosen type (1 to 4) is reported as a stat,
        // e.g. an Ali player with the Melnodex check failing gives 2.
        if (DuoVideoLib.isVPlayerMelnodex() && PlayerUtil.isSupported()) {
            playFragType = 1;
            VideoCacheFrg f = new VideoCacheFrg();
            fragment = f;
            playerFragment = f;
        } else if (DuoVideoLib.isAliPlayer()){
            playFragType = 2;
            AliVideoCacheFrg f = new AliVideoCacheFrg();
            fragment = f;
            playerFragment = f;
        } else if (DuoVideoLib.isVideoCache()){
            playFragType = 3;
            VideoCacheFrg f = new VideoCacheFrg();
            fragment = f;
            playerFragment = f;
        }else {
            playFragType = 4;
            DuoMvFrg f = new DuoMvFrg();
            fragment = f;
            playerFragment = f;
        }
        StatisticsHelper.reportEventSafe("play_frg_type", playFragType+"");
        // The commit is asynchronous; the fragment is attached later on the main thread, not
        // before this line returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, fragment).commit();

        adController = new AdController(this, container);

        addFloatButton(container);

        handleGameIntent();

        // Local playback skips the network check; returning here also skips ScreenHelper and the
        // lifecycle observers registered at the end.
        if (!getIntent().getBooleanExtra("local", false) && !NetworkUtils.isNetworkAvailable()) {// 没有联网，则显示错误提示，并退出播放器
            showNetworkError();
            return;
        }

        // On a non-Wi-Fi connection playback waits for the user; "continue" in the warning calls
        // readIntentAndPlay.
        if (NetworkUtils.isWifi(this) || getIntent().getBooleanExtra("local", false)) {
            readIntentAndPlay();
        } else {
            showWifiWarning();
        }

        ScreenHelper.with(this).apply();

        getLifecycle().addObserver(adController);
        getLifecycle().addObserver(playerPlugin);
        getLifecycle().addObserver(getCurrentFragment());
    }


    /**
     * Builds the button in code: sized from dimens, top-right with 10 dp margins, hidden until
     * showFloatButton runs.
     */
    private void addFloatButton(View container) {

        floatButton = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.video_player_erge_btn_width),
                (int) getResources().getDimension(R.dimen.video_player_erge_btn_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        params.setMargins(0, (int) getResources().getDimension(com.chad.library.R.dimen.dp_10), (int) getResources().getDimension(com.chad.library.R.dimen.dp_10), 0);
        floatButton.setLayoutParams(params);
        floatButton.setImageResource(R.drawable.float_btn_download_erge);
        floatButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        floatButton.setVisibility(View.GONE);
        ((RelativeLayout) container).addView(floatButton, params);
        // The click handler is set only when the config enables the feature.
        if (AppConfig.ERGE_AD_ENABLE) {
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventReporter.reportVideoErgeClick(VideoPlayActivity.this);
                    AppUtils.launchApp(VideoPlayActivity.this, "com.melnodex.child.story");
                }
            });
        } else {
            if (floatButton.getVisibility() == View.VISIBLE) {
                floatButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null bean, e.g. when PlaybackManager has no current bean, plays nothing and changes no
     * state.
     */
    private void playBean(CommonBean bean) {

        if (bean == null) {
            return;
        }

        PlayerView plugin = getOrCreatePlugin();
        plugin.setStatus(PlayerStatus.PREPAREING);

        // Stored for reset and the back key; the ad controller also switches to the new source.
        currentSource = bean.sourceType;
        adController.updateSource(bean.sourceType);
        ergeAdEnabled = AppConfig.ERGE_AD_ENABLE;
        AppConfig.getInstance().incrementPlayCount();
        plugin.dismissDialog();

        // 只有从同一个入口进入时才带上分类ID
        int cid = (categoryId <= 0 || videoId != playId) ? 0 : categoryId;

        ActionLog.playVideo(bean.id, videoId, cid, bean.sourceType.getCode());
        // Kept invisible until reset() decides per source type.
        playerContainer.setVisibility(View.INVISIBLE);
        // Saves this bean as the resume point for the list, read back by playVideoFromData on the
        // next load.
        SpHelper.putInt(String.valueOf(videoId), bean.id);
        setupPlayer(bean);


        // Counter stops at 1000: 999 becomes 1000, and later plays leave it there.
        int times = SpHelper.getInt("key_video_play_times", 0);
        if (times < 1000) {
            times++;
            SpHelper.putInt("key_video_play_times", times);
        }

    }

    /**
     * Null extras become empty strings so SourceType.parse and the bean's fields get a value; a
     * missing id becomes 0.
     */
    private void prependCurrentBean(DuoList<CommonBean> playList) {
        CommonBean bean = new CommonBean();

        String picUrl = getIntent().getStringExtra("pic");
        String cPicUrl = getIntent().getStringExtra("cpic");
        int videoId = getIntent().getIntExtra("id", 0);
        String videoName = getIntent().getStringExtra("name");
        String resType = getIntent().getStringExtra("restype");
        if (cPicUrl == null) {
            cPicUrl = "";
        }
        if (videoName == null) {
            videoName = "";
        }

        if (resType == null) {
            resType = "";
        }

        if (picUrl == null) {
            picUrl = "";
        }

        bean.pic = picUrl;
        bean.cpic = cPicUrl;
        bean.id = videoId;
        bean.sourceType = SourceType.parse(resType);
        bean.name = videoName;

        playList.add(0, bean);
    }

    /**
     * Only the plugin's selection moves here; callers move PlaybackManager separately with seekTo.
     */
    private void playAt(CommonBean bean, int index) {

        if (playerPlugin == null) {
            return;
        }

        playerPlugin.setCurrent(bean, index);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // The Timer's thread is cancelled and the EventBus registration from onCreate is removed.
        PlaySessionManager.getInstance().release();
        if (hideTimer != null){
            hideTimer.cancel();
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play countdown runs only while the page is resumed.
        PlayTimer.getInstance().startCountdown();
        resumeAnalytics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayTimer.getInstance().pauseCountdown();
        pauseAnalytics();
    }

    /**
     * 重写物理返回按键退出函数
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug(TAG, "on back keydown in");

            PlayerView plugin = getOrCreatePlugin();

            // While the plugin is locked, back is consumed and nothing happens.
            if (plugin != null && plugin.isLocked()) {
                return true;
            }


            // For the Melnodex source the player is stopped and the default back handling runs; any
            // other source pauses the plugin and finishes directly.
            if (currentSource == SourceType.Melnodex ) {
                stopCurrentPlayer();
                return super.onKeyDown(keyCode, event);
            } else {
                if (plugin != null) {
                    plugin.onPagePause();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏系统UI
     */
    protected void hideSystemUi() {
        // Above Honeycomb and below KitKat a single flag value is set; from KitKat on, sticky
        // immersive mode hides both navigation and status bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Steps back one entry: e.g. current position 3 becomes 2 in both the plugin and
     * PlaybackManager before that bean plays.
     */
    @Override
    public void pause() {

        stopCurrentPlayer();

        int index = PlaybackManager.getInstance().getCurrentPosition();

        index--;

        // 更新view 层的index
        playAt(null, index);
        // 更新数据层 内容
        PlaybackManager.getInstance().seekTo(index);

        playCurrent();
    }

    @Override
    public void show() {
        // Called by the plugin; shows the float button if the feature flag allows it.
        showFloatButton();
    }

    /**
     * Advances one entry like next and shares its "videoplaynext" key, so a release and a next
     * within 500 ms advance only once.
     */
    @Override
    public void release() {

        if (!RepeatClickGuard.allowClick("videoplaynext", 500)) {
            return;
        }

        stopCurrentPlayer();

        int index = PlaybackManager.getInstance().getCurrentPosition();//get current index

        // 更新view 层的index
        playAt(null, index + 1);
        // 更新数据层 内容
        PlaybackManager.getInstance().seekTo(index + 1);
        playCurrent();
    }

    @Override
    public void hide() {
        hideFloatButton(false);
    }

    @Override
    public void setOrientation(int index) {

        CommonBean bean = PlaybackManager.getInstance().getBeanAt(index);
        if (bean != null && bean.id != 0) {
            fetchVideoData(bean.id);
        }
    }

    /**
     * Jumps to any position without the 500 ms throttle that next and release use.
     */
    @Override
    public void playIndex(int index) {
        stopCurrentPlayer();

        playAt(null, index);
        // 更新数据层 内容
        PlaybackManager.getInstance().seekTo(index);

        playCurrent();
    }

    @Override
    public PlayerView attach(VideoPlayer plugin, SourceType type) {

        if (type != null && plugin != null) {
            playersByType.put(type, plugin);
        }

        return getOrCreatePlugin();
    }

    @Override
    public void next() {

        // Same 500 ms throttle key as release().
        if (!RepeatClickGuard.allowClick("videoplaynext", 500)) {
            return;
        }

        stopCurrentPlayer();
        int index = PlaybackManager.getInstance().getCurrentPosition();//get current index

        // 更新view 层的index
        playAt(null, index + 1);
        // 更新数据层 内容
        PlaybackManager.getInstance().seekTo(index + 1);
        playCurrent();
    }

    @Override
    public void reset() {
        // The player container is shown only for the Melnodex and Other sources; playBean hides it
        // until this is called.
        playerContainer.setVisibility(currentSource != SourceType.Melnodex && currentSource != SourceType.Other ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setLayout(boolean active, boolean mobile, float volume, View view) {
        // Forwards the plugin's banner layout change to the ad controller.
        adController.onBannerTransition(active, mobile, volume, view);
    }

    @Override
    public void destroy() {
        PlayerView plugin = getOrCreatePlugin();
        if (plugin != null) {
            plugin.onPagePause();
        }
        finish();
    }


    /**
     * 播放当前选中的视频
     */
    private void playCurrent() {
        // Plays whatever bean PlaybackManager now reports as current, so callers must move its
        // position first.
        CommonBean curBean = PlaybackManager.getInstance().getCurrentBean();
        playBean(curBean);
    }

    // 通过id获取视频列表并播放
    protected void fetchVideoData(int videoId) {
        // Online: requests the game list (page 0, 30 items) or the video list (page 0), with
        // cache, network and error callbacks. Local: builds the playlist from downloads with no
        // response.
        boolean isLocal = getIntent().getBooleanExtra("local", false);
        if (!isLocal) {
            RequestParams prr;
            if (isGamePlay) {
                prr = ApiUrls.newGameListRequest(videoId, 0, 30, true);
            } else {
                prr = ApiUrls.newVodListPage(videoId, 0);
            }
            // Enabled before the request; each of the three callbacks sets it back to false.
            getOrCreatePlugin().setControlsEnabled(true);
            RequestFactory.newJsonRequest().executeOnNetwork(prr,
                    new ListCacheCallback<JSONObject>(this),
                    true,
                    new ListSuccessCallback<>(this),
                    new ListErrorCallback(this),
                    false);

        } else {
            playVideoFromData(null);
        }
    }

    /**
     * Fetches recommended albums for the entry video; cached and network results both go to
     * onPlaylistLoaded, errors are ignored, and local play skips it.
     */
    private void loadVideoInfo(int videoId) {
        boolean isLocal = getIntent().getBooleanExtra("local", false);
        if (!isLocal) {
            RequestParams prr = ApiUrls.newRecAlbumRequest(videoId);
            RequestFactory.newJsonRequest().executeCacheable(prr,
                    new ResponseCallbacks.SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            onPlaylistLoaded(object);
                        }
                    },
                    true,
                    new ResponseCallbacks.SimpleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject object) {
                            onPlaylistLoaded(object);
                        }
                    },
                    new ResponseCallbacks.ErrorCallback() {
                        @Override
                        public void onError(HttpResponse reqError) {
                        }
                    }
            );

        }
    }

    /**
     * Stores the entry id, category and star picture for later checks; a nonzero gameId replaces
     * the id and skips the recommended-album load.
     */
    private void readIntentAndPlay() {
        Intent intent = getIntent();
        int id = 0;
        int gameId = 0;
        if (intent != null) {
            id = intent.getIntExtra("id", 0);
            gameId = intent.getIntExtra("gameId",0);
            playId = id;
            categoryId = intent.getIntExtra("cid", 0);
            starPic = intent.getStringExtra("starpic");
        }
        if (gameId !=0){
            isGamePlay = true;
            id = gameId;
        }else {
            isGamePlay = false;
            loadVideoInfo(id);
        }

        // Runs for both game and video entries; the main playlist request starts after the
        // recommended one.
        fetchVideoData(id);
    }

    private void showWifiWarning() {
        // Not cancelable: "continue" starts the same flow as a Wi-Fi start, the other button
        // finishes the page.
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.MaterialDialogTheme)
                .setTitle(getString(com.melnodex.lib.R.string.exit_tip))
                .setMessage(R.string.tip_no_wifi_play)
                .setPositiveButton(R.string.tip_continue_play,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                readIntentAndPlay();
                            }
                        })
                .setNegativeButton(getString(com.melnodex.lib.R.string.exit_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false).create();

        // The navigation bar is hidden before showing; the listener reapplies the full immersive
        // flag set whenever the system UI visibility changes, such as after a touch brings the
        // bars back.
        dlg.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dlg.getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                        dlg.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });
        dlg.show();
    }
}
