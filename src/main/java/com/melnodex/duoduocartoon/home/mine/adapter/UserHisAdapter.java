/*
 * Binds history entries to rows of the shared user item layout, showing the entry's name and the
 * picture of its underlying CommonBean. The count text is hidden and the row root forwards taps to
 * the item child click listener.
 */
package com.melnodex.duoduocartoon.home.mine.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.HistoryItem;

public class UserHisAdapter extends BaseQuickAdapter<HistoryItem, BaseViewHolder> {

    public UserHisAdapter(Context context) {
        // Starts with no data; rows are added later through the adapter's data methods.
        super(R.layout.recycler_user_item, null);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, HistoryItem item) {
        // The title comes from the history item, but the picture comes from its bean, so the bean
        // must not be null.
        CommonBean bean = item.getBean();
        viewHolder.addOnClickListener(R.id.mine_item);
        viewHolder.setText(R.id.mine_item_title, item.getName())
                .setGone(R.id.mine_item_cnt, false);
        ImageView imageView = viewHolder.getView(R.id.mine_item_img);
        // Uses the loader's default options rather than the rounded-corner options of the other
        // rows.
        ImageLoader2.getInstance().loadImageDefault(imageView, bean.pic);
    }
}
