/*
 * Generic page of a list reply; the screens append list, ask for curpage + 1 next and stop
 * load-more when more is 0.
 */
package com.melnodex.duoduocartoon.data.gson;

import java.util.List;

/**
 * A page of a list reply: {"curpage":int, "more":int (0 = last page), "list":[...]}.
 */
public class BaseBean<T> {
    private int curpage;
    /**
     * Nonzero means further pages exist.
     */
    private int more;
    private List<T> list;

    public int getCurpage() {
        return curpage;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
