/*
 * Fetches one page of 30 books with a GET request and merges it into the caller's holder. A
 * non-null response is parsed from JSON into BaseBean<BookBean>. The holder's page number is then
 * advanced, the items are appended and the more flag is copied. The method returns false when the
 * response is null or when any exception is thrown.
 */
package com.melnodex.duoduocartoon.home.book.presenter;

import com.melnodex.duoduocartoon.adconfig.GsonHolder;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class NetBookLoader implements BookLoader{
    @Override
    public boolean fetchPage(BaseBean<BookBean> data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", "booklist");
        params.put("ps", "30");
        // The page to request comes from the holder, which the previous successful call advanced.
        params.put("pg", data.getCurpage() + "");
        params.put("platform", "ar");
        try {
            String response = new DefaultRequestFactory().newGetRequest()
                    .setUrl(ApiConstants.BASE_URL)
                    .setParams(params)
                    .executeForString();
            if (response != null) {
                BaseBean<BookBean> result = GsonHolder.getGson().fromJson(response, new TypeToken<BaseBean<BookBean>>() {
                }.getType());
                int curpage = result.getCurpage();
                // The next page is the server's page plus one; for example, a response for page 2
                // sets curpage to 3 for the next call.
                data.setCurpage(curpage + 1);
                // Appended rather than replaced, so the list grows with each page.
                data.getList().addAll(result.getList());
                data.setMore(result.getMore());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
