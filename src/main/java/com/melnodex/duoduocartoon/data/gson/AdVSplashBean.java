/*
 * Holds the settings for a video splash ad and decides whether it may be shown. The settings cover
 * ids, source type, button and buffer options, insert intervals and a daily cap, and the field
 * initializers supply defaults for the no-arg constructor. isVSplashEnableN is the gate: it checks
 * a stored play count, the global ad switches and the daily cap. The daily cap is kept in SpHelper
 * as a "date,count" string under SP_DAY_TIMES. addDayTimes writes that string and isDayLimitEnable
 * reads it, so a caller is expected to call addDayTimes each time the ad is actually shown.
 */
package com.melnodex.duoduocartoon.data.gson;

import android.text.TextUtils;

import base.core.common.prefs.SpHelper;
import lib.base.ad.core.config.AdConfig;

import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.video.data.AdSrcType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdVSplashBean {
  /**
   * SpHelper key whose value has the form "yyyy-MM-dd,count" and holds how many times the ad was
   * counted on that date.
   */
  public static final String SP_DAY_TIMES = "sp_vsp_day_times";
  private static final String DEFAULT_APP_ID = "YOUR_APP_ID";
  private static final String DEFAULT_POS_ID = "YOUR_POS_ID";

  private int enable = 0;
  private String appid = DEFAULT_APP_ID;
  private String posid = DEFAULT_POS_ID;
  private int srctype = 2;    //广告来源
  private int btntype = 0;        //按钮类型
  private int bufsize = 0;       //buffer大小
  private int showtimes = 1;      //展示次数
  private List<Integer> idblist;
  private List<Integer> idwlist;
  private int showsrc = 7;
  private int shortdur = 3;    //短视频插入间隔时长
  private int logndur = 5;    //长视频插入间隔时长

  private int playvideo = 0;   //是否播放视频广告
  private int timeskip = 0;
  private int skipad = 100;   //视频播放次数达到该值后才展示
  /**
   * Stored in milliseconds, but getDur returns whole seconds.
   */
  private int dur = 3000; //单位毫秒
  private List<PosIdBean> ext;
  /**
   * Zero or negative means no daily cap, and both isDayLimitEnable and addDayTimes return early in
   * that case.
   */
  private int dayLimit = 0;

  private int width;
  private int height;
  private int interval;

  /**
   * Fields not passed here (playvideo, timeskip, skipad, dur, ext, dayLimit, width, height,
   * interval) keep their initializer values or 0.
   */
  public AdVSplashBean(int enable, String appid, String posid, int srctype, int btntype, int bufsize, int showtimes, List<Integer> idblist,
                       List<Integer> idwlist, int showsrc, int shortdur, int logndur) {
    this.enable = enable;
    this.appid = appid;
    this.posid = posid;
    this.srctype = srctype;
    this.btntype = btntype;
    this.bufsize = bufsize;
    this.showtimes = showtimes;
    this.idblist = idblist;
    this.idwlist = idwlist;
    this.showsrc = showsrc;
    this.shortdur = shortdur;
    this.logndur = logndur;
  }

  public AdVSplashBean() {
  }

  public String getAppId() {
    return appid;
  }

  public String getPosId() {
    return posid;
  }

  public AdSrcType getSrc() {
    return AdSrcType.fromCode(srctype);
  }

  public int getSrctype() {
    return srctype;
  }

  public int getBtnType() {
    return btntype;
  }

  public int getBufferSize() {
    return bufsize;
  }

  public List<Integer> getIdwlist() {
    return idwlist;
  }

  public List<Integer> getIdblist() {
    return idblist;
  }

  public int getShowTimes() {
    return showtimes;
  }

  /**
   * Always returns false whatever the fields hold; isVSplashEnableN carries the real check.
   */
  @Deprecated
  public boolean isVSplashEnable() {
    return false;
  }

  /**
   * Returns false while the stored play count under "key_video_play_times" is below skipad: with
   * the default 100, a count of 99 gives false and 100 goes on to the other checks. It then needs
   * AppConfig.AD_ENABLE, enable == 1, AdConfig.isAdEnabled() and an unreached daily cap to all
   * hold.
   */
  public boolean isVSplashEnableN() {
    int vstimes = SpHelper.getInt("key_video_play_times", 0);
    if (vstimes < skipad) {
      return false;
    }
    return AppConfig.AD_ENABLE && this.enable == 1 && AdConfig.isAdEnabled() && isDayLimitEnable();
  }

  public int getEnable() {
    return enable;
  }

  public void setEnable(int enable) {
    this.enable = enable;
  }

  public void setShowtimes(int showtimes) {
    this.showtimes = showtimes;
  }

  public void setBufsize(int bufsize) {
    this.bufsize = bufsize;
  }

  public void setBtntype(int btntype) {
    this.btntype = btntype;
  }

  public void setSrctype(int srctype) {
    this.srctype = srctype;
  }

  public void setPosid(String posid) {
    this.posid = posid;
  }

  public void setIdwlist(List<Integer> idwlist) {
    this.idwlist = idwlist;
  }

  public void setIdblist(List<Integer> idblist) {
    this.idblist = idblist;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public int getShowsrc() {
    return showsrc;
  }

  public void setShowsrc(int showsrc) {
    this.showsrc = showsrc;
  }

  public void setShortdur(int shortdur) {
    this.shortdur = shortdur;
  }

  public void setLogndur(int logndur) {
    this.logndur = logndur;
  }

  public int getShortAdDuration() {
    return shortdur;
  }

  public int getLongAdDuration() {
    return logndur;
  }

  public int getPlayvideo() {
    return playvideo;
  }

  public void setPlayvideo(int playvideo) {
    this.playvideo = playvideo;
  }

  /**
   * Any positive value means true; zero or negative means false.
   */
  public boolean canPlayVideo() {
    return playvideo > 0;
  }

  public int getSkipad() {
    return skipad;
  }

  public void setSkipad(int skipad) {
    this.skipad = skipad;
  }

  public int getShortdur() {
    return shortdur;
  }

  public int getLogndur() {
    return logndur;
  }

  public int getTimeskip() {
    return timeskip;
  }

  public void setTimeskip(int timeskip) {
    this.timeskip = timeskip;
  }

  public String getAppid() {
    return appid;
  }

  public String getPosid() {
    return posid;
  }

  public int getBtntype() {
    return btntype;
  }

  public int getBufsize() {
    return bufsize;
  }

  public int getShowtimes() {
    return showtimes;
  }

  /**
   * Integer division truncates, so 3000 gives 3 and 2500 gives 2.
   */
  public int getDur() {
    return dur / 1000;
  }

  public void setDur(int dur) {
    this.dur = dur;
  }

  public List<PosIdBean> getExt() {
    return ext;
  }

  public void setExt(List<PosIdBean> ext) {
    this.ext = ext;
  }

  public int getDayLimit() {
    return dayLimit;
  }

  public void setDayLimit(int dayLimit) {
    this.dayLimit = dayLimit;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  /**
   * Returns true when there is no cap, nothing is stored, or the stored value has no comma. A
   * non-numeric count after the comma makes Integer.parseInt throw out of this method, because
   * nothing here catches it.
   */
  public boolean isDayLimitEnable() {
    if (dayLimit <= 0) {
      return true;
    }
    String times = SpHelper.getString(SP_DAY_TIMES);
    if (TextUtils.isEmpty(times)) {
      return true;
    }
    String[] arr = times.split(",");
    if (arr.length < 2) {
      return true;
    }
    String timer = arr[0];
    int count = Integer.parseInt(arr[1]);
    // Uses the same pattern and the default time zone as addDayTimes, so the plain string compare
    // with the stored date lines up.
    String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    // Another day always allows. On the same day, dayLimit 3 with stored count 2 gives true; count
    // 3 gives false.
    return !TextUtils.equals(timer, currentDate) || count < dayLimit;
  }

  /**
   * Counts one more showing for today. An entry from another date, a missing entry or a malformed
   * entry restarts the count at 1, while the same date adds one, so "D,2" becomes "D,3". A parse
   * failure is caught and printed, and the stored value is left unchanged.
   */
  public void addDayTimes() {
    if (dayLimit <= 0) {
      return;
    }
    String count = SpHelper.getString(SP_DAY_TIMES);
    try {
      String timer = "";
      int times = 0;
      if (!TextUtils.isEmpty(count)) {
        String[] arr = count.split(",");
        if (arr.length >= 2) {
          timer = arr[0];
          times = Integer.parseInt(arr[1]);
        }
      }
      String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
      // timer stays "" when nothing usable is stored, so it never equals the date and the first
      // write is count 1.
      if (!TextUtils.equals(timer, currentDate)) {
        times = 1;
      } else {
        times++;
      }
      SpHelper.putString(SP_DAY_TIMES, currentDate + "," + times);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
