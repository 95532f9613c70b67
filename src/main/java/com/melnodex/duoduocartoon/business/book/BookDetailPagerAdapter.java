/*
 * Feeds a ViewPager with one image page per BookDetailBean, loading each picture through
 * ImageLoader2 and passing any page tap to a single OnPageClickListener. The list comes in through
 * setBookList, which calls notifyDataSetChanged. Because getItemPosition reports every page as
 * gone, the pager then rebuilds all pages from the new list.
 */
package com.melnodex.duoduocartoon.business.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.data.gson.BookDetailListBean.BookDetailBean;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class BookDetailPagerAdapter extends PagerAdapter {

    private Context context;
    private OnPageClickListener listener;
    private List<BookDetailBean> bookList;

    public BookDetailPagerAdapter(Context context, OnPageClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Creates an empty list on first use, so getCount and instantiateItem still work before
     * setBookList is called or after it is given null.
     */
    public List<BookDetailBean> getBookList() {
        if (bookList == null) {
            bookList = new ArrayList<>();
        }
        return bookList;
    }

    /**
     * Keeps the caller's list reference as given. Later edits by the caller reach the pager only
     * after another notifyDataSetChanged.
     */
    public void setBookList(List<BookDetailBean> bookList) {
        this.bookList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the ImageView that instantiateItem returned, hence the cast.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return getBookList().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key is its own view, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent, so the root of the layout must itself be an ImageView or
        // this cast fails. The container adds the view just below.
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_book_detail, null);
        ImageLoader2.getInstance().loadImageWithOptions(view, getBookList().get(position).getPic(), ImageLoader2.createOptionsWithCorner(0, 0));
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes every existing page be destroyed and created again on each data change, which also
        // reloads every image.
        return POSITION_NONE;
    }

    public interface OnPageClickListener {
        void onClick();
    }
}
