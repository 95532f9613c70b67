/*
 * Binds each CartoonItem to a row of the layout given to the constructor. Its public name field
 * fills star_item_title, and a tap on star_item is reported as a child click. The cover URL is
 * loaded into star_item_img with the rounded-corner options built from default_story and 10.
 */
package com.melnodex.duoduocartoon.home.star;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.CartoonItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;

import java.util.List;

public class StarAdapter extends BaseQuickAdapter<CartoonItem, BaseViewHolder> {

    public StarAdapter(int layoutResId, List<CartoonItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CartoonItem item) {
        // Taps on star_item go to the fragment's child-click listener.
        helper.setText(R.id.star_item_title, item.name)
                .addOnClickListener(R.id.star_item);
        // The cast needs star_item_img to be an ImageView in the row layout, or binding throws
        // ClassCastException.
        ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.star_item_img), item.cover, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
    }
}
