/*
 * Id, name and picture of one picture book; it is Serializable so that it can travel as an intent
 * extra.
 */
package com.melnodex.duoduocartoon.data.gson;

import com.melnodex.video.data.CommonBean;

import java.io.Serializable;

/**
 * One picture book of the "booklist"/"bookrec" replies: {"id":int, "name":str, "pic":str}.
 */
public class BookBean implements Serializable {
    private int id;
    private String name;
    private String pic;

    public BookBean() {
    }

    /**
     * Copies id, name and pic from a CommonBean; no other fields carry over.
     */
    public BookBean(CommonBean bean) {
        id = bean.id;
        name = bean.name;
        pic = bean.pic;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
