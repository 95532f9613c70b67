/*
 * Performs blocking GET requests against ApiConstants.BASE_URL and parses the JSON with the shared
 * Gson into the caller's beans. loadPage appends one page of recommendations and advances the page
 * cursor. loadDetail replaces the detail list. Both return false on a null response or on any
 * exception.
 */
package com.melnodex.duoduocartoon.business.book.mvp;

import com.melnodex.duoduocartoon.adconfig.GsonHolder;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.data.gson.BookDetailListBean;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BookRemoteDataSource implements BookDataSource {

    @Override
    public boolean loadPage(BaseBean<BookBean> bean) {
        HashMap<String, String> param = new HashMap<>();
        param.put("act", "bookrec");
        // Number of items requested per page.
        param.put("ps", "30");
        param.put("pg", bean.getCurpage() + "");
        param.put("platform", "ar");
        try {
            String response = new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL).setParams(param).executeForString();
            if (response != null) {
                Type type = new TypeToken<BaseBean<BookBean>>() {
                }.getType();
                BaseBean<BookBean> responseBean = GsonHolder.getGson().fromJson(response, type);
                // Moves the cursor past the returned page. For example, if the server answers with
                // curpage 1, the next call requests pg=2.
                bean.setCurpage(responseBean.getCurpage() + 1);
                // Appends rather than replaces, so successive calls build up all loaded pages in
                // the caller's list.
                bean.getList().addAll(responseBean.getList());
                bean.setMore(responseBean.getMore());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean loadDetail(BookDetailListBean bean, long rid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("act", "bookdetail");
        param.put("rid", rid + "");
        param.put("platform", "ar");
        try {
            String response = new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL).setParams(param).executeForString();
            if (response != null) {
                BookDetailListBean responseBean = GsonHolder.getGson().fromJson(response, BookDetailListBean.class);
                // Replaces the whole list; a failed call leaves the previous list untouched.
                bean.setList(responseBean.getList());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
