/*
 * Binds a mixed list of ExpandableItems to three layouts keyed by item type: 0 is a cartoon tile,
 * and 1 and 2 are two header variants. Tiles get top and bottom margins that alternate by adapter
 * position, an optional recommendation tag, a recent-watch marker and title prefix when selected,
 * and a cover image. Headers register the search views and the header image as click targets, then
 * set the title and cover. All clicks reach the adapter's item-child click listener.
 */
package com.melnodex.duoduocartoon.home.cartoon;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.ExpandableItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.duoduocartoon.widget.tag.TagBean;
import com.melnodex.duoduocartoon.widget.tag.TagView;
import com.melnodex.video.DuoVideoLib;

import java.util.ArrayList;
import java.util.List;

public class CartoonAdapter extends BaseMultiItemQuickAdapter<ExpandableItem, BaseViewHolder> {
    public CartoonAdapter(List<ExpandableItem> data) {
        super(data);
        addItemType(0, R.layout.item_home_cartoon);
        addItemType(1, R.layout.fragment_cartoon_header);
        addItemType(2, R.layout.fragment_cartoon_header_n);
    }

    /**
     * Reads a dimension resource in pixels and truncates it to an int.
     */
    private int dimenToPixels(int resId) {
        return (int) mContext.getResources().getDimension(resId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExpandableItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
                int position = helper.getAdapterPosition();
                // Odd positions get only a bottom margin and even positions only a top margin; for
                // example, position 3 gets top 0, and position 4 gets top margin and bottom 0.
                // Both margins are set on every bind because holders are recycled.
                if (position % 2 == 1) {
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = dimenToPixels(R.dimen.cartoon_item_margin_bottom);
                } else {
                    layoutParams.topMargin = dimenToPixels(R.dimen.cartoon_item_margin_bottom);
                    layoutParams.bottomMargin = 0;
                }
                // The tag shows only when the item is checked and DuoVideoLib.isQQ() returns true.
                boolean rec = item.checked && DuoVideoLib.isQQ();
                if (rec) {
                    // Tags are set only when the tag will show; otherwise setGone below hides the
                    // view, leaving its old tags in place.
                    List<TagBean> tagBeans = new ArrayList<>();
                    tagBeans.add(TagBean.REC);
                    TagView tagView = helper.getView(R.id.iv_rec);
                    tagView.setTags(tagBeans);
                }
                helper
                        .addOnClickListener(R.id.cartoon_item)
                        .setVisible(R.id.history_sign_img, item.selected)
                        .setGone(R.id.iv_rec, rec)
                        .setText(
                                R.id.cartoon_item_title,
                                item.selected ? mContext.getString(R.string.tip_recent_watch) + item.name : item.name
                        );
                ImageView imageView = helper.getView(R.id.cartoon_item_img);
                ImageLoader2.getInstance().loadImageWithOptions(imageView, item.cover, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
                break;
            // Types 1 and 2 bind the same view ids in the same way and differ only in the layout
            // registered for them.
            case 1: {
                helper.addOnClickListener(R.id.tv_search)
                        .addOnClickListener(R.id.iv_search)
                        .addOnClickListener(R.id.cartoon_header_img)
                        .setText(R.id.cartoon_header_title, item.name);
                ImageView titleView = helper.getView(R.id.cartoon_header_img);
                ImageLoader2.getInstance().loadImageWithOptions(titleView, item.cover, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
                break;
            }
            case 2: {
                helper.addOnClickListener(R.id.tv_search)
                        .addOnClickListener(R.id.iv_search)
                        .addOnClickListener(R.id.cartoon_header_img)
                        .setText(R.id.cartoon_header_title, item.name);
                ImageView titleView = helper.getView(R.id.cartoon_header_img);
                ImageLoader2.getInstance().loadImageWithOptions(titleView, item.cover, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
                break;
            }
            default:
                break;
        }
    }
}
