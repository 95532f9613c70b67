/*
 * Base class that each ad platform wrapper extends, so AdLoader can read URLs, titles, app-ad
 * status and expiry the same way. Subclasses supply the getters and the show and click hooks. The
 * final reportShow and reportClick methods forward to those hooks.
 */
package com.melnodex.duoduocartoon.ad.item;

import android.view.View;

import base.common.util.time.ExpiryTimer;

/**
 * 广告使用模板模式，定义了一些抽象方法，供各种不同平台ads的适配
 */
public abstract class AdItem {

  private static final String EVENT_CLICK = "click";
  private static final String EVENT_SHOW = "show";

  private String posId;
  private int priority;
  private int price;

  /**
   * Created along with the item, so expiry is measured from construction.
   */
  private ExpiryTimer expiryTimer = null;

  public AdItem() {
    expiryTimer = new ExpiryTimer();
  }

  public String getPosId() {
    return posId;
  }

  public void setPosId(String posId) {
    this.posId = posId;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public abstract String getIconUrl2();

  public String getDesc2() {
    return "";
  }

  public abstract String getImageUrl2();

  public abstract String getTitle2();

  /**
   * Compares a timer taken now, offset by getExpireMinutes, with the one taken at construction; a
   * missing timer counts as expired.
   */
  public boolean isExpired() {
    if (getExpireMinutes() <= 0) {
      return false;
    }
    if (expiryTimer == null) {
      return true;
    }
    return new ExpiryTimer().offset(60, getExpireMinutes()).after(expiryTimer);
  }

  /**
   * 过期时间，单位分钟
   * 返回0或以下则广告永不过期
   */
  protected int getExpireMinutes() {
    return 0;
  }

  /**
   * index is not used; only the view is forwarded.
   */
  public final void reportClick(View view, int index) {
    onAdClick2(view);
  }

  public final void reportShow(View view, int index) {
    onAdExposed(view);
  }

  protected abstract void onAdExposed(View view);

  protected abstract void onAdClick2(View view);

  public abstract String getLogoUrl();

  public abstract String getSource();

  public abstract boolean isAppAd();
}
