/*
 * Hosts the user's page: a view pager with three tabs for history, downloads and favourites, plus
 * a row of clickable tab titles bound to it. A settings button opens settings, and an edit button
 * opens download management. The edit button shows only while the download cache holds downloaded
 * or downloading entries. That is checked once when views are built and afterwards reported by the
 * download tab through its empty-state listener. Setup runs buttons, then pager, then indicator,
 * because the listener and the indicator use fields set by the earlier steps.
 */
package com.melnodex.duoduocartoon.mine.collection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.feedback.SettingsActivity;
import com.melnodex.duoduocartoon.download.ui.DownloadManageActivity;

import java.util.ArrayList;

import base.core.app.log.Logger;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	private String tag = MineFragment.class.getSimpleName();
	private TextView editButton;
	private ViewPager viewPager;
	private ArrayList<String> tabTitles;
	/**
	 * Pages in tab order; each index matches the same index in tabTitles.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();

	private void initViews() {
		editButton = rootView.findViewById(R.id.mine_edit_btn);
		editButton.setOnClickListener(this);

		rootView.findViewById(R.id.mine_setting).setOnClickListener(this);
		Logger.d(tag, "MineFragment initView");
		setupViewPager();
		setupIndicator();
		// 初次加载时检查
		updateEditButton();
	}

	private void setupViewPager() {
		tabTitles = new ArrayList<>();
		tabTitles.add("我的历史");
		tabTitles.add("我的缓存");
		tabTitles.add("我的收藏");

		fragments.add(new HistoryFragment());
		DownloadTabFragment downloadTabFragment = new DownloadTabFragment();
		// 设置监听器
		downloadTabFragment.setEmptyStateListener(new DownloadTabFragment.EmptyStateListener() {
			@Override
			public void onEmptyStateChanged(boolean hasItems) {
				editButton.setVisibility(hasItems ? View.VISIBLE : View.GONE);
			}
		});
		fragments.add(downloadTabFragment);
		fragments.add(new CollectionFragment());

		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		// With three pages, a limit of 2 keeps every page's view alive from any position.
		viewPager.setOffscreenPageLimit(2);
	}



	/**
	 * Applies the same rule as the download tab's empty check, so both decide visibility the same
	 * way.
	 */
	private void updateEditButton() {
		// 检查已下载和下载中的状态
		if ((DownloadCache.getInstance().downloaded != null && DownloadCache.getInstance().downloaded.size() != 0) ||
				(DownloadCache.getInstance().downloading != null && DownloadCache.getInstance().downloading.size() != 0)) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
	}

	private void setupIndicator() {
		MagicIndicator indicator = (MagicIndicator) rootView.findViewById(R.id.v_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getActivity());
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// Returns zero tabs while the titles list has not been built.
				return tabTitles == null ? 0 : tabTitles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, int index) {
				CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
				View view = LayoutInflater.from(context).inflate(R.layout.item_indacator_mine, null);
				TextView title = view.findViewById(R.id.tv_title);
				title.setText(tabTitles.get(index));
				commonPagerTitleView.setContentView(view);

				// Each title gets its own listener. Callback a paints blue text on the
				// shape_mine_tab_top_unable background, c paints white text on shape_mine_tab_top,
				// and the other two do nothing.
				commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
					@Override
					public void a(int i, int i1) {
						title.setTextColor(Color.parseColor("#0c5aa9"));
						title.setBackgroundResource(R.drawable.shape_mine_tab_top_unable);
					}

					@Override
					public void b(int i, int i1, float v, boolean b) {
					}

					@Override
					public void c(int i, int i1) {
						title.setTextColor(Color.WHITE);
						title.setBackgroundResource(R.drawable.shape_mine_tab_top);

					}

					@Override
					public void d(int i, int i1, float v, boolean b) {
					}
				});

				// Tapping a title moves the pager to that index; the bind call below feeds pager
				// page changes back to the titles.
				commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(index);
					}
				});
				return commonPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				// No indicator is supplied, so the current tab shows only through the title
				// colours.
				return null;
			}
		});

		indicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(indicator, viewPager);
	}

	@Override
	protected void inflateView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_mine_new, null);
	}

	@Override
	protected void initData() {
		initViews();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through with no action.
		switch (v.getId()) {
			case R.id.mine_edit_btn:
				DownloadManageActivity.start(getActivity());
				break;
			case R.id.mine_setting:
				startActivity(new Intent(getContext(), SettingsActivity.class));
				break;
		}

	}

}
