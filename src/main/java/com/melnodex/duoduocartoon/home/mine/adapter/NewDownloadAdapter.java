/*
 * Binds a mixed list of download rows to RecyclerView views: type-1 items get the in-progress
 * layout and type-2 items get the finished-download layout. A single edit-mode flag is shared by
 * every type-2 row; toggling it rebinds the whole list so delete buttons appear and counts hide.
 * Click listeners are registered per row for the hosting screen to handle.
 */
package com.melnodex.duoduocartoon.home.mine.adapter;

import androidx.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.data.DownloadData;
import com.melnodex.duoduocartoon.data.DownloadItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader;
import com.melnodex.video.utils.DensityUtils;

import java.util.List;

public class NewDownloadAdapter extends BaseMultiItemQuickAdapter<DownloadItem, BaseViewHolder> {
    /**
     * Starts false; read by bindDownloadItem on each bind, so changes show only after a rebind.
     */
    private boolean editMode;

    public NewDownloadAdapter(@Nullable List data) {
        // The superclass starts with no list; rows come only from addData, so null or empty input
        // leaves the adapter empty.
        super(null);
        addItemType(1, R.layout.fragment_cartoon_downloading);
        addItemType(2, R.layout.fragment_mine_item);
        editMode = false;
        if (data != null && data.size() > 0) {
            addData(DownloadItem.fromList(data));
        }
    }

    public boolean toggleEditMode() {
        // Rebinding all rows is needed because visibility is set only inside convert.
        editMode = !editMode;
        notifyDataSetChanged();
        return editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadItem item) {
        // Item types other than 1 or 2 are bound with nothing.
        switch (item.getItemType()) {
            case 1:
                bindDownloadingItem(helper, item);
                break;
            case 2:
                bindDownloadItem(helper, item);
                break;
        }
    }

    private void bindDownloadItem(BaseViewHolder helper, DownloadItem item) {
        // Delete and count are mutually exclusive: editMode true shows delete and hides the count.
        helper.setText(R.id.mine_item_title, item.title)
                .setText(R.id.mine_item_cnt, mContext.getString(R.string.addition_downloaded) + item.count + mContext.getString(R.string.text_set))
                .addOnClickListener(R.id.mine_item)
                .setVisible(R.id.mine_item_delete, editMode)
                .setVisible(R.id.mine_item_cnt, !editMode);
        ImageLoader.getInstance().display(mContext, 1,
                item.imageUrl, (ImageView) helper.getView(R.id.mine_item_img), DensityUtils.dp2px(mContext, 4));
    }

    private void bindDownloadingItem(BaseViewHolder helper, DownloadItem item) {
        helper.addOnClickListener(R.id.cartoon_item);
        // The number shown comes from the shared DownloadData singleton, not from the item; a null
        // list counts as 0, and at 0 the text is not set.
        int count = DownloadData.getInstance().items == null ? 0 : DownloadData.getInstance().items.size();
        if (count > 0) {
            helper.setText(R.id.tv_nums, "" + count);
        }
    }
}
