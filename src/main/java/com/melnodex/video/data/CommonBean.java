package com.melnodex.video.data;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One item of any list: a cartoon, episode, song, story, book or game. Ids are the server's
 * "id"; parentId is the album the item belongs to.
 */
public class CommonBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String pic;
    public String cpic;
    public String starPic;
    public String url;
    public String localPath;
    public SourceType sourceType = SourceType.Melnodex;
    /** 4 song, 15 painting video, 29 learn-Chinese list. */
    public int type;
    public int parentId;
    public String parentName;
    public String parentPic;
    public String desc;
    public String author;
    public String format;
    public String packageName;
    public String link;
    public String time;
    /** Seconds. */
    public int duration;
    public int playCount;
    public int downloadCount;
    public int fileSize;
    public int version;
    public int requestType;
    public int index;
    public int position;
    public int tracks;
    public int sort;
    /** 1 portrait. */
    public int orientation;
    public int gameType;
    public int gameSubType;
    public int downloadState;
    public boolean isNew;
    public boolean isGame;
    public boolean isHistory;
    public boolean hidden;
    public boolean isEnd;
    public boolean installed;
    public boolean featured;
    public boolean isVip;
    public boolean isDownloaded;
    public transient Object extra;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putSerializable("bean", this);
        return b;
    }

    public static CommonBean fromBundle(Bundle b) {
        return b == null ? null : (CommonBean) b.getSerializable("bean");
    }

    /** A new bean standing for the album itself; null for a null parent. */
    public static CommonBean fromParent(CommonBean p) {
        if (p == null) return null;
        CommonBean b = new CommonBean();
        b.id = p.id;
        b.name = p.name;
        b.pic = p.pic;
        b.cpic = p.cpic;
        b.sourceType = p.sourceType;
        return b;
    }
}
