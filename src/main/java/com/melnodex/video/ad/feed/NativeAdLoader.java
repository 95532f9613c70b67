/*
 * Loads one feed ad through AdSourceManager for the builder's position ids and hooks it into a
 * view supplied by an AdRenderer. The constructor calls renderer.getContainer(), which in the
 * shown renderers inflates one view per position id into the host container. When the manager
 * selects an item, onItemSelected takes that item's view from the renderer and registers it with
 * the SDK that matches the item's class. It then reports statistics under a layout id from
 * AdLayout, calls renderer.bind to show and fill the view, and notifies the load listener.
 * release() destroys the retained GDT ad and releases the manager.
 */
package com.melnodex.video.ad.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.duoduocartoon.ad.AdLoader;
import com.melnodex.duoduocartoon.ad.AdSourceManager;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.AdItemListener;
import com.melnodex.duoduocartoon.ad.item.BaiduAd;
import com.melnodex.duoduocartoon.ad.item.GdtAdItem;
import com.melnodex.duoduocartoon.ad.item.TtAdItem;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.ad.render.AdRenderer;
import com.melnodex.video.data.AdSrcType;
import com.melnodex.video.ad.common.base.AdLoadListener;
import com.melnodex.video.ad.common.base.BaseAdLoader;
import com.melnodex.video.util.StatisticsHelper;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends BaseAdLoader
{
    private static final String TAG = "a";
    private AdLoadListener loadListener;
    private AdRenderer renderer;
    /**
     * Holds the source of the most recently selected item and stays NULL until an item arrives;
     * setForceShow reads it.
     */
    private AdSrcType sourceType = AdSrcType.NULL;
    private AdLayout layout;
    /**
     * Kept only so that release() can destroy the last bound GDT ad.
     */
    private NativeUnifiedADData gdtAd;
    private List<PosIdBean> posIds;

    /**
     * The builder must carry a non-null renderer, because getContainer() is called here; its
     * return value is ignored, since the call is made for its side effect of inflating the
     * per-position views.
     */
    public NativeAdLoader(Activity context, AdLoaderBuilder builder) {
        super(context, null);
        posIds = builder.posIds;
        layout = builder.layout;
        renderer = builder.renderer;
        loadListener = builder.loadListener;
        renderer.getContainer();
    }

    /**
     * Example: with layout LEFT and source GDT, an ImageAdRenderer (isImageOnly true) gives
     * "gdt_native2_img_left", while a CustomAdRenderer gives "gdt_native2_img_text_left".
     */
    private String posIdFor(AdSrcType adSource) {
        return layout.resolveLayoutId(adSource, renderer.isImageOnly());
    }

    @Override
    public void setForceShow(boolean fs) {
        // Once a GDT item has been shown, force-show is always passed up as true; before any item
        // is selected, or for other sources, the caller's value goes through unchanged.
        super.setForceShow(sourceType == AdSrcType.GDT ? true : fs);
    }

    @Override
    public void release() {
        super.release();
        if (gdtAd != null) {
            gdtAd.destroy();
        }
        // Uses the same activity and position ids as loadAd, so it reaches the manager instance
        // that loaded the ads.
        AdSourceManager.getInstance(activity, posIds).release();
    }

    @Override
    protected void loadAd() {
        AdSourceManager.getInstance(activity, posIds).loadAds(new AdItemListener() {
            @Override
            public void onItemSelected(final AdItem item) {
                // Drops callbacks that arrive after the activity is finishing, so no views are
                // touched on a dying screen.
                if (item == null || activity == null || activity.isFinishing()) {
                    return;
                }
                // Can be null when the renderer has no holder for this item's position id; the
                // base AdRenderer always returns null.
                final View view = renderer.getAdView(item);
                if (item instanceof GdtAdItem) {
                    sourceType = AdSrcType.GDT;
                    Logger.d(TAG, "gdt 显示");
                    // getClickViews may return null, as in the base renderer, so its views are
                    // copied into a fresh list only when non-empty.
                    List<View> clickViews = new ArrayList<>();
                    List<View> itemClickViews = renderer.getClickViews(item);
                    if (!CollectionUtils.isEmpty(itemClickViews)) {
                        clickViews.addAll(itemClickViews);
                    }
                    NativeUnifiedADData gdtAd = ((GdtAdItem) item).getGdtAd();
                    NativeAdLoader.this.gdtAd = gdtAd;
                    // The cast assumes that the renderer's view for a GDT item is a
                    // NativeAdContainer; the shown renderers inflate a separate layout for GDT
                    // position ids.
                    gdtAd.bindAdToView(activity, (NativeAdContainer) view, null, clickViews);
                    gdtAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            Logger.log(TAG, "onADExposed: ");
                            // Each SDK event is reported with the layout id, the item's own
                            // position id and the event name.
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.GDT), item.getPosId(), "onADExposed");
                        }
                        @Override
                        public void onADClicked() {
                            Logger.log(TAG, "onADClicked:  clickUrl: " + (String) NativeUnifiedADData.ext.get("clickUrl"));
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.GDT), item.getPosId(), "onADClicked");
                        }
                        @Override
                        public void onADError(AdError error) {
                            Logger.log(TAG, "onADError error code :"
                                    + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.GDT), item.getPosId(), "onADError");
                        }
                        @Override
                        public void onADStatusChanged() {
                            Logger.log(TAG, "onADStatusChanged: ");
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.GDT), item.getPosId(), "onADStatusChanged");
                        }
                    });
                    // Show is reported right after binding; the SDK's exposure callback above is
                    // reported separately.
                    item.reportShow(null, -1);
                } else if (item instanceof TtAdItem) {
                    sourceType = AdSrcType.TOUTIAO;
                    // The same root view serves as both click view and creative view, so a tap
                    // anywhere on the ad counts for both.
                    List<View> clickViewList = new ArrayList<View>();
                    clickViewList.add(view);
                    List<View> creativeViewList = new ArrayList<View>();
                    creativeViewList.add(view);
                    TTNativeAd ttFeedAd = ((TtAdItem) item).getTtFeedAd();
                    ttFeedAd.registerViewForInteraction((ViewGroup) view, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            if (ad != null) {
                                Logger.d(TAG, "tt广告" + ad.getTitle() + "被点击");
                            }
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.TOUTIAO), item.getPosId(), "onAdClicked");
                        }
                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            if (ad != null) {
                                Logger.d(TAG, "tt广告" + ad.getTitle() + "被创意按钮被点击");
                            }
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.TOUTIAO), item.getPosId(), "onAdCreativeClick");
                        }
                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (ad != null) {
                                Logger.d(TAG, "tt广告" + ad.getTitle() + "展示");
                            }
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.TOUTIAO), item.getPosId(), "onAdShow");
                        }
                    }
                    );
                    if (ttFeedAd.getInteractionType() == 4 && activity instanceof Activity) {
                        ttFeedAd.setActivityForDownloadApp(activity);
                    }
                    // Unlike the GDT branch, this branch reports "suc" as soon as registration
                    // finishes.
                    StatisticsHelper.reportEvent(posIdFor(AdSrcType.TOUTIAO), item.getPosId(), "suc");
                } else if (item instanceof BaiduAd) {
                    sourceType = AdSrcType.BAIDU;
                    // BaiduAd gets no SDK registration here; the click listener reports the
                    // statistic and then forwards the click to the item with the tapped ad view.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsHelper.reportEvent(posIdFor(AdSrcType.BAIDU), item.getPosId(), "onClick");
                            item.reportClick(view, -1);
                        }
                    });
                    Logger.d(TAG, "baidu 显示");
                    item.reportShow(view, -1);
                    StatisticsHelper.reportEvent(posIdFor(AdSrcType.BAIDU), item.getPosId(), "suc");
                }

                // Binding comes after registration for every branch; it hides the other position
                // views and fills this one.
                renderer.bind(item);

                // Called for any non-null item, including one whose class matches none of the
                // branches above.
                if (loadListener != null) {
                    loadListener.onSuccess();
                }
            }

            // Load failures are ignored, so the load listener is never told about them.
            @Override
            public void onLoadFailed(int errorCode) {
            }
        });
    }

    @Override
    protected AdLoader createView() {
        return null;
    }

    /**
     * Chained setters return the builder; build() hands it to the constructor, which reads
     * renderer, posIds, layout and loadListener.
     */
    public static class AdLoaderBuilder
    {
        private AdRenderer renderer;
        private List<PosIdBean> posIds;
        private int count;
        private AdLoadListener loadListener;
        private AdLayout layout;

        public NativeAdLoader build(Activity context) {
            return new NativeAdLoader(context, this);
        }

        public AdLoaderBuilder setRenderer(AdRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public AdLoaderBuilder setPosIds(List<PosIdBean> posIds) {
            this.posIds = posIds;
            return this;
        }

        public AdLoaderBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public AdLoaderBuilder setLoadListener(AdLoadListener listener) {
            loadListener = listener;
            return this;
        }

        public AdLoaderBuilder setLayout(AdLayout layout) {
            this.layout = layout;
            return this;
        }
    }

    /**
     * Each constant holds one id pair per source, where index 0 is the image-only layout and index
     * 1 is the image-with-text layout.
     */
    public enum AdLayout
    {
        LEFT(
                new String[]{"baidu_video_native_left", "baidu_video_native_custom_left"},
                new String[]{"gdt_native2_img_left", "gdt_native2_img_text_left"},
                new String[]{"tt_native_img_left", "tt_native_img_text_left"}
        ),

        RIGHT(
                new String[]{"baidu_video_native_right", "baidu_video_native_custom_right"},
                new String[]{"gdt_native2_img_right", "gdt_native2_img_text_right"},
                new String[]{"tt_native_img_right", "tt_native_img_text_right"}

        );

        String[] baiduIds;
        String[] gdtIds;
        String[] toutiaoIds;

        AdLayout(String[] baiduIds, String[] gdtIds, String[] toutiaoIds) {
            this.baiduIds = baiduIds;
            this.gdtIds = gdtIds;
            this.toutiaoIds = toutiaoIds;
        }

        /**
         * Sources other than BAIDU, GDT and TOUTIAO, such as NULL, fall through to an empty
         * string.
         */
        public String resolveLayoutId(AdSrcType adSource, boolean imageOnly) {
            if (adSource == AdSrcType.BAIDU) {
                return imageOnly ? baiduIds[0] : baiduIds[1];
            } else if (adSource == AdSrcType.GDT) {
                return imageOnly ? gdtIds[0] : gdtIds[1];
            } else if (adSource == AdSrcType.TOUTIAO) {
                return imageOnly ? toutiaoIds[0] : toutiaoIds[1];
            }
            return "";
        }
    }
}
