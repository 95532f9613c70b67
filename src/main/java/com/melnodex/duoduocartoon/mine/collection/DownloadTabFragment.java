/*
 * Shows the download tab: a two-row horizontal grid built on the download cache's history list,
 * headed by a summary item (type 1) whenever titles are still downloading. DownloadEvent messages
 * handled on the main thread drive three paths: settling the header, merging a newly added title,
 * and updating or removing an existing title. On init and on some events it also checks the
 * downloaded and downloading lists, toggles its empty image and tells an optional
 * EmptyStateListener whether anything is there.
 */
package com.melnodex.duoduocartoon.mine.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.download.ui.DownloadingActivity;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.home.mine.adapter.UserDownAdapter;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.util.List;

import base.core.app.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// tab下载
public class DownloadTabFragment extends BaseFragment {
	private UserDownAdapter adapter;
	private RecyclerView recyclerView;
	private ImageView emptyView;
	/**
	 * Set through setEmptyStateListener; it gets true when the downloaded or downloading list is
	 * non-empty, false otherwise.
	 */
	private EmptyStateListener emptyStateListener;

	// 下载中列表非空时在首位显示一个汇总项
	private void refreshHeader() {
		if (adapter == null) {
			return;
		}
		List<CommonBean> downloading = DownloadCache.getInstance().downloading;
		boolean hasDownloading = downloading != null && downloading.size() > 0;

		// The header counts as present only when the first item has type 1. For example, three
		// downloads and no header inserts a header carrying 3, while zero downloads with a header
		// removes position 0.
		if (hasDownloading != (adapter.getData() != null && adapter.getData().size() > 0 && adapter.getData().get(0).getItemType() == 1)) {
			if (hasDownloading) {
				adapter.addData(0, new DownloadItem(downloading.size(), 1));
			} else {
				adapter.remove(0);
			}
		} else if (hasDownloading) {
			// Both sides agree that a header is needed, so only its progress field is refreshed
			// with the current downloading count and that one cell redrawn.
			adapter.getData().get(0).setProgress(downloading.size());
			adapter.notifyItemChanged(0);
		}

	}


	/**
	 * A title item (type 2) whose id equals the event's primary id has its count raised by one,
	 * e.g. 2 becomes 3, and the search stops there; with no match the event's downloader item is
	 * appended at the end.
	 */
	private void handleDownloadAdded(DownloadEvent event) {
		if (adapter == null || adapter.getData() == null) {
			return;
		}
		List<DownloadItem> data = adapter.getData();
		for (int i = 0; i < data.size(); i++) {
			DownloadItem exIt = data.get(i);
			if (exIt.getItemType() == 2) {
				if (event.getPrimaryId() == exIt.id) {
					exIt.setCount(exIt.getCount() + 1);
					adapter.notifyItemChanged(i);
					return;
				}
			}
		}


		adapter.addData(event.getDownloader());
	}

	private void initViews() {
		emptyView = rootView.findViewById(R.id.iv_empty);
		emptyView.setImageResource(R.mipmap.mine_no_download);
		recyclerView = rootView.findViewById(R.id.rv);
		// Two rows scrolling sideways, so items fill columns of two.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
		GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
		itemDecoration.setEdgeFlags(true, false, true, false);
		recyclerView.addItemDecoration(itemDecoration);
		adapter = new UserDownAdapter(DownloadCache.getInstance().history);
		// The header is settled before the adapter is attached, so the first layout already
		// includes it.
		refreshHeader();
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				if (DownloadTabFragment.this.adapter == null)
					return;
				final int id = view.getId();
				// A cartoon_item click opens the downloading screen; a mine_item click starts
				// playback only for type-2 items and ignores others.
				if (id != R.id.cartoon_item) {
					if (id == R.id.mine_item) {
						DownloadItem item = DownloadTabFragment.this.adapter.getData().get(position);
						if (item.getItemType() != 2)
							return;
						ActionLog.setVideoFrom("mine_download");
						VideoPlayActivity.start(getActivity(), item.id, true, item.name, item.source.getCode(), item.cover, null);
					}
				} else {
					DownloadingActivity.start(getActivity());
				}
			}
		});
		updateEmptyState();
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Emptiness is judged from the downloaded and downloading lists, not from the adapter's data,
	 * and nothing happens until initViews has set emptyView.
	 */
	private void updateEmptyState() {
		if (emptyView != null) {
			if ((null != DownloadCache.getInstance().downloaded && DownloadCache.getInstance().downloaded.size() != 0) ||
					(null != DownloadCache.getInstance().downloading && DownloadCache.getInstance().downloading.size() != 0)) {
				emptyView.setVisibility(View.GONE);
				if (emptyStateListener != null) {
					emptyStateListener.onEmptyStateChanged(true);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
				if (emptyStateListener != null) {
					emptyStateListener.onEmptyStateChanged(false);
				}
				// 如果为空状态并且在编辑模式，退出编辑模式
				if (adapter != null && adapter.isEditMode()) {
					adapter.toggleEditMode();
				}
			}
		}
	}

	/**
	 * A secondary id of 0 removes the matching type-2 item; any other value becomes its count,
	 * e.g. 4 sets count to 4. An unmatched id changes nothing.
	 */
	private void handleDownloadUpdated(DownloadEvent event) {
		if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
			return;
		}
		List<DownloadItem> data = adapter.getData();
		for (int i = 0; i < data.size(); i++) {
			DownloadItem exIt = data.get(i);
			if (exIt.getItemType() == 2) {
				if (event.getPrimaryId() == exIt.id) {
					if (event.getSecondaryId() == 0) {
						adapter.remove(i);
					} else {
						exIt.setCount(event.getSecondaryId());
						adapter.notifyItemChanged(i);
					}
					return;
				}
			}
		}
	}

	@Override
	protected void inflateView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_mine_tab, null);
	}

	@Override
	protected void initData() {
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before any views exist, so every handler guards against a null
		// adapter or emptyView.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BeanListManager.getInstance().clearListener();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DownloadEvent event) {
		Logger.d(tag, "onMessageEvent " + event.getType());
		// Type 12 settles the header before the merge; type 13 refreshes the empty state before
		// the update; unknown types are ignored.
		switch (event.getType()) {
			case 31:
			case 11:
				updateEmptyState();
				refreshHeader();
				break;
			case 12:
				refreshHeader();
				handleDownloadAdded(event);
				break;
			case 13:
				updateEmptyState();
				handleDownloadUpdated(event);
				break;
			default:
				break;
		}
	}

	public interface EmptyStateListener {
		void onEmptyStateChanged(boolean hasItems);
	}

	public void setEmptyStateListener(EmptyStateListener listener) {
		this.emptyStateListener = listener;
	}
}
