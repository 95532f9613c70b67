package com.melnodex.duoduocartoon.widget.tag;

/**
 * One label a TagView shows: its text and background colour.
 */
public class TagBean {
    public static final TagBean REC = new TagBean("推荐", 0xffe53935);

    public final String text;
    public final int color;

    public TagBean(String text, int color) {
        this.text = text;
        this.color = color;
    }
}
