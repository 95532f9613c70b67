/*
 * Base renderer for feed ads: getAdView, getClickViews and getContainer return null, and bind does
 * nothing, until a subclass overrides them. isImageOnly defaults to true, which makes
 * NativeAdLoader pick image-only layout ids. applyLogo is the shared helper that subclasses call
 * at the end of bind to style the host's logo view for the ad's source.
 */
package com.melnodex.video.ad.render;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.BaiduAd;
import com.melnodex.duoduocartoon.ad.item.GdtAdItem;
import com.melnodex.duoduocartoon.ad.item.TtAdItem;

import java.util.List;

public class AdRenderer
{
    protected AdViewConfig host;

    public AdRenderer(AdViewConfig host) {
        this.host = host;
    }

    public void bind(AdItem adItem) {
    }

    public View getAdView(AdItem adItem) {
        return null;
    }

    public List<View> getClickViews(AdItem adItem) {
        return null;
    }

    public ViewGroup getContainer() {
        return null;
    }

    /**
     * A null logo view is ignored. The layout params are changed in place and must already exist.
     * Item types other than the three handled here leave the logo visible and unchanged.
     */
    protected void applyLogo(AdItem adItem, ImageView logoView) {
        if (logoView == null) {
            return;
        }
        logoView.setVisibility(View.VISIBLE);
        if (adItem instanceof BaiduAd) {
            logoView.setImageResource(R.drawable.ic_logo_baidu);
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            layoutParams.width = (int) MyApplication.AppContext.getResources().getDimension(R.dimen.baidu_logo_width);
            layoutParams.height = (int) MyApplication.AppContext.getResources().getDimension(R.dimen.baidu_logo_height);
        } else if (adItem instanceof GdtAdItem) {
            // GDT items hide the logo entirely.
            logoView.setVisibility(View.GONE);
        } else if (adItem instanceof TtAdItem) {
            logoView.setImageBitmap(((TtAdItem) adItem).getTtFeedAd().getAdLogo());
            ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
            layoutParams.width = (int) MyApplication.AppContext.getResources().getDimension(R.dimen.tt_logo_width);
            // The TT logo takes its width from tt_logo_width but its height from
            // baidu_logo_height.
            layoutParams.height = (int) MyApplication.AppContext.getResources().getDimension(R.dimen.baidu_logo_height);
        }
    }

    public boolean isImageOnly() {
        return true;
    }
}
