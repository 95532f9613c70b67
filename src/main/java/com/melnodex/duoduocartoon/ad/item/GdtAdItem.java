/*
 * Wraps a GDT native unified ad as an AdItem with EXPIRE_MINUTES of 30, taking URLs, title and
 * app-ad status from the SDK object. The show and click hooks are empty, so reportShow and
 * reportClick do nothing. Callers reach the SDK object through getGdtAd.
 */
package com.melnodex.duoduocartoon.ad.item;

import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtAdItem extends AdItem {

  private static final int EXPIRE_MINUTES = 30;

  private NativeUnifiedADData gdtAd;

  public GdtAdItem(NativeUnifiedADData nativeUnifiedADData) {
    this.gdtAd = nativeUnifiedADData;
  }

  @Override
  public String getIconUrl2() {
    return gdtAd.getIconUrl();
  }

  @Override
  public String getImageUrl2() {
    return gdtAd.getImgUrl();
  }

  @Override
  public String getTitle2() {
    return gdtAd.getTitle();
  }

  @Override
  public boolean isAppAd() {
    return gdtAd.isAppAd();
  }

  public NativeUnifiedADData getGdtAd() {
    return gdtAd;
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
    return "gdt";
  }

  @Override
  protected void onAdExposed(View view) {

  }

  @Override
  protected void onAdClick2(View view) {

  }
}
