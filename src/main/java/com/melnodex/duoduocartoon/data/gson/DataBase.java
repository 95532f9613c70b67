/*
 * List item model for a multi-type adapter, where w chooses the view type among SMALL, BIG and
 * BIG_NORMAL. The two static methods convert to and from CommonBean. Only id, name, pic, cpic and
 * the source type carry across, with restype held as the type's code string.
 */
package com.melnodex.duoduocartoon.data.gson;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.SourceType;
import com.google.gson.annotations.SerializedName;

public class DataBase implements MultiItemEntity {
  public int cid;
  public int id;
  public String name;
  public String restype;
  public String brief;
  /**
   * Gson fills this field from the JSON key "starpic".
   */
  @SerializedName("starpic")
  public String pic;
  public String cpic;
  public int h;

  public boolean isHistory = false;//是否历史记录item
  public boolean isRec = false;//是否推荐item

  public static final int SMALL = 0;
  public static final int BIG = 1;
  public static final int BIG_NORMAL = 2;
  public int w = 0;

  public DataBase() {
  }

  /**
   * cpic is set to the same value as pic; the starpic argument is not stored.
   */
  public DataBase(int id, String name, String restype, String pic, String starpic) {
    this.id = id;
    this.name = name;
    this.restype = restype;
    this.pic = pic;
    cpic = pic;
  }

  public static DataBase frCommonBean(CommonBean bean) {
    DataBase o = new DataBase();
    o.id = bean.id;
    o.name = bean.name;
    // bean.sourceType must not be null.
    o.restype = bean.sourceType.getCode();
    o.pic = bean.pic;
    o.cpic = bean.cpic;
    return o;
  }

  /**
   * restype is turned back into a SourceType by SourceType.parse; cid, h, brief, w and the two
   * flags are not carried over.
   */
  public static CommonBean toCommonBean(DataBase bean) {
    CommonBean o = new CommonBean();
    o.id = bean.id;
    o.name = bean.name;
    o.sourceType = SourceType.parse(bean.restype);
    o.pic = bean.pic;
    o.cpic = bean.cpic;
    return o;
  }

  @Override
  public int getItemType() {
    return w;
  }

  public String getCpic() {
    // A null or empty cpic is returned as "", so callers never get null.
    return TextUtils.isEmpty(cpic) ? "" : cpic;
  }

}
