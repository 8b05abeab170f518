/*
 * A ListView that appends a footer and asks its OnLoadListener for the next page when scrolling
 * stops with the footer as the last visible item. The caller reports the loaded page's item count
 * through onLoadComplete, which sets the footer's progress bar and text and clears isLoading.
 * Until then, isLoading blocks further requests; isLoadFull or a false loadEnable stops them
 * entirely. Scroll events first pass through ImageLoader's PauseOnScrollListener, which pauses
 * image loading while scrolling or flinging and forwards each event to this view.
 */
package com.belnovex.volunteer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.belnovex.volunteer.R;

public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadListener onLoadListener;
	private View footer;
	private boolean isLoading = false;// 是否正在加载
	private boolean loadEnable = true;// 功能开关
	private boolean isLoadFull = false;// 数据加载完毕
	private TextView footer_tv;
	private ProgressBar loading;
	private int pageSize = 10;// 每页条数
	/**
	 * Holds the last state given to changeFooter, starting at -1. Repeating the same state is
	 * ignored.
	 */
	private int footerType = -1;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.footer = LayoutInflater.from(context).inflate(
				R.layout.listview_footer_layout,this, false);
		this.footer_tv = (TextView) footer.findViewById(R.id.lv_footer_tv);
		this.loading = (ProgressBar) footer.findViewById(R.id.lv_footer_pb);
		this.addFooterView(footer);
		// 连接imageloader的滚动监听器
		this.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true, this));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时触发loadMore
		ifNeedLoad(view, scrollState);
	}

	private void ifNeedLoad(AbsListView view, int scrollState) {
		if (!loadEnable || isLoadFull){
			return;
		}
		try {
			// The footer's position equals the last visible position only when the list is
			// scrolled to its end.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					 && !isLoading
					&& view.getLastVisiblePosition() == view
							.getPositionForView(footer)) {
				// Set before calling the listener so that later idle events cannot request the
				// same page again before onLoadComplete.
				isLoading = true;
				onLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLoad() {
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	// 调用数据加载完成
	public void onLoadComplete(int size) {
		// With pageSize 10: 0 gives state 0, 4 gives 1 (last page), 10 gives 2 (more to load), and
		// 12 or a negative count gives -1.
		if (size == 0) {
			changeFooter(0);
		} else if (size > 0 && size < pageSize) {
			changeFooter(1);
		} else if (size == pageSize) {
			changeFooter(2);
		} else {
			changeFooter(-1);
		}
		// Cleared only after changeFooter. State 0 therefore still sees isLoading true after a
		// scroll-triggered load and shows loaded_data. no_data appears only when onLoadComplete(0)
		// arrives with no load pending.
		isLoading = false;
	}

	/**
	 * 控制底部提示显示
	 * 
	 * @param type
	 *            类别 ；-1 初始状态；0 数据为空 ；1 数据加载完毕；2 数据继续加载
	 */
	private void changeFooter(int type) {
		if (footerType == type) {
			return;
		}
		footerType = type;
		switch (footerType) {
		case -1:
			// State -1 marks the list full and shows no_data only if the progress bar is currently
			// visible.
			if (loading.getVisibility() == View.VISIBLE) {
				isLoadFull = true;
				loading.setVisibility(View.GONE);
				footer_tv.setText(R.string.no_data);
			}
			break;
		case 0:
			isLoadFull = true;
			loading.setVisibility(View.GONE);
			if (!isLoading) {
				footer_tv.setText(R.string.no_data);
			} else {
				footer_tv.setText(R.string.loaded_data);
			}
			break;
		case 1:
			isLoadFull = true;
			loading.setVisibility(View.GONE);
			footer_tv.setText(R.string.loaded_data);
			break;
		case 2:
			// Only state 2 re-enables loading. States 0 and 1 set isLoadFull, which ifNeedLoad
			// checks first.
			isLoadFull = false;
			loading.setVisibility(View.VISIBLE);
			footer_tv.setText(R.string.loading_data);
			break;
		default:
			break;
		}
	}

	// 每页条数
	public void setPageSize(int size) {
		// Must match the page size the caller requests, because onLoadComplete compares counts
		// against it.
		this.pageSize = size;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		// Turns loading back on, but does not re-add a footer that setLoadEnable removed.
		loadEnable = true;
		this.onLoadListener = onLoadListener;
	}

	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		this.removeFooterView(footer);
	}

	// 上拉加载更多监听器
	public interface OnLoadListener {
		public void onLoad();
	}
}
