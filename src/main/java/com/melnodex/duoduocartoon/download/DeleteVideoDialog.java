/*
 * Shows a grid of one group's downloaded episodes, lets the user select items one by one or all at
 * once, and deletes the selected ones. onCreate inflates the layout, and initViews loads the
 * group's valid downloads and preselects every item. Deletion runs on a TaskExecutor worker: it
 * removes mp4 files, updates DownloadCache, posts a DownloadEvent, then passes the kept items to
 * the UI thread through the Handler. selectedCount is shared by the click handlers and the worker,
 * and it drives both button states.
 */
package com.melnodex.duoduocartoon.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.android.io.FileUtils;
import lib.core.base.util.ToastUtils;
import lib.common.core.task.TaskExecutor;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.download.adapter.DeleteVideoAdapter;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.storage.CacheDirs;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除下载视频弹窗
 */

public class DeleteVideoDialog extends Dialog implements View.OnClickListener
{

	private RecyclerView recyclerView;
	private DeleteVideoAdapter adapter;

	private ProgressDialog progressDialog;

	private TextView deleteButton;
	private TextView chooseAllButton;
	private TextView titleView;
	private int groupId;
	private String title;

	private final int MSG_CLEAR_ALL = 101;
	private final int MSG_DELETE_DONE = 102;

	/**
	 * Set by the worker just before MSG_DELETE_DONE is sent; the handler reads it and then nulls
	 * it.
	 */
	private List<DownloadItem> pendingItems = new ArrayList<>();

	public DeleteVideoDialog(@NonNull Context context, int groupId, String title)
	{
		super(context, R.style.DeleteVideoDialog);
		this.groupId = groupId;
		this.title = title;
	}

	/**
	 * Kept in step with the items' selection flags by the click listener and toggleSelectAll.
	 * refreshButtons compares it with the item count.
	 */
	private int selectedCount = 0;

