package com.melnodex.duoduocartoon.adconfig;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;

/**
 * Adapter entry whose layout comes from itemType, SMALL unless set.
 */
public class CartoonItem implements MultiItemEntity {
    public static final int SMALL = 0;
    public static final int BIG = 1;
    public static final int BIG_NORMAL = 2;

    public int position;
    public int id;
    public String name;//漫画名称
    /**
     * Holds the SourceType key, so fromBean and toBean can convert the source both ways.
     */
    public String type;
    public String cover;//漫画封面
    public String url;//漫画链接
    public String album;
    public int sort;
    public int height;
    public String brief;

    public boolean selected = false;
    public boolean checked = false;
    public int itemType = SMALL;//默认值

    /**
     * Copies only id, name, source, cover and url. bean.sourceType must be non-null. Position, album,
     * sort and the flags keep their defaults.
     */
    public static CartoonItem fromBean(CommonBean bean) {
        CartoonItem item = new CartoonItem();
        item.id = bean.id;
        item.name = bean.name;
        item.type = bean.sourceType.getCode();
        item.cover = bean.pic;
        item.url = bean.cpic;
        return item;
    }

    public static CommonBean toBean(CartoonItem item) {
        CommonBean bean = new CommonBean();
        bean.id = item.id;
        bean.name = item.name;
        bean.sourceType = SourceType.parse(item.type);
        bean.pic = item.cover;
        bean.cpic = item.url;
        return bean;
    }

    public String getUrl() {
        // Null and empty both come back as "", so callers never get null.
        return TextUtils.isEmpty(url) ? "" : url;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public CartoonItem(int id, String name, String type, String cover, String url) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.cover = cover;
        this.url = url;
    }

    public CartoonItem() {

    }
}
