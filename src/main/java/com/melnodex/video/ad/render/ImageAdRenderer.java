/*
 * Image-only renderer. getContainer() inflates one view per position id into the host's container
 * and keeps a holder with its image view under that id. getAdView, getClickViews and bind find the
 * holder by the item's position id, so they give null, an empty list or nothing before
 * getContainer() has run. bind shows only the matching view, loads the ad image and applies the
 * source logo.
 */
package com.melnodex.video.ad.render;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lib.core.common.util.CollectionUtils;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.BaiduAd;
import com.melnodex.duoduocartoon.ad.item.TtAdItem;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.AdSrcType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageAdRenderer extends AdRenderer
{

    private AdViewConfig host3;
    private ImageView logoView;
    private List<PosIdBean> posIds;
    /**
     * Keyed by PosIdBean.getPosid() and looked up by AdItem.getPosId(); a duplicate id keeps only
     * the later holder in the map.
     */
    private HashMap<String, ImageHolder> holders = new HashMap<>();

    public ImageAdRenderer(AdViewConfig host, List<PosIdBean> posIds) {
        super(host);
        host3 = host;
        logoView = host.logoView;
        this.posIds = posIds;
    }

    @Override
    public View getAdView(AdItem adItem) {
        ImageHolder imageHolder = findHolder(adItem);
        if (imageHolder == null) {
            return null;
        }
        return imageHolder.root;
    }

    @Override
    public List<View> getClickViews(AdItem adItem) {
        List<View> clickViews = new ArrayList<>();
        ImageHolder holder = findHolder(adItem);
        if (holder == null) {
            return clickViews;
        }
        // Only the image view is clickable; when no holder matches, an empty list is returned.
        clickViews.add(holder.imageView);
        return clickViews;
    }

    @Override
    public ViewGroup getContainer() {
        if (CollectionUtils.isEmpty(posIds)) {
            return null;
        }
        for (PosIdBean posIdBean : posIds) {
            ImageHolder holder = new ImageHolder();
            // GDT position ids inflate v_ad_native_img; all other sources inflate
            // v_ad_native_img_normal.
            int layoutId = posIdBean.getSrcType() == AdSrcType.GDT ? R.layout.v_ad_native_img : R.layout.v_ad_native_img_normal;
            View v = LayoutInflater.from(host3.container.getContext()).inflate(layoutId, null);

            holder.imageView = v.findViewById(R.id.iv_custom);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The views overlap at the bottom of the container; visibility set in bind() decides
            // which one shows.
            host3.container.addView(v, lp);

            holder.root = v;
            holders.put(posIdBean.getPosid(), holder);
        }
        return null;
    }

    @Override
    public void bind(AdItem adItem) {
        ImageHolder holder = findHolder(adItem);
        if (holder == null) {
            return;
        }

        // Every view is hidden before the matching one is shown, so at most one ad is visible.
        for (ImageHolder imageHolder : holders.values()) {
            imageHolder.root.setVisibility(View.GONE);
        }
        holder.root.setVisibility(View.VISIBLE);

        ImageView image = holder.imageView;
        String imageUrl;
        if (adItem instanceof TtAdItem) {
            ((TtAdItem) adItem).getTtFeedAd();
            imageUrl = adItem.getImageUrl2();
            ImageLoader2.getInstance().loadImageWithOptions(image, imageUrl, ImageLoader2.createOptionsWithCorner(0, 0));
        } else {
            // BaiduAd items load their icon URL; TT items and all other sources load getImageUrl2,
            // each without rounded corners.
            if (adItem instanceof BaiduAd) {
                imageUrl = adItem.getIconUrl2();
            } else {
                imageUrl = adItem.getImageUrl2();
            }
            ImageLoader2.getInstance().loadImageWithOptions(image, imageUrl, ImageLoader2.createOptionsWithCorner(0, 0));
        }
        applyLogo(adItem, logoView);
    }

    @Override
    public boolean isImageOnly() {
        // Returning true makes NativeAdLoader resolve the image-only layout ids, index 0 in
        // AdLayout.
        return true;
    }

    private ImageHolder findHolder(AdItem adItem) {
        if (holders == null || adItem == null) {
            return null;
        }
        return holders.get(adItem.getPosId());
    }

    class ImageHolder
    {
        private View root;
        private ImageView imageView;
    }
}
