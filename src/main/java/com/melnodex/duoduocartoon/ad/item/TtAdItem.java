/*
 * Wraps a ByteDance feed ad as an AdItem with EXPIRE_MINUTES of 30, reading title and image URLs
 * from the SDK object.
 */
package com.melnodex.duoduocartoon.ad.item;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

public class TtAdItem extends AdItem {

  private static final int EXPIRE_MINUTES = 30;
  private TTFeedAd ttFeedAd;

  public TtAdItem(TTFeedAd ttFeedAd) {
    this.ttFeedAd = ttFeedAd;
  }

  @Override
  public String getIconUrl2() {
    // Null when the ad has no valid icon; if there is no image URL either, AdLoader rejects the
    // item.
    TTImage image = ttFeedAd.getIcon();
    if (image != null && image.isValid()) {
      return image.getImageUrl();
    }
    return null;
  }

  @Override
  public String getImageUrl2() {
    // Only the first image in the list is used, and only when the SDK marks it valid.
    String iconUrl = null;
    if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
      TTImage image = ttFeedAd.getImageList().get(0);
      if (image != null && image.isValid()) {
        iconUrl = image.getImageUrl();
      }
    }
    return iconUrl;
  }

  @Override
  public String getTitle2() {
    return ttFeedAd.getTitle();
  }

  @Override
  public boolean isAppAd() {
    // Interaction type 4 counts as an app ad, which AdLoader drops when allowAppAds is false.
    return ttFeedAd.getInteractionType() == 4;
  }

  public TTFeedAd getTtFeedAd() {
    return ttFeedAd;
  }

  @Override
  public String getLogoUrl() {
    return null;
  }

  @Override
  protected int getExpireMinutes() {
    return EXPIRE_MINUTES;
  }

  @Override
  public String getSource() {
    return "tt";
  }

  /**
   * Empty, so reportShow and reportClick have no effect for this type.
   */
  @Override
  protected void onAdExposed(View view) {

  }

  @Override
  protected void onAdClick2(View view) {

  }
}
