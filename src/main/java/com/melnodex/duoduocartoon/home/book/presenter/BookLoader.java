/*
 * Fetches the next page of books into a shared holder and reports success as a boolean.
 */
package com.melnodex.duoduocartoon.home.book.presenter;

import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;

public interface BookLoader {
    boolean fetchPage(BaseBean<BookBean> data);
}
