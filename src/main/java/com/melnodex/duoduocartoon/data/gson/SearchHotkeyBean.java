/*
 * Hot search keywords, each shown as a tappable key.
 */
package com.melnodex.duoduocartoon.data.gson;

import java.util.List;

/**
 * The "hotkey" reply: {"list":["keyword", ...]}.
 */
public class SearchHotkeyBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
