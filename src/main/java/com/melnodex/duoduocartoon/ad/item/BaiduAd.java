/*
 * Wraps a Baidu NativeResponse as an AdItem. It overrides isExpired: an item expires once its show
 * budget is used up or the SDK reports the ad unavailable. Each exposure spends one show.
 */
package com.melnodex.duoduocartoon.ad.item;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.melnodex.duoduocartoon.MyApplication;

public class BaiduAd extends AdItem {

  private static final int EXPIRE_MINUTES = 30;
  /**
   * Held as Object and cast to NativeResponse on each use.
   */
  private Object response;
  //百度广告不按时间过期，这里限制显示次数，默认1百万次
  private int remainingShows = 1000000;

  public BaiduAd(NativeResponse nativeResponse) {
    response = nativeResponse;
  }

  /**
   * Example: maxShows 2 makes the ad expire after two exposures, after which AdLoader drops it; 0
   * or less keeps the default.
   */
  public BaiduAd(NativeResponse nativeResponse, int maxShows) {
    response = nativeResponse;
    if (maxShows > 0) {
      remainingShows = maxShows;
    }
  }

  @Override
  public String getDesc2() {
    return ((NativeResponse) response).getDesc();
  }

  /**
   * 小图标
   */
  @Override
  public String getIconUrl2() {
    return ((NativeResponse) response).getIconUrl();
  }

  @Override
  public String getImageUrl2() {
    return ((NativeResponse) response).getImageUrl();
  }

  @Override
  public String getLogoUrl() {
    return ((NativeResponse) response).getBaiduLogoUrl();
  }

  @Override
  public String getTitle2() {
    return ((NativeResponse) response).getTitle();
  }

  @Override
  public boolean isExpired() {
    return remainingShows <= 0 || !((NativeResponse) response).isAdAvailable(MyApplication.AppContext);
  }

  @Override
  public void onAdClick2(View view) {
    ((NativeResponse) response).handleClick(view, true);
  }

  @Override
  public void onAdExposed(View view) {
    // Spent before the view is registered, so each call costs a show whether or not the SDK
    // exposure callback fires; the listener callbacks do nothing.
    remainingShows--;
    ((NativeResponse) response).registerViewForInteraction(view,
        new NativeResponse.AdInteractionListener() {
          @Override
          public void onADExposed() {

          }

          @Override
          public void onADExposureFailed(int i) {

          }

          @Override
          public void onADStatusChanged() {

          }

          @Override
          public void onAdClick() {

          }

          @Override
          public void onAdUnionClick() {

          }
        });
  }

  @Override
  protected int getExpireMinutes() {
    return EXPIRE_MINUTES;
  }

  @Override
  public String getSource() {
    return "baidu";
  }

  @Override
  public boolean isAppAd() {
    return false;
  }
}
