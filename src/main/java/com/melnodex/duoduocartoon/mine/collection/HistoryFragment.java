/*
 * Shows the history tab: recent playback records are read from the history manager, each converted
 * to a bean and wrapped with its played time, and laid out in a two-row horizontal grid. When
 * there are none, an empty image replaces the grid. Tapping a child view of any item starts
 * playback of that item's bean. Any BeanEvents.BeanEvent received on the main thread rebuilds the
 * whole list from the history source.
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
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.db.entity.CartoonInfo;
import com.melnodex.duoduocartoon.event.BeanEvents;
import com.melnodex.duoduocartoon.home.mine.adapter.UserHisAdapter;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.HistoryItem;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// tab历史
public class HistoryFragment extends BaseFragment {

	private RecyclerView recyclerView;
	private UserHisAdapter adapter;
	private ImageView emptyView;

	private void playHistoryItem(CommonBean bean) {
		// A null bean is ignored; otherwise the play source is recorded before the player starts,
		// passing both cover fields pic and cpic.
		if (bean == null) return;
		ActionLog.setVideoFrom("FROM_MINE_HIS");
		VideoPlayActivity.start(getActivity(), bean.id, false,
				bean.name, bean.sourceType.getCode(), bean.pic, bean.cpic);
	}

	//构造数据源
	private DuoList<HistoryItem> buildHistoryData() {
		// Records are read again on every call. Visibility of the grid and the empty image is also
		// set here, so recyclerView and emptyView must already be assigned.
		List<CartoonInfo> historyList = HistoryManager.getInstance().getHisDataHelper().listRecentYouku();
		// A null list is treated like an empty one: the empty image is shown and an empty DuoList
		// is returned.
		if (historyList == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return new DuoList<>();
        }
		DuoList<HistoryItem> beans = new DuoList<>();

		for (CartoonInfo i : historyList) {
			CommonBean info = CartoonInfo.toBean(i);
			HistoryItem item = new HistoryItem(info, info.name, i.getPlayedTime());
			beans.add(item);
		}

        if (beans.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        return beans;
	}

	private void initViews() {
		recyclerView = rootView.findViewById(R.id.rv);
		// adapter is assigned only after recyclerView, so the event handler's null check on
		// adapter also ensures buildHistoryData can touch the views.
		adapter = new UserHisAdapter(getContext());
		GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
		itemDecoration.setEdgeFlags(true, false, true, false);
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);
		adapter.setNewData(buildHistoryData());
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				HistoryItem item = (HistoryItem)HistoryFragment.this.adapter.getItem(position);
				CommonBean bean = item.getBean();
				playHistoryItem(bean);
			}
		});
	}

	@Override
	protected void inflateView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_mine_tab, null);
		// Looked up as soon as rootView is inflated; buildHistoryData relies on it being non-null.
		emptyView = rootView.findViewById(R.id.iv_empty);
		emptyView.setImageResource(R.mipmap.mine_no_his);
	}

	@Override
	protected void initData() {
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate; events that arrive before initViews are dropped by the adapter
		// null check.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BeanEvents.BeanEvent event) {
		if (adapter != null) {
			adapter.setNewData(buildHistoryData());
		}
	}
}
