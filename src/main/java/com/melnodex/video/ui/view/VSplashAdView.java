/*
 * Overlays a native ad inside a video screen for a set number of seconds. showAd checks the
 * network, the config and a position interval, inflates one item view per configured position id,
 * and asks AdLoader to load; the loader answers through bindAd, which binds the ad through the GDT
 * SDK, the TT SDK or the item's own bindView, then shows an image or a video and starts the
 * countdown. remainingSeconds is shared state: -1 means idle, and any value of zero or more means
 * an ad is loading or showing. createAdViews must run before bindAd, because bindAd finds its
 * views in adViewHolders by position id. Host lifecycle events resume and destroy the bound GDT
 * data.
 */
package com.melnodex.video.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;
import lib.core.base.util.NetworkUtils;
import lib.core.common.util.Countdown;
import lib.common.core.text.StringUtils;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ad.AdLoader;
import com.melnodex.duoduocartoon.ad.item.AdLoadListener;
import com.melnodex.duoduocartoon.ad.item.BaiduNativeAdItem;
import com.melnodex.duoduocartoon.ad.item.GdtNativeAdItem;
import com.melnodex.duoduocartoon.ad.item.NativeAdItem;
import com.melnodex.duoduocartoon.ad.item.TtNativeAdItem;
import com.melnodex.duoduocartoon.config.AdConfig;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.duoduocartoon.utils.image.ImageLoadListener;
import com.melnodex.duoduocartoon.utils.image.ImageLoaderHelper;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.melnodex.video.data.AdSrcType;
import com.melnodex.video.utils.AdStat;
import com.melnodex.video.utils.DensityUtils;
import com.melnodex.video.utils.EventStat;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the AdLoader callback (bindAd, onAdDismissed), as the close button's click listener and
 * as a lifecycle observer of its host.
 */
public class VSplashAdView extends RelativeLayout implements AdLoadListener, View.OnClickListener, LifecycleObserver {
	private static final String TAG = VSplashAdView.class.getSimpleName();
	/**
	 * Holds the constructor context; confirmDownloadThenClick and the TT download setup cast it to
	 * Activity, so those paths need an Activity context.
	 */
	private Context hostActivity;

	// 广告的关闭按钮
	private ImageView closeButton;//关闭按钮
	private TextView mTimerTextView;
	private TextView mVideoAdTitle;//广告标题
	private ImageView logoImageView;//百度广告角标
	private TextView mOverTextView;

	private View adLayout;//广告布局
	private RelativeLayout adItemLayout;
	/**
	 * Set on the first createAdViews call so that item views are inflated and added only once per
	 * view instance.
	 */
	private boolean itemsCreated;

	// 广告的数据源
	private List<PosIdBean> posIds = new ArrayList<>();

	/**
	 * Last GDT data bound in bindAd; resumed on ON_RESUME and destroyed before the next bind or on
	 * ON_DESTROY.
	 */
	private NativeUnifiedADData mGdtAdData;
	/**
	 * Makes destroyGdtAd run destroy() at most once per bound data; bindAd clears it when new GDT
	 * data is stored.
	 */
	private boolean gdtHasDestroyed = false;


	private static final String AD_SHOW_EVENT = "ad_show";
	private static final String AD_CLICK_EVENT = "ad_click";


	/**
	 * Each tick decrements first and then displays remainingSeconds + 1. For example, showAd with
	 * 5 seconds shows "6" in showCountdown, then ticks show 5, 4, 3, 2, 1, and the sixth tick
	 * reaches -1 and hides the view.
	 */
	private Countdown.Listener listener = new Countdown.Listener() {
		@Override
		public void onTick(Countdown t) {
			remainingSeconds--;
			Logger.debug("lxpmoon", "展示广告剩余时间:" + remainingSeconds);
			// Reaching -1 hides the ad; hideAd also stops the timer and stores -1, the idle value
			// that isCountingDown tests.
			if (remainingSeconds <= -1) {
				hideAd();
			} else {
				mTimerTextView.setText(String.format("%d", remainingSeconds + 1));
			}
		}
	};

	// 广告倒计时的间隔毫秒数
	private long millisInFuture = 1000;
    private Countdown countDownTimer = new Countdown(listener);

