/*
 * Binds each BookBean to a row of the layout given to the constructor. The name goes into
 * tv_title, and a tap on item_layout is reported as a child click. The picture URL is loaded into
 * iv_cover with the options ImageLoader2.createOptionsWithCorner builds from default_story and 10.
 */
package com.melnodex.duoduocartoon.home.book;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;

import java.util.List;

public class BookAdapter extends BaseQuickAdapter<BookBean, BaseViewHolder> {

    public BookAdapter(int layoutResId, List<BookBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookBean item) {
        // Taps on item_layout go to the fragment's child-click listener.
        helper.setText(R.id.tv_title, item.getName())
                .addOnClickListener(R.id.item_layout);
        // The cast needs iv_cover to be an ImageView in the row layout; any other view type throws
        // ClassCastException while binding.
        ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.iv_cover), item.getPic(), ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
    }
}
