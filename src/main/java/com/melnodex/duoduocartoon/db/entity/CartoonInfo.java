/*
 * Row of the play history table, converted to and from CommonBean. fromBean builds a new row
 * stamped with the current time and with ActionLog's current root, and toBean restores the item
 * fields. HisDataDao reads and writes the ten fields in constructor order.
 */
package com.melnodex.duoduocartoon.db.entity;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.stats.ActionLog;

/**
 * Entity of HisDataDao: one watched item. key is the row id; rid the item's id. hisType 1 is a
 * recorded item, 11 one taken from its parent; rootId is the tab it was played from
 * (ActionLog.ROOT_*).
 */
public class CartoonInfo {
    /**
     * Null until the row is inserted; HisDataDao then sets it to the row id.
     */
    private Long key;
    private int rid;
    private String name;
    private String resType;
    private String cover;
    private String url;
    private String starpic;
    private int hisType;
    private int rootId;
    private long createTime;

    public CartoonInfo(Long key, int rid, String name, String resType, String cover, String url,
                       String starpic, int hisType, int rootId, long createTime) {
        this.key = key;
        this.rid = rid;
        this.name = name;
        this.resType = resType;
        this.cover = cover;
        this.url = url;
        this.starpic = starpic;
        this.hisType = hisType;
        this.rootId = rootId;
        this.createTime = createTime;
    }

    public static CartoonInfo fromBean(CommonBean b, int hisType) {
        // A null key lets the insert assign a new row id.
        return new CartoonInfo(null, b.id, b.name, b.sourceType.getCode(), b.pic, b.cpic, b.starPic,
                hisType, ActionLog.getCartoonRoot(), System.currentTimeMillis());
    }

    /**
     * hisType, rootId and createTime are not carried back into the CommonBean.
     */
    public static CommonBean toBean(CartoonInfo info) {
        CommonBean b = new CommonBean();
        b.id = info.rid;
        b.name = info.name;
        b.sourceType = SourceType.parse(info.resType);
        b.pic = info.cover;
        // cpic is stored in the url column and restored from it.
        b.cpic = info.url;
        b.starPic = info.starpic;
        return b;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    /**
     * Returns rid, not the row key.
     */
    public int getId() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return resType;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getStarpic() {
        return starpic;
    }

    public int getHisType() {
        return hisType;
    }

    public int getRootId() {
        return rootId;
    }

    /**
     * Epoch milliseconds set by fromBean and stored as createTime.
     */
    public long getPlayedTime() {
        return createTime;
    }
}
