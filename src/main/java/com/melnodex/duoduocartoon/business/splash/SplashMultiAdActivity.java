/*
 * Shows the launch splash screen. On first run it asks for privacy consent, then loads one or more
 * splash ads or shows a static image, and finally opens MainActivity or just closes. A Handler
 * drives the timing: MSG_TIMEOUT caps the whole ad phase, MSG_AD_TIMEOUT forces a ready ad when
 * several slots load, and MSG_START ends the static splash after 1.5 seconds. When started through
 * start(), it skips the startup sound and launch counter and only finishes. onResume sets
 * returnedFromAd and onPause clears it, so onAdFinished waits until the user is back on this
 * screen before leaving.
 */
package com.melnodex.duoduocartoon.business.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import lib.core.common.util.CollectionUtils;
import base.core.common.prefs.SpHelper;

import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ad.manager.SplashAdManager;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.duoduocartoon.utils.SplashAdHelper;
import com.melnodex.duoduocartoon.widget.PrivacyDialog;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.util.StatisticsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashMultiAdActivity extends FragmentActivity implements SplashAdManager.SplashListener {
    /**
     * Set just before MainActivity is started; being static, the value outlives this activity
     * instance.
     */
    private static boolean mainLaunched = false;
    /**
     * Lets only the first of MSG_TIMEOUT or MSG_START call goToMain, since the fallback can queue
     * MSG_START more than once.
     */
    private boolean handled = false;

    public boolean returnedFromAd = false;


    private static final String TAG = "SplashWithAdActivity";

    private SplashAdManager adManager;
    private TextView adHintView;
    private ImageView topImage;
    private RelativeLayout topLayout;
    private RelativeLayout adLayout;
    private final int MSG_START = 1;
    private final int MSG_TIMEOUT = 3;
    private final int MSG_AD_TIMEOUT = 4;

    /**
     * True when the activity was opened through start(), which puts EXTRA_FORE in the intent.
     */
    private boolean fromLaunch = false;

    private static final String EXTRA_FORE = "PARAM_FORE";

    private void initAndShowAd() {
        // Only a cold launch plays the sound and bumps the stored start count, e.g. from 4 to 5.
        if (!fromLaunch) {
            DuoVideoLib.initUIPart(this);
            playStartupSound();
            int starttimes = SpHelper.getInt("key_start_app_times", 0);
            SpHelper.putInt("key_start_app_times", starttimes + 1);
        }
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        topImage = (ImageView) findViewById(R.id.image_top);
        adHintView = (TextView) findViewById(R.id.tv_hint_ad);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        int timeout = AppConfig.SPLASH_AD_CONF.getTimeout();
        if (SplashAdHelper.isSplashAdEnabled()) {
            loadAds();
            // Once this delay passes, the app moves on to the main page whatever state the ads are
            // in, unless an ad click removed the message.
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
        } else {
            showFallbackSplash();
        }
    }

    private boolean checkPrivacy() {
        // Returns false when consent is already stored, so onCreate goes straight on to
        // initAndShowAd.
        boolean agreed = SpHelper.getBoolean("key_pricavy", false);
        if (agreed) {
            return false;
        }

        PrivacyDialog.show(this, new PrivacyDialog.PrivacyListener() {
            @Override
            public void onAgree() {
                // SDKs are initialised only after consent, and before any ad is loaded.
                MyApplication.AppContext.initSdks();
                initAndShowAd();
            }

            @Override
            public void onDisagree() {
                finish();
                MyApplication.AppContext.exitProcess();
            }
        });
        return true;
    }

    private void playStartupSound() {
        // The player frees itself on completion, or in the catch block when the asset cannot be
        // opened or prepared.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getAssets().openFd("duoduocartoon.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showFallbackSplash() {
        adHintView.setVisibility(View.INVISIBLE);
        topImage.setImageResource(R.mipmap.splash_top);
        topImage.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        // Called from several failure paths; each call queues another MSG_START, and the handled
        // flag keeps goToMain to one run.
        handler.sendEmptyMessageDelayed(MSG_START, 1500);
    }

    private void loadAds() {
        adManager = new SplashAdManager();
        List<PosIdBean> posIds = new ArrayList<>();
        PosIdBean mainBean = new PosIdBean();
        mainBean.setPosid(AppConfig.SPLASH_AD_CONF.getPosId());
        mainBean.setSrctype(AppConfig.SPLASH_AD_CONF.getSrcType());
        // The configured main position comes first, followed by any extra positions.
        posIds.add(mainBean);
        if (!CollectionUtils.isEmpty(AppConfig.SPLASH_AD_CONF.getExtraPosIds())) {
            posIds.addAll(AppConfig.SPLASH_AD_CONF.getExtraPosIds());
        }
        int loadCount = adManager.loadAds(adLayout, topLayout, adHintView, posIds, this, this);

        // With one load the overall MSG_TIMEOUT and the manager's callbacks decide; with none the
        // static splash shows at once.
        if (loadCount > 1) {
            //以防某个广告平台加载过慢，设置定时器
            handler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AppConfig.SPLASH_AD_CONF.getAdTimeout());
        } else if (loadCount == 0) {
            showFallbackSplash();
        }
    }

    @Override
    public void onAllAdsFailed() {
        showFallbackSplash();
    }

    public static void start(Activity act) {
        // EXTRA_FORE makes the new instance skip sound and counting and simply finish instead of
        // opening the main page.
        Intent intent = new Intent(act, SplashMultiAdActivity.class);
        intent.putExtra(EXTRA_FORE, true);
        act.startActivity(intent);
    }

    private void goToMain() {
        if (handler != null) {
            // Clears every pending timeout and start message so nothing fires after leaving.
            handler.removeCallbacksAndMessages(null);
        }
        if (fromLaunch) {
            finish();
            return;
        }
        Intent it = new Intent(SplashMultiAdActivity.this, MainActivity.class);
        // Carries the launch data, action and extras over so MainActivity sees what started the
        // app.
        copyIntentData(it);
        mainLaunched = true;
        startActivity(it);
        SplashMultiAdActivity.this.finish();
    }

    private void copyIntentData(Intent intent) {
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    StatisticsHelper.reportEventSafe("splash_all", "timeout");
                    // falls through to start the main page
                case MSG_START:
                    if (handled) {
                        return;
                    }
                    handled = true;
                    goToMain();
                    break;
                case MSG_AD_TIMEOUT:
                    // MSG_AD_TIMEOUT is sent only after loadAds creates adManager; if no ad is
                    // ready, the static splash takes over.
                    if (!adManager.showReadyAd()) {
                        showFallbackSplash();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    // 广告点击回调
    @Override
    public void onAdClick() {
        // Drops both timeouts so the screen stays while the user follows the ad; leaving then
        // depends on onAdFinished.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAdFinished() {
        // Trace: clicking an ad pauses the activity, clearing the flag; the finish callback then
        // only sets it, and onResume sees it and calls back here to go to main. If the ad ends
        // while this screen is showing, the flag is already true and main opens at once.
        if (returnedFromAd) {
            goToMain();
        } else {
            returnedFromAd = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            fromLaunch = getIntent().getBooleanExtra(EXTRA_FORE, false);
        }
        // A second instance started inside an existing task closes at once unless it came through
        // start().
        if (!isTaskRoot() && !fromLaunch) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash_multi_ad);
        // When the dialog is showing, setup waits for the agree callback instead of continuing
        // here.
        if (checkPrivacy()) {
            return;
        }
        initAndShowAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops queued messages from calling goToMain on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (adManager != null) {
            adManager.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 开屏页面不允许返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the user has left the screen, e.g. after clicking an ad.
        returnedFromAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after an ad has already finished completes the exit; otherwise the flag is
        // set so a later finish exits at once.
        if (returnedFromAd) {
            onAdFinished();
        }
        returnedFromAd = true;
    }
}
