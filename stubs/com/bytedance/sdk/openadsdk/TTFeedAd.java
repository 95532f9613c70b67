// Stand-in for the Toutiao (Pangle) ad SDK's TTFeedAd (SDK not available): no video plays; the ad
// view is a plain text view showing the ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TTFeedAd extends TTNativeAd {
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    private final Context context;

    TTFeedAd(Context context, String slot) {
        super(slot);
        this.context = context;
    }

    public void setVideoAdListener(VideoAdListener listener) {
    }

    public View getAdView() {
        TextView view = new TextView(context);
        view.setText(getTitle() + "\n" + getDescription());
        return view;
    }

    public int getAdViewWidth() {
        return 640;
    }

    public int getAdViewHeight() {
        return 360;
    }
}
