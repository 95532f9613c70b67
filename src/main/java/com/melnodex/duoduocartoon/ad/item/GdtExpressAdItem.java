/*
 * Wraps a GDT express ad view as an AdItem. Its image and icon URLs are empty, which
 * AdLoader.isValidItem accepts only for this type. It keeps the default expiry of 0 minutes, so it
 * never expires by time. The title comes from the view's bound data, or is empty when there is no
 * view.
 */
package com.melnodex.duoduocartoon.ad.item;

import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtExpressAdItem extends AdItem {

  private NativeExpressADView expressView;

  public GdtExpressAdItem(NativeExpressADView expressView) {
    this.expressView = expressView;
  }

  @Override
  public String getTitle2() {
    return expressView == null ? "" : expressView.getBoundData().getTitle();
  }

  public NativeExpressADView getExpressView() {
    return expressView;
  }

  @Override
  public String getIconUrl2() {
    return "";
  }

  @Override
  public String getImageUrl2() {
    return "";
  }

  @Override
  public String getLogoUrl() {
    return null;
  }

  @Override
  public String getSource() {
    return "gdt";
  }

  @Override
  public boolean isAppAd() {
    return false;
  }

  @Override
  protected void onAdExposed(View view) {

  }

  @Override
  protected void onAdClick2(View view) {

  }
}
