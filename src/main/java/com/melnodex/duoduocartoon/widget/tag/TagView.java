package com.melnodex.duoduocartoon.widget.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Small labels over a card, e.g. the recommended mark: the texts of the tags on the first tag's
 * colour.
 */
public class TagView extends TextView {
    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setPadding(4, 2, 4, 2);
    }

    public void setTags(List<TagBean> tags) {
        StringBuilder sb = new StringBuilder();
        for (TagBean tag : tags) {
            sb.append(sb.length() > 0 ? " " : "").append(tag.text);
        }
        setText(sb);
        if (!tags.isEmpty()) {
            setBackgroundColor(tags.get(0).color);
        }
    }
}
