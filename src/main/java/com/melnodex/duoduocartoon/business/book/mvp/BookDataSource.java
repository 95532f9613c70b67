/*
 * Contract the presenter uses to fill a book list page or a book's detail in place, each call
 * returning whether it succeeded.
 */
package com.melnodex.duoduocartoon.business.book.mvp;

import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.data.gson.BookDetailListBean;

public interface BookDataSource {

    boolean loadPage(BaseBean<BookBean> bean);

    boolean loadDetail(BookDetailListBean bean, long rid);
}
