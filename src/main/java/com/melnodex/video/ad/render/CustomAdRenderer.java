/*
 * Image-with-text renderer. getContainer() inflates one view per position id into the host's
 * container and stores a holder under that id. getAdView, getClickViews and bind look up that
 * holder by the item's position id, so they return null, an empty list or nothing until
 * getContainer() has run. bind hides every inflated view except the selected one and fills its
 * image, title and description.
 */
package com.melnodex.video.ad.render;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.core.common.util.CollectionUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.TtAdItem;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.AdSrcType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomAdRenderer extends AdRenderer
{

    private AdViewConfig host2;
    private ImageView logoView;
    private List<PosIdBean> posIds;
    /**
     * Keyed by PosIdBean.getPosid(); lookups use AdItem.getPosId(), so the two must match. For a
     * duplicate position id the later view replaces the earlier one in the map, while both stay in
     * the container.
     */
    private HashMap<String, ImageTextHolder> holders = new HashMap<>();
    /**
     * Indexed by the host's style after clamping to 0..2.
     */
    private int[] backgrounds = {
            R.drawable.ic_ad_custom_bg1,
            R.drawable.ic_ad_custom_bg2,
            R.drawable.ic_ad_custom_bg3,
    };

    public CustomAdRenderer(AdViewConfig host, List<PosIdBean> posIds) {
        super(host);
        host2 = host;
        logoView = host.logoView;
        this.posIds = posIds;
    }

    @Override
    public View getAdView(AdItem adItem) {
        ImageTextHolder holder = findHolder(adItem);
        if (holder == null) {
            return null;
        }
        return holder.root;
    }

    @Override
    public List<View> getClickViews(AdItem adItem) {
        List<View> clickViews = new ArrayList<>();
        ImageTextHolder holder = findHolder(adItem);
        if (holder == null) {
            return clickViews;
        }
        clickViews.add(holder.clickContainer);
        return clickViews;
    }

    @Override
    public ViewGroup getContainer() {
        if (CollectionUtils.isEmpty(posIds)) {
            return null;
        }
        for (PosIdBean posIdBean : posIds) {
            ImageTextHolder holder = new ImageTextHolder();
            // GDT position ids inflate v_ad_native_custom; all other sources inflate
            // v_ad_native_custom_normal.
            int layoutId = posIdBean.getSrcType() == AdSrcType.GDT ? R.layout.v_ad_native_custom : R.layout.v_ad_native_custom_normal;
            View viewRoot = LayoutInflater.from(host2.container.getContext()).inflate(layoutId, null);

            holder.imageView = viewRoot.findViewById(R.id.iv_custom);
            holder.titleView = viewRoot.findViewById(R.id.tv_custom_title);
            holder.descView = viewRoot.findViewById(R.id.tv_custom_des);
            holder.clickContainer = viewRoot.findViewById(R.id.v_gdt_click_container);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Each view fills the container and is aligned to its bottom, so all of them overlap
            // and bind() picks which one is visible.
            host2.container.addView(viewRoot, lp);

            int style = host2.style;
            // Examples: style 5 gives min(2, max(0, 5)) = 2; style -1 gives 0; style 1 stays 1.
            int limitedStyle = Math.min(backgrounds.length - 1, Math.max(0, style));
            // The background is set on the shared container, so it is the same on every pass of
            // the loop.
            host2.container.setBackgroundResource(backgrounds[limitedStyle]);
            // The second background is the only one that switches title and description text to
            // black.
            if (limitedStyle == 1) {
                holder.titleView.setTextColor(MyApplication.AppContext.getResources().getColor(R.color.black));
                holder.descView.setTextColor(MyApplication.AppContext.getResources().getColor(R.color.black));
            }
            holder.root = viewRoot;
            holders.put(posIdBean.getPosid(), holder);
        }
        // Returns null even after filling the container; the caller only needs the side effect.
        return null;
    }

    @Override
    public void bind(AdItem adItem) {
        ImageTextHolder holder = findHolder(adItem);
        if (holder == null) {
            return;
        }

        // All views are hidden first, so only the matching holder's view stays visible.
        for (ImageTextHolder imageTextHolder : holders.values()) {
            imageTextHolder.root.setVisibility(View.GONE);
        }
        holder.root.setVisibility(View.VISIBLE);

        ImageView image = holder.imageView;
        String imageUrl;
        if (adItem instanceof TtAdItem) {
            // TT items take title and description from the SDK ad object; other items use
            // getTitle2 and getDesc2. Both branches load getIconUrl2 without rounded corners.
            TTNativeAd ttFeedAd = ((TtAdItem) adItem).getTtFeedAd();
            imageUrl = adItem.getIconUrl2();
            ImageLoader2.getInstance().loadImageWithOptions(image, imageUrl, ImageLoader2.createOptionsWithCorner(0, 0));
            holder.descView.setText(ttFeedAd.getDescription());
            holder.titleView.setText(ttFeedAd.getTitle());
        } else {
            imageUrl = adItem.getIconUrl2();
            ImageLoader2.getInstance().loadImageWithOptions(image, imageUrl, ImageLoader2.createOptionsWithCorner(0, 0));
            holder.titleView.setText(adItem.getTitle2());
            holder.descView.setText(adItem.getDesc2());
        }
        applyLogo(adItem, logoView);
    }

    @Override
    public boolean isImageOnly() {
        return false;
    }

    private ImageTextHolder findHolder(AdItem adItem) {
        if (holders == null || adItem == null) {
            return null;
        }
        return holders.get(adItem.getPosId());
    }

    class ImageTextHolder
    {
        private View root;
        private ImageView imageView;
        private TextView titleView;
        private TextView descView;
        private ViewGroup clickContainer;
    }
}