	/**
	 * Scans the actual flags rather than trusting selectedCount.
	 */
	private boolean hasSelection()
	{
		if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0)
		{
			return false;
		}
		boolean hasSelection = false;
		for (DownloadItem each : adapter.getData())
		{
			if (each.isSelected())
			{
				hasSelection = true;
				break;
			}
		}
		return hasSelection;
	}

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that builds the
	 * dialog. Adapter updates from the worker go through this handler.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_CLEAR_ALL:
					adapter.setNewData(null);
					refreshButtons();
					break;

				case MSG_DELETE_DONE:
					adapter.setNewData(pendingItems);
					pendingItems = null;
					refreshButtons();
					break;
				default:
					break;
			}
		}

	};

	private void deleteSelected()
	{
		TaskExecutor.execute(TaskExecutor.Priority.NORMAL, new Runnable() {

			@Override
			public void run()
			{
				// pending collects the unselected items, which stay in the list.
				List<DownloadItem> pending = new ArrayList<DownloadItem>();
				List<Integer> suspendDelId = new ArrayList<>();
				int deletedCount = 0;
				// 物理删除
				for (DownloadItem item : adapter.getData())
				{
					if (item.isSelected())
					{
						// deletedCount includes every selected item, even those whose source is
						// not Melnodex and whose files are left in place.
						deletedCount++;
						if (item.source == SourceType.Melnodex)
						{
							// 删除物理文件
							String playingUrl = CacheDirs.getDir(2) + "/" + item.id + "-0.mp4";
							FileUtils.delete(playingUrl);
						}
					}
					else
					{
						pending.add(item);
						suspendDelId.add(item.id);
					}
				}

				/// 删除数据库
				DownloadCache.getInstance().removeDownloadedByCategory(groupId, suspendDelId);

				// The event carries the number of items left in the group.
				EventBus.getDefault().post(DownloadEvent.newDeleteEvent(groupId, pending.size()));

				dismissProgress();
				// Reset because every selected item was removed and all the kept items are
				// unselected.
				selectedCount = 0;
				// When nothing is left, the group's history is removed and the dialog closes.
				if (pending.size() == 0)
				{
					DownloadCache.getInstance().removeHistory(groupId);
					handler.sendEmptyMessage(MSG_CLEAR_ALL);
					DeleteVideoDialog.this.dismiss();
				}
				else
				{
					// For example, deleting 3 of 5 items reduces the play count by 3 and keeps 2
					// items.
					DownloadCache.getInstance().reducePlayCount(groupId,deletedCount);
					pendingItems = pending;
					handler.sendEmptyMessage(MSG_DELETE_DONE);
				}
			}
		});
	}

	private void initProgressDialog()
	{
		// Touch-outside and back cannot close it while the deletion runs.
		progressDialog = new ProgressDialog(getContext(), R.style.MaterialDialogTheme);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}

	private void initViews()
	{
		findViewById(R.id.tv_choose_all).setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.tv_delete);
		chooseAllButton = (TextView) findViewById(R.id.tv_choose_all);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		recyclerView = (RecyclerView) findViewById(R.id.rv);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));

		// The group's valid downloads are loaded once, when the views are built.
		adapter = new DeleteVideoAdapter(R.layout.rv_delete_video, DownloadCache.getInstance().getValidDownloadedByCategory(groupId));
		recyclerView.setAdapter(adapter);

		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
		{

			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
			{
				// The listener's adapter parameter shadows the field, so the field is named
				// explicitly for notifyItemChanged below.
				DownloadItem item = (DownloadItem) adapter.getData().get(position);
				item.setSelected(!item.isSelected());
				if (item.isSelected())
				{
					selectedCount++;
				}
				else
				{
					selectedCount--;
				}
				refreshButtons();
				DeleteVideoDialog.this.adapter.notifyItemChanged(position);

			}
		});
		initProgressDialog();
		// With selectedCount at 0 and a non-empty list, this selects every item, so the dialog
		// opens with all episodes checked.
		toggleSelectAll();
	}

	private void toggleSelectAll()
	{
		if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0)
		{
			return;
		}
		// Selects everything unless everything is already selected; for example, 3 of 5 selected
		// selects all 5, and 5 of 5 clears all.
		boolean isSelect = selectedCount != adapter.getItemCount();
		List<DownloadItem> data = adapter.getData();
		for (DownloadItem item : data)
		{
			item.setSelected(isSelect);
		}
		selectedCount = isSelect ? data.size() : 0;
		adapter.notifyDataSetChanged();
		refreshButtons();
	}

	public static void showDialog(Activity activity, int groupId, String title)
	{
		// A null activity or a non-positive group id shows nothing.
		if (activity == null || groupId <= 0)
		{
			return;
		}
		DeleteVideoDialog dialog = new DeleteVideoDialog(activity, groupId, title);
		dialog.show();
	}

	private void refreshButtons()
	{
		// The delete button shows its disabled background while nothing is selected.
		deleteButton.setBackgroundResource(selectedCount == 0 ? R.drawable.shape_delete_dialog_btn_cant : R.drawable.selector_delete_dialog_btn_bg);
		chooseAllButton.setText(selectedCount == adapter.getItemCount() ? "取消全选" : "全选");
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// Drops queued messages so no adapter update arrives after the dialog is gone.
		handler.removeCallbacksAndMessages(null);
	}

	public void dismissProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}


	public void showProgress(String msg)
	{

		// Shown only if it is not already showing, so a second tap keeps the current message.
		if (progressDialog != null && !progressDialog.isShowing())
		{
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_choose_all:
				toggleSelectAll();
				break;
			case R.id.tv_delete:
				// Deletion starts only if at least one item is selected; otherwise a toast asks
				// for one.
				if (hasSelection())
				{
					showProgress(getContext().getString(R.string.tip_deleting_option_new));
					deleteSelected();
				}
				else
				{
					ToastUtils.show("请至少选择一集动画");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupwindow_delete_video);
		initViews();
	}

}
