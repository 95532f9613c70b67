/*
 * Page list of one book; each entry holds the picture of one page, in the order the pager shows
 * them.
 */
package com.melnodex.duoduocartoon.data.gson;

import java.util.List;

/**
 * The pages of one book ("bookdetail"): {"list":[{"pic":str}]}.
 */
public class BookDetailListBean {
    private List<BookDetailBean> list;

    public List<BookDetailBean> getList() {
        return list;
    }

    public void setList(List<BookDetailBean> list) {
        this.list = list;
    }

    /**
     * One page, which holds only its picture.
     */
    public static class BookDetailBean {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