	/**
	 * Set to the duration by showAd before loading starts, so isCountingDown is already true while
	 * the ad loads and blocks a second showAd.
	 */
	private int remainingSeconds = -1;

	/**
	 * Position given to the last accepted showAd; forwarded to performClick and bindView.
	 */
	private int adPosition = 0;

	// 用来记录当前展示的广告是哪个广告平台的
	private NativeAdItem currentAd = null;
	// 用来标志当前展示的广告对应view
	private View curAdView = null;
	/**
	 * Holder of the ad currently bound; bindAd sets it before setupTtVideo and bindGdtVideo read
	 * it.
	 */
	private AdViewHolder holder;

	/**
	 * Views found in one inflated item layout; a field is null when that layout lacks the id.
	 */
	class AdViewHolder {
		private ImageView imageView;
		private ViewGroup container;
		private FrameLayout videoContainer;
		private View clickView;
		private MediaView mediaView;
	}

	public VSplashAdView(Context context) {
		this(context, null);
	}

	/**
	 * Registers the lifecycle observer only for a FragmentActivity context; with any other context
	 * the ON_RESUME and ON_DESTROY hooks never run.
	 */
	public VSplashAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hostActivity = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.vsplash_ad_n, this);
		bindViews();
		addExtPosIds();
		if (hostActivity instanceof FragmentActivity) {
			((FragmentActivity) hostActivity).getLifecycle().addObserver(this);
		}
	}

	private void bindViews() {
		findViewById(R.id.btn_close_ad).setOnClickListener(this);
		mVideoAdTitle = findViewById(R.id.tv_ad_title);
		logoImageView = findViewById(R.id.iv_vsplash_logo);
		mOverTextView = findViewById(R.id.tv_hint_ad);
		adItemLayout = findViewById(R.id.ad_item_layout);
		adLayout = findViewById(R.id.ad_layout);
		// The configured size replaces the layout size only when both width and height are
		// positive.
		if(AdConfig.VSPLASH_AD_CONF_NEW.getWidth() > 0 && AdConfig.VSPLASH_AD_CONF_NEW.getHeight() > 0){
			ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
			layoutParams.width = AdConfig.VSPLASH_AD_CONF_NEW.getWidth();
			layoutParams.height = AdConfig.VSPLASH_AD_CONF_NEW.getHeight();
			adLayout.setLayoutParams(layoutParams);
		}

		mTimerTextView = findViewById(R.id.tv_timer);
		closeButton = findViewById(R.id.btn_close_ad);

	}

	/**
	 * Static, so every instance shares it; it records the positions seen since the last accepted
	 * one.
	 */
	private static List<Integer> showPositions = new ArrayList<>();

	// 按配置的间隔决定当前位置是否展示广告
	private boolean shouldShowAtPosition(int position) {
		if(AdConfig.VSPLASH_AD_CONF_NEW.getInterval() <= 0){
			return true;
		}
		if (CollectionUtils.isEmpty(showPositions)) {
			showPositions.add(position);
			return true;
		}
		if(showPositions.get(showPositions.size() - 1 ) == position){
			return false;//当前位置已经插入过
		}
		if (showPositions.size() == AdConfig.VSPLASH_AD_CONF_NEW.getInterval() + 1) {
			showPositions.clear();
			showPositions.add(position);
			return true;
		}
		showPositions.add(position);
		return false;
	}

	private boolean adShowing = false;

	/**
	 * Shared by the countdown end, the close button, image load failure and onAdDismissed; it
	 * resets every countdown field so that a later showAd is accepted.
	 */
	private void hideAd() {
		adShowing = false;
		setVisibility(GONE);
		countDownTimer.stop();
		remainingSeconds = -1;
	}

	private boolean isSplashEnabled() {
		return AdConfig.getInstance().isForceVSplash();
	}

	/**
	 * The clicked view is ignored; clicks always go through the download confirmation.
	 */
	private void onClickAdView(View adView) {
		confirmDownloadThenClick();
	}

	/**
	 * Uses currentAd and curAdView from the latest bindAd; both are null before the first bind.
	 */
	private void performAdClick() {
		currentAd.performClick(curAdView, adPosition);
		EventStat.onEvent(getUmId(), AD_CLICK_EVENT);
	}

	/**
	 * Starts only while more than zero seconds remain. If the ad was hidden before a slow image
	 * finished loading, remainingSeconds is already -1, so the late onComplete hides the view
	 * again instead of showing it.
	 */
	private void showCountdown() {
		if (remainingSeconds > 0) {
			mTimerTextView.setText(String.format("%d", remainingSeconds + 1));
			countDownTimer.start(millisInFuture);
			adShowing = true;
			setVisibility(VISIBLE);
		} else {
			hideAd();
		}
	}

	/**
	 * Runs once, from the constructor, so posIds reflects the config at construction time; when
	 * the ad is neither forced nor enabled, posIds stays empty and showAd always returns early.
	 */
	private void addExtPosIds() {
		if (!(isSplashEnabled() || AdConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN())) {
			return;
		}
		if (!CollectionUtils.isEmpty(AdConfig.VSPLASH_AD_CONF_NEW.getExt())) {
			posIds.addAll(AdConfig.VSPLASH_AD_CONF_NEW.getExt());
		}
	}

	/**
	 * Adds one full-size item view per position id to adItemLayout and keys its holder by posid;
	 * if two entries share a posid, both views are added but only the later holder stays in the
	 * map.
	 */
	private void createAdViews() {
		if (CollectionUtils.isEmpty(posIds) || itemsCreated) {
			return;
		}
		itemsCreated = true;
		for (PosIdBean posId : posIds) {
			AdViewHolder holder = new AdViewHolder();
			// GDT entries need the GDT layout, because bindAd casts their container to
			// NativeAdContainer.
			int layoutId = posId.getSrcType() == AdSrcType.GDT ? R.layout.v_splash_ad_gdt_n : R.layout.v_splash_ad_normal_n;
			View adView = LayoutInflater.from(getContext()).inflate(layoutId, null);
			holder.container = adView.findViewById(R.id.v_splash_ad_item_container);
			holder.imageView = adView.findViewById(R.id.gdt_ad_img);
			if(AdConfig.VSPLASH_AD_CONF_NEW.getWidth() > 0 && AdConfig.VSPLASH_AD_CONF_NEW.getHeight() > 0){
				ViewGroup.LayoutParams layoutParams =  holder.imageView.getLayoutParams();
				layoutParams.width = AdConfig.VSPLASH_AD_CONF_NEW.getWidth();
				layoutParams.height = AdConfig.VSPLASH_AD_CONF_NEW.getHeight();
				holder.imageView.setLayoutParams(layoutParams);
			}

			holder.videoContainer = adView.findViewById(R.id.v_video);
			holder.clickView = adView.findViewById(R.id.vsplash_click);
			holder.mediaView = adView.findViewById(R.id.gdt_media_view);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adItemLayout.addView(adView, params);
			adViewHolders.put(posId.getPosid(), holder);
		}
	}

	private void applyRetryConfig(PosIdBean posId) {
		posId.setPriority(2);
		posId.setFail(5);
		posId.setFailreset(10);
		posId.setMaxRetry(4);
	}

	@Override
	public void bindAd(NativeAdItem vad) {
		AdConfig.VSPLASH_AD_CONF_NEW.addDayTimes();
		currentAd = vad;
		AdViewHolder holder = getHolder(vad);
		this.holder = holder;
		if (vad != null && this.holder != null) {
			ImageView imageView = this.holder.imageView;
			mVideoAdTitle.setText(vad.getTitle());
			for (AdViewHolder item : adViewHolders.values()) {
				// Only the container that matches this ad's position id stays visible, so the
				// previous ad's view is hidden.
				item.container.setVisibility(item == holder ?  VISIBLE : GONE);
			}
			curAdView = holder.clickView;
			boolean bindImgSrc = true;
			// Releases the previous GDT data whatever type the new ad is.
			destroyGdtAd();
			if (vad instanceof GdtNativeAdItem) {
				GdtNativeAdItem ad = (GdtNativeAdItem) vad;
				List<View> clickableViews = new ArrayList<>();
				// GDT clicks are handled by the SDK through clickableViews; no click listener is
				// set here, unlike the fallback branch.
				if (curAdView != null) {
					clickableViews.add(curAdView);
				}
				mGdtAdData = ad.getAdData();
				gdtHasDestroyed = false;
				mGdtAdData.bindAdToView(hostActivity, (NativeAdContainer) holder.container, null, clickableViews);

				mGdtAdData.setNativeAdEventListener(new NativeADEventListener() {
					@Override
					public void onADExposed() {
						Logger.info(TAG, "onADExposed: ");
						EventStat.onEvent(getUmId(), "onADExposed");
					}

					@Override
					public void onADStatusChanged() {
						Logger.info(TAG, "onADStatusChanged: ");
						EventStat.onEvent(getUmId(), "onADStatusChanged");
					}

					@Override
					public void onADError(AdError error) {
						Logger.info(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
						EventStat.onEvent(getUmId(), "onADError");
					}

					@Override
					public void onADClicked() {
						Logger.info(TAG, "onADClicked:  clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
						EventStat.onEvent(getUmId(), "onADClicked");
					}
				});
				// For pattern type 2 the media view is bound for video. If the config forbids
				// video playback, the media view is shrunk to 1dp instead of hidden, and
				// bindImgSrc stays true, so the image is shown.
				if (2 == mGdtAdData.getAdPatternType()) {
					ViewGroup.LayoutParams layoutParams = holder.mediaView.getLayoutParams();
					boolean canPlayVideo = AdConfig.VSPLASH_AD_CONF_NEW.canPlayVideo();
					if (canPlayVideo) {
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						bindImgSrc = false;
					} else {
						layoutParams.width = DensityUtils.dp2px(1.0F);
						layoutParams.height = DensityUtils.dp2px(1.0F);
					}
					holder.mediaView.setLayoutParams(layoutParams);
					holder.mediaView.setVisibility(View.VISIBLE);
					bindGdtVideo(mGdtAdData);
				} else {
					holder.mediaView.setVisibility(View.GONE);
				}
			} else if (vad instanceof TtNativeAdItem) {
				// The TT SDK listens on the whole adLayout, with curAdView as both the click view
				// and the creative view.
				View container = adLayout;
				List<View> clickViews = new ArrayList<>();
				clickViews.add(curAdView);
				List<View> creativeViews = new ArrayList<>();
				creativeViews.add(curAdView);
				TtNativeAdItem ttad = (TtNativeAdItem) vad;
				TTFeedAd ttFeedAd = ttad.getFeedAd();
				// Video replaces the image only when the config allows playback and the feed ad's
				// image mode is one of the two video modes.
				if (AdConfig.VSPLASH_AD_CONF_NEW.canPlayVideo() && (ttFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || ttFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL)) {
					setupTtVideo(ttFeedAd);
					bindImgSrc = false;
				}
				ttFeedAd.registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, TTNativeAd ad) {
						if (ad != null) {
							Logger.debug(TAG, "tt广告" + ad.getTitle() + "被点击");
						}
						AdStat.report(getUmId(), vad.getPosId(), "onAdClicked");
					}

					@Override
					public void onAdCreativeClick(View view, TTNativeAd ad) {
						if (ad != null) {
							Logger.debug(TAG, "tt广告" + ad.getTitle() + "被创意按钮被点击");
						}
						AdStat.report(getUmId(), vad.getPosId(), "onAdCreativeClick");
					}

					@Override
					public void onAdShow(TTNativeAd ad) {
						if (ad != null) {
							Logger.debug(TAG, "tt广告" + ad.getTitle() + "展示");
						}
						AdStat.report(getUmId(), vad.getPosId(), "onAdShow");
					}
				});
				// For interaction type 4 the SDK receives the host cast to Activity, so the host
				// context must be an Activity here.
				if (ttFeedAd.getInteractionType() == 4) {
					ttFeedAd.setActivityForDownloadApp((Activity) hostActivity);
				}
				AdStat.report(getUmId(), vad.getPosId(), "suc");
			} else {
				// Other sources bind themselves to this view; their clicks go through the download
				// confirmation.
				vad.bindView(this, adPosition);
				if (curAdView != null) {
					curAdView.setOnClickListener(view1 -> onClickAdView(view1));
				}
			}

			// In the image path the video container is emptied, and the icon URL is used when the
			// image URL is empty. The old bitmap is cleared so the previous ad's image does not
			// show while the new one loads.
			if (bindImgSrc) {
				if (holder.videoContainer != null) {
					holder.videoContainer.removeAllViews();
				}
				String imgUrl = StringUtils.isEmpty(vad.getImageUrl()) ? vad.getIconUrl() : vad.getImageUrl();
				imageView.setImageBitmap(null);
				ImageLoaderHelper.getInstance().display(imageView, imgUrl, null,
						new ImageLoadListener() {
							@Override
							public void onStart(String s, View view) {
							}

							@Override
							public void onComplete(String s, View view, Bitmap bitmap) {
								// The countdown starts only once the image arrives. On failure the
								// view is hidden and remainingSeconds is reset.
								showCountdown();
								EventStat.onEvent("video_before_ad", "success");
							}

							@Override
							public void onFailed(String s, View view) {
								Logger.debug("ImageLoader", vad.getTitle() + "  load failed:");
								EventStat.onEvent("video_before_ad", "failed");
								hideAd();
							}

							@Override
							public void onCancel(String s, View view) {
							}
						});
			}

			// Reported for every bound ad, whether image or video, before any image has finished
			// loading.
			EventStat.onEvent(getUmId(), AD_SHOW_EVENT);
			EventStat.onEvent("vsplash_ext_type_n", vad.getExtType());
			updateLogo();
		}
	}

	/**
	 * Download ads first ask the user to confirm; "取消" has no action, so nothing is clicked or
	 * reported.
	 */
	private void confirmDownloadThenClick() {
		if (currentAd.isDownloadApp()) {
			DuoDialog.with((Activity) hostActivity, R.id.common_dialog).
					show("提示", "您确定要下载该应用么？", new DialogButton("确定",
							view -> performAdClick()), new DialogButton("取消", null));
		} else {
			performAdClick();
		}
	}

	/**
	 * Any item that is neither GDT nor TT, including null, is reported as "vsplash_bd".
	 */
	private String getUmId() {
		NativeAdItem curVad = this.currentAd;
		return curVad instanceof GdtNativeAdItem ? "vsplash_gdt" : curVad instanceof TtNativeAdItem ? "vsplash_tt" : "vsplash_bd";
	}

	/**
	 * The listener only reports video events. The size change is posted to the container, so it
	 * runs later on the UI thread, after bind code already queued.
	 */
	private void setupTtVideo(TTFeedAd ttFeedAd) {
		ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {

			@Override
			public void onVideoAdStartPlay(TTFeedAd ad) {
				EventStat.onEvent("vsplash_tt_video", "onVideoAdStartPlay");
			}

			@Override
			public void onVideoAdContinuePlay(TTFeedAd ad) {
				EventStat.onEvent("vsplash_tt_video", "onVideoAdContinuePlay");
			}

			@Override
			public void onVideoAdPaused(TTFeedAd ad) {
				EventStat.onEvent("vsplash_tt_video", "onVideoAdPaused");
			}

			@Override
			public void onVideoAdComplete(TTFeedAd ad) {
				EventStat.onEvent("vsplash_tt_video", "onVideoAdComplete");
			}

			@Override
			public void onProgressUpdate(long current, long duration) {
			}


			@Override
			public void onVideoLoad(TTFeedAd ad) {
				EventStat.onEvent("vsplash_tt_video", "onVideoLoad");
			}

			@Override
			public void onVideoError(int errorCode, int extraCode) {
				EventStat.onEvent("vsplash_tt_video", "onVideoError: " + extraCode);
			}
		});

		ViewGroup videoPlayContainer = this.holder.videoContainer;
		if (videoPlayContainer != null) {
			View videoView = ttFeedAd.getAdView();
			videoPlayContainer.post(new Runnable() {
				@Override
				public void run() {
					int targetVideoViewW = (int) getResources().getDimension(R.dimen.v_splash_video_width);
					int targetVideoViewH = (int) getResources().getDimension(R.dimen.v_splash_video_height);
					int adRawW = ttFeedAd.getAdViewWidth();
					int adRawH = ttFeedAd.getAdViewHeight();
					// Fits the raw size into the target box and keeps its aspect ratio. With a
					// 320x180 target and a 1280x720 ad, realViewH = 180, which does not exceed
					// 180, so the size is 320x180; with a 720x1280 ad, realViewH = 568, which
					// exceeds 180, so the width becomes 720*180/1280 = 101 and the size is
					// 101x180.
					int realViewH = targetVideoViewW * adRawH / adRawW;
					if (realViewH > targetVideoViewH) {
						targetVideoViewW = adRawW * targetVideoViewH / adRawH;
					} else {
						targetVideoViewH = realViewH;
					}

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayContainer.getLayoutParams();
					params.width = targetVideoViewW;
					params.height = targetVideoViewH;
					videoPlayContainer.setLayoutParams(params);
					videoPlayContainer.requestLayout();
				}
			});
			if (videoView != null) {
				// The video view is added only when it has no parent; a view that already has a
				// parent is left where it is.
				if (videoView.getParent() == null) {
					videoPlayContainer.removeAllViews();
					videoPlayContainer.addView(videoView);
				}

				// The countdown starts only when the SDK returned a video view; otherwise nothing
				// here makes the overlay visible.
				showCountdown();
				EventStat.onEvent("vsplash_tt_video", "show");
			}
		}
	}


	private void bindGdtVideo(NativeUnifiedADData data) {
		// The countdown starts at once, not when the video is ready; autoplay is limited to WiFi
		// and starts muted.
		showCountdown();
		EventStat.onEvent("vsplash_gdt_video", "show");
		VideoOption videoOption = new VideoOption.Builder()
				.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
				.setAutoPlayMuted(true)
				.build();
		data.bindMediaView(holder.mediaView, videoOption, new NativeADMediaListener() {
			@Override
			public void onVideoInit() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoInit");
			}

			@Override
			public void onVideoLoading() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoLoading");
			}

			@Override
			public void onVideoReady() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoReady");
			}

			@Override
			public void onVideoStart() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoStart");
			}

			@Override
			public void onVideoPause() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoPause");
			}

			@Override
			public void onVideoResume() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoResume");
			}

			@Override
			public void onVideoCompleted() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoCompleted");
			}

			@Override
			public void onVideoStop() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoStop");
			}

			@Override
			public void onVideoClicked() {
				EventStat.onEvent("vsplash_gdt_video", "onVideoClicked");
			}

			@Override
			public void onVideoError(AdError error) {
				EventStat.onEvent("vsplash_gdt_video", "onVideoError:" + error.getErrorCode());
			}

			@Override
			public void onVideoLoaded(int duration) {
				EventStat.onEvent("vsplash_gdt_video", "onVideoLoaded: " + duration);
			}
		});
	}

	/**
	 * Keyed by PosIdBean.getPosid and looked up by NativeAdItem.getPosId; filled only by
	 * createAdViews.
	 */
	protected HashMap<String, AdViewHolder> adViewHolders = new HashMap<>();

	/**
	 * Returns null when no view was created for the ad's position id, and bindAd then skips
	 * binding.
	 */
	protected AdViewHolder getHolder(NativeAdItem ad) {
		if (adViewHolders == null || ad == null) {
			return null;
		}
		return adViewHolders.get(ad.getPosId());
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	private void onActDestroy(LifecycleOwner owner) {
		destroyGdtAd();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	private void onActResume(LifecycleOwner owner) {
		if (mGdtAdData != null) {
			mGdtAdData.resume();
			Logger.debug("AD_DEMO", "mGdtAdData resume()");
		}
	}

	/**
	 * In portrait the layout is scaled by scale and the close button has no padding; otherwise
	 * scale 1 and 2dp padding. The view is visible only while counting down, not in landscape and
	 * after showCountdown set adShowing, so it stays hidden while an ad is still loading.
	 */
	public void applyLayoutState(boolean landscape, boolean portrait, float scale) {
		if (adLayout != null) {
			float s = portrait ?  scale : 1.0f;
			adLayout.setScaleX(s);
			adLayout.setScaleY(s);
			int resetP = portrait ? 0 : DensityUtils.dp2px(2.0F);
			closeButton.setPadding(resetP, resetP, resetP, resetP);
		}
		if (!isCountingDown() || landscape || !adShowing) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
	}

	/**
	 * True from showAd until hideAd, including the loading time before the countdown starts.
	 */
	public boolean isCountingDown() {
		return remainingSeconds >= 0;
	}

	/**
	 * Stops ticking without changing remainingSeconds, so resumeCountdown continues from the same
	 * value.
	 */
	public void pauseCountdown() {
		if (countDownTimer != null) {
			if (isCountingDown()) {
				countDownTimer.stop();
			}
		}
	}

	public void resumeCountdown() {
		if (countDownTimer != null) {
			if (isCountingDown()) {
				countDownTimer.start(millisInFuture);
			}
		}
	}

	/**
	 * Public so the owner can release the GDT data directly; repeat calls do nothing until new
	 * data is bound.
	 */
	public void destroyGdtAd() {
		if (mGdtAdData != null && !gdtHasDestroyed) {
			gdtHasDestroyed = true;
			mGdtAdData.destroy();
			Logger.debug("AD_DEMO", "mGdtAdData destroy()");
		}
	}

	@Override
	public void onAdDismissed(int type) {
		hideAd();
	}

	/**
	 * The forced splash flag overrides the duration to 3 whatever seconds and AD_ENABLE are; for
	 * example, with ads disabled but forced splash on, a 10-second request runs for 3. The
	 * interval check comes last, so positions are recorded only when every other check passes.
	 */
	public void showAd(int position, int seconds) {
		int duration = AdConfig.AD_ENABLE && AdConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN() ? seconds : 0;
		if (isSplashEnabled()) {
			duration = 3;
		}
		if (!NetworkUtils.isNetworkAvailable() || duration <= 0 || CollectionUtils.isEmpty(posIds)) {
			return;
		}
		if (isCountingDown()) {
			return;
		}
		if (!shouldShowAtPosition(position)) {
			return;
		}

		adPosition = position;
		// Set before loading, so a second call during the load returns early at isCountingDown.
		remainingSeconds = duration;
		Logger.debug("lxpmoon", "展示广告视频");
		createAdViews();
		// The result arrives later through bindAd or onAdDismissed on this view.
		AdLoader.obtain(hostActivity, posIds).load(VSplashAdView.this);
	}

	/**
	 * Reads currentAd, so it must run after bindAd stores it. The Baidu and TT branches set the
	 * width and height fields on the logo's existing layout params. For any other item type the
	 * logo stays visible with whatever image it last had.
	 */
	protected void updateLogo() {
		NativeAdItem vad = currentAd;
		logoImageView.setVisibility(View.VISIBLE);
		if (vad instanceof BaiduNativeAdItem) {
			logoImageView.setImageResource(R.drawable.ic_logo_baidu);
			ViewGroup.LayoutParams params = logoImageView
					.getLayoutParams();
			params.width = (int) MyApplication.AppContext.getResources().getDimension(
					R.dimen.baidu_vlogo_width);
			params.height = (int) MyApplication.AppContext.getResources().getDimension(
					R.dimen.baidu_vlogo_height);
			mOverTextView.setVisibility(View.VISIBLE);
		} else if (vad instanceof GdtNativeAdItem) {
			logoImageView.setVisibility(View.GONE);
			mOverTextView.setVisibility(View.GONE);
		} else if (vad instanceof TtNativeAdItem) {
			TtNativeAdItem ttNativeAd = (TtNativeAdItem) vad;
			Bitmap bitmap = ttNativeAd.getFeedAd().getAdLogo();
			logoImageView.setImageBitmap(bitmap);
			ViewGroup.LayoutParams params = logoImageView
					.getLayoutParams();
			params.width = (int) MyApplication.AppContext.getResources().getDimension(
					R.dimen.tt_vlogo_width);
			params.height = (int) MyApplication.AppContext.getResources().getDimension(
					R.dimen.baidu_vlogo_height);
			mOverTextView.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_close_ad) {
			hideAd();
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the loader obtained with the same host and posIds as the one used by showAd.
		AdLoader.obtain(hostActivity, posIds).release();
	}
}
