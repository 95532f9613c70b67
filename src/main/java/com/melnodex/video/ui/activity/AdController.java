/*
 * Manages the ad strip inflated into a video page. It has a left banner slot driven by a
 * LeftAdNode and an optional right native slot driven by a RightAdNode, both built once from
 * AppConfig.VBANNER in the constructor. refreshAds decides visibility: it calls showAds or hideAds
 * based on the global ad flags, the current posSource and whether the user closed the strip.
 * Lifecycle callbacks stop everything on ON_PAUSE and re-show with animation on ON_RESUME.
 * onBannerTransition moves, scales or hides the strip as the bottom banner slides. Load listeners
 * set adShown, which together with config gates the close button.
 */
package com.melnodex.video.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.adconfig.BannerAdConfig.BannerItem;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.ad.banner.base.AdDisplay;
import com.melnodex.video.ad.common.base.AdLoadListener;
import com.melnodex.video.ad.banner.express.GdtBannerLoader;
import com.melnodex.video.ad.banner.view.BaiduAdView;
import com.melnodex.video.ad.banner.view.GdtAdView;
import com.melnodex.video.ad.feed.NativeAdLoader.AdLayout;
import com.melnodex.video.ad.feed.NativeAdLoader.AdLoaderBuilder;
import com.melnodex.video.ad.render.AdViewConfig;
import com.melnodex.video.ad.render.AdRenderer;
import com.melnodex.video.ad.render.CustomAdRenderer;
import com.melnodex.video.ad.render.ImageAdRenderer;
import com.melnodex.video.data.AdSrcType;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AdController implements LifecycleObserver {
    private final String tag = "AdController";
    private Activity activity;
    /**
     * Pixel height of both slots, converted from dp in initSizes when the configured value is
     * positive; also the basis for adWidthLimit.
     */
    private int adHeight;
    /**
     * bannerWidth and rightAdWidth are pixel widths used by the transition math. sizeInitialized
     * keeps onBannerTransition idle until they are known, either from a configured width in
     * initViews or from the first layout pass in updateSizes.
     */
    private int bannerWidth = 0;
    private int rightAdWidth = 0;
    private boolean sizeInitialized = false;
    /**
     * Set by the close button and cleared three minutes later or by updateSource; while true,
     * refreshAds hides everything and transitions are ignored.
     */
    private boolean userClosed;
    /**
     * Marks that showAds has done its one-time setup; only the close button resets it, so the next
     * refresh repeats that setup.
     */
    private boolean displayed = false;
    private boolean resumeRefresh;
    private boolean translated;

    private View adContainer;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private RelativeLayout bannerContainer;
    private ImageView leftAdLabel;
    private ImageView rightLogo;
    private ImageView leftLogo;
    private ImageView closeButton = null;
    private LeftAdNode leftNode;
    private RightAdNode rightNode;
    /**
     * Set by the load success callbacks; showCloseButton requires it.
     */
    private boolean adShown = false;//广告是否显示
    private final int dimension = 48;
    private final int autoRefreshMillis = 3_0 * 1000;
    /**
     * Created with no arguments, so it posts to the Looper of the thread that builds the
     * controller; used for the delayed reopen after a close and cleared on pause.
     */
    private Handler handler = new Handler();
    private int adWidthLimit;
    private int leftWidth;
    /**
     * Content source of the current page; shouldShowAdFor(posSource) decides whether the left
     * banner is allowed. Changed through updateSource.
     */
    private SourceType posSource = SourceType.Melnodex;

    public AdController(Activity activity, RelativeLayout rootView) {
        // Order matters: initViews copies leftWidth and adWidthLimit computed by initSizes, and
        // the nodes bind their loaders to containers found in initViews.
        this.activity = activity;
        initSizes();
        initViews(rootView);
        initNodes();
    }

    /**
     * True when ads are on globally and either the left slot is allowed for posSource or native
     * right ads are enabled.
     */
    private boolean isAdEnabled() {
        return AppConfig.getInstance().shouldShowAd()
                && (AppConfig.getInstance().shouldShowAdFor(posSource) || isRightAdEnabled());
    }

    /**
     * Cancels any banner animation and stops both loaders. pause() also resets the left node's
     * shown flag so a later show() runs again; the nodes themselves are kept for reuse.
     */
    private void hideAds() {
        adContainer.setVisibility(View.GONE);
        BannerAnimations.cancelAnimation();
        if (leftNode != null) {
            leftNode.pause();
        }
        if (null != rightNode) {
            rightNode.destroy();
        }
    }

    private void showAds(boolean animate) {
        adContainer.setVisibility(View.VISIBLE);
        // With animate, the left ad is re-shown only when exactly one banner is configured, and
        // the right loader is asked to show without auto display.
        if (animate) {
            if (getBannerCount() == 1) {
                LeftAdNode node = getLeftNode();
                if (node != null) {
                    node.show(false);
                }
            }
            if (isRightAdEnabled()) {
                if (null != rightNode) {
                    rightNode.notifyShow(false);
                }
            }
        }
        // The rest runs once per display cycle: it shows the left ad if posSource allows it,
        // otherwise hides the banner container, then starts the right loader with auto display.
        if (displayed) {
            return;
        }
        displayed = true;
        if (AppConfig.getInstance().shouldShowAdFor(posSource)) {
            showLeftAd();
        } else {
            if (getBannerContainer() != null) {
                getBannerContainer().setVisibility(View.GONE);
            }
        }
        if (null != rightNode) {
            rightNode.notifyShow(true);
        }
    }

    private RelativeLayout getBannerContainer() {
        return bannerContainer;
    }

    private int getBannerCount() {
        return AppConfig.VBANNER.getBannerCount();
    }


    /**
     * Posted to run after layout so getWidth returns measured values; does nothing when initViews
     * already took widths from config.
     */
    private void updateSizes() {
        if (sizeInitialized) {
            return;
        }
        bannerWidth = bannerContainer.getWidth();
        if (isRightAdEnabled()) {
            if (null != rightNode) {
                rightAdWidth = rightNode.getView().getWidth();
            }
        }
        sizeInitialized = true;
    }

    private Activity getContext() {
        return activity;
    }

    private LeftAdNode getLeftNode() {
        return leftNode;
    }

    /**
     * Converts configured dp sizes to px only when positive, so zero or negative values pass
     * through unchanged. Example: a height of 50 px after conversion gives adWidthLimit 100; a
     * negative height gives a negative limit, which is replaced by WRAP_CONTENT (-2).
     */
    private void initSizes() {
        leftWidth = AppConfig.VBANNER.getWidth();
        if (leftWidth > 0) {
            leftWidth = DensityUtils.dip2px(leftWidth);
        }
        adHeight = AppConfig.VBANNER.getHeight();
        if (adHeight > 0) {
            adHeight = DensityUtils.dip2px(adHeight);
        }
        adWidthLimit = adHeight * 2;
        if (adWidthLimit < 0) {
            adWidthLimit = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void showLeftAd() {
        LeftAdNode node = getLeftNode();
        if (node != null && node.isAvailable()) {
            node.show(true);
        }
    }

    /**
     * Scans the configured banners in order and keeps the first usable one as leftNode. A text
     * banner with a non-empty pos-id list is accepted without an availability check; any other
     * item is skipped unless its node is available. Null items are skipped, and if none qualifies
     * leftNode stays null. The right node is built only when native ads are enabled, using the
     * extra pos-id list when one is present.
     */
    private void initNodes() {
        if (getBannerCount() > 0) {
            int all = getBannerCount();
            LeftAdNode node;
            for (int i = 0; i < all; i++) {
                BannerItem item = AppConfig.VBANNER.getBanner(i);
                if (item != null) {
                    if (item.isTextType() && !CollectionUtils.isEmpty(AppConfig.VBANNER.getPosIdList())) {
                        node = new LeftAdNode(item, AppConfig.VBANNER.getPosIdList());
                    } else {
                        node = new LeftAdNode(item);
                        if (!node.isAvailable()) {
                            continue;
                        }
                    }
                    leftNode = node;
                    break;
                }
            }
        }
        if (isRightAdEnabled()) {
            if (!CollectionUtils.isEmpty(AppConfig.VBANNER.getNativePosIdList())) {
                rightNode = new RightAdNode(AppConfig.VBANNER.getNativePosIdList());
            } else {
                rightNode = new RightAdNode();
            }
        }
    }

    private void initViews(RelativeLayout rootView) {
        // Inflating with rootView as the parent attaches the layout, so the lookups below can
        // search rootView.
        LayoutInflater.from(getContext()).inflate(R.layout.v_video_ad, rootView);
        adContainer = rootView.findViewById(R.id.v_ad_container);
        rightLogo = adContainer.findViewById(R.id.iv_logo_right);
        leftAdLabel = adContainer.findViewById(R.id.iv_left_logo);
        rightContainer = rootView.findViewById(R.id.v_right);
        bannerContainer = rootView.findViewById(R.id.banner_container1);
        closeButton = adContainer.findViewById(R.id.iv_close_banner);
        leftContainer = rootView.findViewById(R.id.v_left);
        leftLogo = adContainer.findViewById(R.id.iv_logo_left);

        // Closing clears displayed so the next refresh redoes the full show. It then schedules a
        // reopen after 180000 ms (3 minutes), which does nothing if the activity is gone or
        // finishing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClosed = true;
                displayed = false;
                hideAds();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == getContext() || getContext().isFinishing()) {
                            return;
                        }
                        userClosed = false;
                        refreshAds(false);
                    }
                }, 60 * 3 * 1000);
            }
        });

        // A configured left width fixes the sizes up front; the right slot then takes
        // adWidthLimit, and the posted updateSizes below becomes a no-op.
        if (leftWidth > 0) {
            bannerWidth = leftWidth;
            if (isRightAdEnabled()) {
                rightAdWidth = adWidthLimit;
            }
            sizeInitialized = true;
        }
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                updateSizes();
            }
        });
    }

    /**
     * The close button is offered only when it exists, config marks the banner closeable and ads
     * are enabled; showCloseButton further requires adShown.
     */
    private boolean shouldShowClose() {
        return null != closeButton && AppConfig.VBANNER.closeable && isAdEnabled();
    }

    private boolean isRightAdEnabled() {
        return AppConfig.getInstance().isNativeAdEnabled();
    }

    /**
     * 处理页面销毁的生命周期回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onPageDestroy(LifecycleOwner owner) {

        if (leftNode != null) {
            leftNode.release();
        }
    }

    /**
     * 处理页面暂停的生命周期回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPagePause(LifecycleOwner owner) {
        // 页面不可见时停止刷新，并暂停可能运行的动画
        handler.removeCallbacksAndMessages(null);
        // Removing all handler callbacks above also drops a pending reopen after a close, so
        // userClosed stays true until updateSource runs or a later close cycle clears it.
        // resumeRefresh makes the next resume re-show with animation.
        hideAds();
        resumeRefresh = true;
    }

    /**
     * 处理页面重新可见的生命周期回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onPageResume(LifecycleOwner owner) {
        // 页面重新可见时恢复广告刷新
        refreshAds(resumeRefresh);
        // Cleared so that only the first resume after a pause animates; a resume without a prior
        // pause calls refreshAds(false).
        resumeRefresh = false;
    }


    /**
     * Mutates the existing layout params in place without calling setLayoutParams; the view must
     * already carry ConstraintLayout params or the cast throws.
     */
    private void setConstraintSize(int width, int height, View view) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    /**
     * Same in-place update; requires FrameLayout params on the view.
     */
    private void setFrameSize(int width, int height, View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    /**
     * Central visibility decision: shows when ads are enabled and the user has not closed them,
     * hides otherwise, passing animate through to showAds.
     */
    private void refreshAds(boolean animate) {
        if (isAdEnabled() && !userClosed) {
            showAds(animate);
            if (animate) {
                if (null != leftNode) {
                    leftNode.onShown();
                }
            }
        } else {
            hideAds();
        }
    }

    private void showCloseButton() {
        if (shouldShowClose() && adShown) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放视频底部Banner上滑或者下滑时，同步调整广告View的显示、位移及缩放。
     * 位移距离由传入View的位置及宽度结合Banner View的宽度计算得出。
     */
    public void onBannerTransition(boolean displayed, boolean autoRun, float ratio, View baseView) {
        // Ignored until sizes are known, while ads are off or closed, or when there is no
        // reference view.
        if (!sizeInitialized) {
            return;
        }
        if (!isAdEnabled() || userClosed) {
            return;
        }
        if (null == baseView) {
            return;
        }
        // While the bottom banner is displayed, the strip is made invisible but keeps its layout,
        // the right slot becomes visible again, and any running banner animation is cancelled.
        if (displayed) {
            adContainer.setVisibility(View.INVISIBLE);
            if (null != rightNode) {
                rightNode.setVisible(View.VISIBLE);
            }
            BannerAnimations.cancelAnimation();
        } else {
            adContainer.setVisibility(View.VISIBLE);
            translated = true;
            if (autoRun) {
                // Small mode from config: 0 hides the strip, 2 moves and scales it onto baseView,
                // 1 shifts it horizontally; other values leave it in place.
                int type = AppConfig.VBANNER.getSmallMode();
                if (type == 0) {
                    adContainer.setVisibility(View.INVISIBLE);
                } else if (type == 2) {
                    // 播放底部动画的时候隐藏矩形广告
                    if (null != rightNode) {
                        rightNode.setVisible(View.GONE);
                        translated = false;
                    }
                    int[] location = new int[2];
                    baseView.getLocationInWindow(location);
                    int btrViewWidth = baseView.getWidth();
                    int totalWidth = DensityUtils.getScreenWidth();
                    int onePercent = DuoVideoLib.WIDTH;
                    // This local leftWidth shadows the field. Integer maths runs inside the
                    // parentheses. Example: screen 1080, bannerWidth 640, baseView 800 wide at x
                    // 100 gives leftWidth 220 and (800-640)/2 = 80, so 220-80-100 = 40 and deltaX
                    // = -40. deltaY moves the top edge to baseView's window y.
                    int leftWidth = (totalWidth - bannerWidth) / 2;
                    float deltaX = (leftWidth - (btrViewWidth - bannerWidth) / 2 - location[0]) * -1;
                    float deltaY = location[1];
                    // Pivot at the horizontal screen centre and the top edge, so scaling shrinks
                    // toward the top centre.
                    adContainer.setPivotX(totalWidth / 2);
                    adContainer.setPivotY(0);
                    adContainer.setTranslationX(deltaX);
                    adContainer.setTranslationY(deltaY);
                    // Example: bannerWidth 640 gives a floor of 0.3125, so a ratio of 0.25 is
                    // raised to 0.3125. The guard avoids dividing by zero.
                    if (bannerWidth != 0) {
                        // 缩放比例下限为 200 / bannerWidth（浮点除法）
                        ratio = Math.max(200f / bannerWidth, ratio);
                    }
                    adContainer.setScaleX(ratio);
                    adContainer.setScaleY(ratio);
                } else if (type == 1) {
                    int screenWidth = DensityUtils.getScreenWidth();
                    int totalWidth = bannerWidth + rightAdWidth;
                    // Example: screen 1080, banner 640 and right 200 give a total of 840 and a
                    // half margin of 120. If dip2px(70) returns 210, the strip moves right by 90
                    // px.
                    float deltaX = DensityUtils.dip2px(70.0F) - (screenWidth - totalWidth) / 2;
                    adContainer.setTranslationX(deltaX);
                }
                // Without a permitted left banner, the close button is hidden during the automatic
                // transition.
                if (!AppConfig.getInstance().shouldShowAdFor(posSource) || null == leftNode) {
                    if (null != closeButton) {
                        closeButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // Non-automatic transitions reset translation and scale to identity and
                // re-evaluate the close button.
                adContainer.setTranslationX(0);
                adContainer.setTranslationY(0);
                adContainer.setScaleX(1);
                adContainer.setScaleY(1);
                showCloseButton();
            }
        }
    }

    /**
     * Switching source clears a user close and re-evaluates visibility without animation; a
     * pending reopen from the close button is not cancelled.
     */
    public void updateSource(SourceType info) {
        posSource = info;
        userClosed = false;
        refreshAds(false);
    }

    /**
     * On a successful left load the close button may appear, and the left label follows the node's
     * visible flag.
     */
    public class LeftAdListener implements AdLoadListener {  //广告加载的监听
        @Override
        public void onSuccess() {
            adShown = true;
            showCloseButton();
            LeftAdNode node = getLeftNode();
            if (null != node) {
                node.updateLeftLogo();
            }
        }
    }

    /**
     * Right loads only set adShown; they do not show the close button themselves.
     */
    public class RightAdListener implements AdLoadListener {

        @Override
        public void onSuccess() {
            adShown = true;
        }
    }

    /**
     * Owns the right slot loader; ready controls whether rightLogo may be shown.
     */
    private class RightAdNode {
        private AdDisplay loader;
        private boolean gdtEnabled;
        private AdSrcType adSource;
        private boolean ready;
        boolean initialized;

        /**
         * Builds the native loader directly. adSource and ready are left unset, so isThirdParty is
         * false and setVisible keeps rightLogo GONE.
         */
        public RightAdNode(List<PosIdBean> posIdList) {
            initialized = true;
            initLoader(posIdList);
        }

        /**
         * BAIDU, TOUTIAO and non-express GDT use the native loader and are marked ready at once.
         * Express GDT uses GdtBannerLoader and becomes ready only in its success callback. Other
         * sources create no loader.
         */
        public RightAdNode() {
            adSource = AppConfig.VBANNER.getAdSource();
            gdtEnabled = AppConfig.VBANNER.isNativeExpress();
            if (isThirdParty()) {
                if (adSource == AdSrcType.BAIDU
                        || adSource == AdSrcType.TOUTIAO
                        || (adSource == AdSrcType.GDT && !gdtEnabled)) {
                    initLoader(null);
                    setReady(true);
                } else {
                    initGdt();
                }
            }
        }

        public boolean isReady() {
            return ready;
        }

        /**
         * The configured native id always comes first in the list, followed by any extra ids.
         * showType 1 renders images and 2 renders custom views. Any other value leaves loader
         * null, so show and stop calls on this node do nothing.
         */
        private void initLoader(List<PosIdBean> idBeanList) {
            List<PosIdBean> adList = new ArrayList<>();
            adList.add(new PosIdBean(AppConfig.VBANNER.getNativeAdId(), AppConfig.VBANNER.getNativePosId(), AppConfig.VBANNER.getAdSource().getCode()));
            if (!CollectionUtils.isEmpty(idBeanList)) {
                adList.addAll(idBeanList);
            }
            AdRenderer renderer = null;
            int showType = AppConfig.VBANNER.getNativeShowType();
            if (showType == 1) {
                renderer = new ImageAdRenderer(new AdViewConfig(rightContainer, rightLogo, 0), adList);
            } else if (showType == 2) {
                renderer = new CustomAdRenderer(new AdViewConfig(rightContainer, rightLogo, 0), adList);
            }
            if (null != renderer) {
                loader = new AdLoaderBuilder().setPosIds(adList).setLayout(AdLayout.RIGHT).setCount(AppConfig.VBANNER.getNativeInterval()).setLoadListener(new RightAdListener())
                        .setRenderer(renderer).build(activity);
            }
        }

        public View getView() {
            return rightContainer;
        }

        /**
         * Sized adWidthLimit by adHeight, for example 100 x 50 px; setFrameSize requires
         * rightContainer to sit in a FrameLayout.
         */
        public void initGdt() {
            if (adSource == AdSrcType.GDT && gdtEnabled) {
                int width = adWidthLimit;
                int height = adHeight;
                loader = new GdtBannerLoader(getContext(), rightContainer, width, height, new GdtBannerLoader.BannerLoadListener() {
                    @Override
                    public void onSuccess() {
                        adShown = true;
                        showCloseButton();
                        setReady(true);
                    }

                    @Override
                    public void onFail() {
                        setReady(false);
                    }
                });
                setFrameSize(width, height, rightContainer);
            }
        }

        public boolean isThirdParty() {
            return adSource == AdSrcType.BAIDU || adSource == AdSrcType.GDT || adSource == AdSrcType.TOUTIAO;
        }

        public void destroy() {
            if (null != loader) {
                loader.stop();
            }
        }

        /**
         * The requested visibility always applies to the container, but the logo only follows it
         * when the controller's rightNode is ready; otherwise the logo is GONE.
         */
        public void setVisible(int view) {
            int visible = View.GONE;
            if (null != rightNode && rightNode.isReady()) {
                visible = view;
            }
            rightLogo.setVisibility(visible);
            rightContainer.setVisibility(view);
        }

        public void setReady(boolean ready) {
            this.ready = ready;
            rightLogo.setVisibility(ready ? View.VISIBLE : View.GONE);
        }

        public void notifyShow(boolean autoDisplay) {
            if (null != loader) {
                loader.show(autoDisplay);
            }
        }
    }


    /**
     * Owns the left banner loader. shown blocks a second show() until pause() resets it.
     * initialized separates the pos-id list path from the config path.
     */
    private class LeftAdNode {
        BannerItem adConfig;
        boolean initialized;
        private AdDisplay loader;
        private boolean shown;
        boolean visible;

        /**
         * The config path only builds a loader when the item reports itself valid.
         */
        public LeftAdNode(BannerItem config) {
            this.adConfig = config;
            if (isAvailable()) {
                initAd();
            }
        }

        /**
         * A null config leaves initialized false and adConfig null, so isAvailable returns false.
         */
        public LeftAdNode(BannerItem config, List<PosIdBean> posIdBeans) {
            if (config == null) {
                return;
            }
            this.initialized = true;
            initLoader(config, posIdBeans);
        }

        public void updateLeftLogo() {
            leftAdLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private AdSrcType getAdSource() {
            if (adConfig != null) {
                return adConfig.getSource();
            }
            return AdSrcType.NULL;
        }

        /**
         * Text items from BAIDU, TOUTIAO or GDT go through the shared native loader. Picture items
         * from BAIDU or GDT get their own view loaders. Other combinations leave loader null. Both
         * paths size the banner container to leftWidth by adHeight.
         */
        private void initAd() {
            if (adConfig == null) {
                return;
            }
            AdSrcType type = adConfig.getSource();
            Logger.d(tag, "LeftAdNode init() type: " + type);
            if (adConfig.isTextType() && (type == AdSrcType.BAIDU || type == AdSrcType.TOUTIAO || type == AdSrcType.GDT)) {
                initLoader(adConfig, null);
                return;
            }
            if (type == AdSrcType.BAIDU) {
                if (adConfig.isPicType()) {
                    loader = new BaiduAdView(getContext(), adConfig, new LeftAdListener(), getBannerContainer());
                }
            } else if (type == AdSrcType.GDT) {
                if (adConfig.isPicType()) {
                    loader = new GdtAdView(getContext(), adConfig, new GdtAdView.AdShowListener() {
                        @Override
                        public void onAdShow() {
                            adShown = true;
                            showCloseButton();
                        }
                    }, getBannerContainer());
                }
            }
            setConstraintSize(leftWidth, adHeight, getBannerContainer());
        }

        /**
         * showType picks the renderer as on the right side; any other value leaves loader null,
         * which makes a list-path node unavailable.
         */
        private void initLoader(BannerItem config, List<PosIdBean> posIdBeans) {
            List<PosIdBean> adList = new ArrayList<>();
            adList.add(new PosIdBean(config.getAppId(), config.getPid(), config.getSource().getCode()));
            if (!CollectionUtils.isEmpty(posIdBeans)) {
                adList.addAll(posIdBeans);
            }
            AdRenderer renderer = null;
            int showType = AppConfig.VBANNER.getShowType();
            if (showType == 1) {
                renderer = new ImageAdRenderer(new AdViewConfig(leftContainer, leftLogo, 0), adList);
            } else if (showType == 2) {
                renderer = new CustomAdRenderer(new AdViewConfig(leftContainer, leftLogo, 0), adList);
            }
            if (null != renderer) {
                loader = new AdLoaderBuilder().setPosIds(adList).setLayout(AdLayout.LEFT).setCount(AppConfig.VBANNER.getInterval()).setLoadListener(new LeftAdListener())
                        .setRenderer(renderer).build(activity);
            }
            setConstraintSize(leftWidth, adHeight, getBannerContainer());
        }

        /**
         * On the list path, availability means a loader was built; on the config path, it means
         * the item is valid, checked before any loader exists.
         */
        public boolean isAvailable() {
            if (initialized) {
                return loader != null;
            } else if (adConfig != null) {
                return adConfig.isValid();
            }
            return false;
        }

        public void pause() {
            if (loader != null) {
                shown = false;
                loader.stop();
            }
        }

        public void release() {
        }

        /**
         * GDT sources always show with animation, whatever the argument.
         */
        public void show(boolean animate) {
            if (loader != null && !shown) {
                shown = true;
                if (getAdSource() == AdSrcType.GDT) {
                    animate = true;
                }
                loader.show(animate);
            }
        }

        public void onShown() {
        }
    }
}
