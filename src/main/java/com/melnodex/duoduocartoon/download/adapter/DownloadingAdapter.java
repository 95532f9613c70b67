/*
 * Lists items being downloaded, built from CommonBean data through DownloadItem.fromBeans. convert
 * binds the title, cover and progress text, and a delete button shown only in edit mode.
 * toggleEditMode flips the mode and rebinds every row. A notify carrying PAYLOAD_PROGRESS makes
 * onBindViewHolder refresh only the progress text, so the cover is not loaded again.
 */
package com.melnodex.duoduocartoon.download.adapter;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;

import java.util.List;

public class DownloadingAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {
    private boolean editMode;

    public static final int PAYLOAD_PROGRESS = 101;

    public DownloadingAdapter(@LayoutRes int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, DownloadItem.fromBeans(data));
    }

    private void updateProgress(BaseViewHolder helper, DownloadItem data) {
        // The value is shown as a percent only from 1 to 100. For example, 45 shows "45%", while 0
        // or 120 hides the text.
        if (data.getVersion() > 0 && data.getVersion() <= 100) {
            helper.setVisible(R.id.tv_prog, true).setText(R.id.tv_prog, data.getVersion() + "%");
        } else {
            helper.setVisible(R.id.tv_prog, false);
        }
    }

    public boolean toggleEditMode() {
        editMode = !editMode;
        // Every row must rebind, because convert sets the delete button's visibility from
        // editMode.
        notifyDataSetChanged();
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadItem data) {
        helper.setText(R.id.mine_item_title, data.name).addOnClickListener(R.id.mine_item).addOnClickListener(R.id.mine_item_delete).setVisible(R.id.mine_item_delete, editMode);
        updateProgress(helper, data);
        ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.mine_item_img), data.cover, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload the row takes the full bind path.
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            // Payloads must be Integers because the first one is cast. Payloads after the first
            // are ignored.
            if ((Integer) payload == PAYLOAD_PROGRESS) {
                DownloadItem item = getItem(position);
                updateProgress(holder, item);
            }
        }
    }
}
