/*
 * Plain data holder for three values: an id, the key string sRid and the url string. It has a
 * no-argument constructor, a constructor that sets all three, and a getter and setter for each
 * value.
 */
package com.melnodex.duoduocartoon.model.entity;

/**
 * Entity of CacheDataDao: one cached value (url) under a key (sRid).
 */
public class CacheData {
    /**
     * Boxed Long, so unlike a long it can be null when no id has been set.
     */
    private Long id;
    private String sRid;
    private String url;

    public CacheData() {
    }

    public CacheData(Long id, String sRid, String url) {
        this.id = id;
        this.sRid = sRid;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSRid() {
        return sRid;
    }

    public void setSRid(String sRid) {
        this.sRid = sRid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
