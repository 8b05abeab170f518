/*
 * Shows a paged list of activity templates for the current user, fetched from "act/page_tpl/" on
 * an HttpThread with replies arriving on mHandler. A swipe refresh or the first load resets the
 * page to 1 and sets isRefresh, so the reply replaces the list. The AutoListView load callback
 * sets isLoad instead, so the reply is appended. stopLoading clears whichever flag is set and ends
 * the spinner or footer. Opening an item starts a detail activity; if it reports a tpl_id back,
 * that item is dropped from the list.
 */
package com.belnovex.volunteer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.ActTempletMessageActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.adapter.ActTempletAdapter;
import com.belnovex.volunteer.entity.ActTempletItemInfo;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.JsonUtil;
import com.belnovex.volunteer.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActTempletListFragment extends Fragment{

	private SwipeRefreshLayout refresh_srl;
	private AutoListView tpl_lv;
	private List<ActTempletItemInfo> list;
	private ActTempletAdapter adapter;
	private Context context;
	private String username;
	/**
	 * Page number for the next request; getActTempletData post-increments it, so after page 1 is
	 * sent a load-more asks for page 2.
	 */
	private int req_page = 1;
	private final int PAGE_SIZE = 10;
	private boolean isRefresh = false; // 刷新
	private boolean isLoad = false; // 加载
	/**
	 * Read from the "get_what" argument (0 when absent); 1 picks the me_set_act title, any other
	 * value picks unvetted, and it is sent with every page request.
	 */
	private int get_what = 0;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once at creation and reused for every page request.
		username = AppInfo.userInfo.getUsername();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = null;
		if (container != null) {
			v = inflater.inflate(R.layout.tpl_list_layout, container, false);
		}
		init(v);
		initData();
		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 514 for request 515 with data is handled; a missing extra gives -1, and
		// -11 leaves the list as is.
		if (resultCode == 514 && requestCode == 515 && data != null) {
			int tpl_id = data.getIntExtra("tpl_id", -1);
			if (tpl_id == -11) {
				return;
			}
			// Removes only the first matching entry and stops there; no match changes nothing.
			for (int i = 0; i < list.size(); i++) {
				if (tpl_id == list.get(i).getTpl_id()) {
					list.remove(i);
					refreshAdapter();
					return;
				}
			}
		}
	}
	
	/**
	 * 初始化View
	 */
	private void init(View v) {
		if (v != null) {
			// Each new view gets an empty list, filled by the first reply.
			list = new ArrayList<ActTempletItemInfo>();
			// a rebuilt view gets a new adapter on the new list
			adapter = null;
			v.findViewById(R.id.tpl_c_ll).setVisibility(View.GONE);
			Bundle args = getArguments();
			if (args != null) {
				get_what = args.getInt("get_what");
			}
			TextView title_tv = (TextView) v.findViewById(R.id.tpl_title_tv);
			if (get_what == 1) {
				title_tv.setText(getString(R.string.me_set_act));
			} else {
				title_tv.setText(getString(R.string.unvetted));
			}
			refresh_srl = (SwipeRefreshLayout) v.findViewById(R.id.tpl_refresh_srl);
			refresh_srl.setColorSchemeResources(R.color.volunteer_top_color);
			tpl_lv = (AutoListView) v.findViewById(R.id.tpl_list_lv);
			tpl_lv.setPageSize(PAGE_SIZE);
			tpl_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions outside the adapter's range are ignored.
					if (position >= 0 && position < adapter.getCount()) {
						ActTempletItemInfo ai = (ActTempletItemInfo) adapter.getItem(position);
						Intent intent = new Intent(context, ActTempletMessageActivity.class);
						intent.putExtra("tpl_id", ai.getTpl_id());
						// 515 is the request code onActivityResult matches to drop a template.
						startActivityForResult(intent, 515);
					}
				}
			});
			refresh_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// 还在加载下一页时不刷新, 那一页的应答会被当成刷新的
					if (isLoad) {
						refresh_srl.setRefreshing(false);
						return;
					}
					refreshData();
				}
			});
			tpl_lv.setOnLoadListener(new AutoListView.OnLoadListener() {
				@Override
				public void onLoad() {
					// Set before the request, so onRefresh refuses to start while this page is
					// pending and stopLoading knows which flag to clear.
					isLoad = true;
					getActTempletData();
				}
			});
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		req_page = 1;
		isRefresh = true;
		// Unlike a swipe refresh, nothing has shown the spinner yet, so it is turned on here.
		refresh_srl.setRefreshing(true);
		getActTempletData();
	}
	
	/**
	 * 获取活动模板数据
	 */
	private void getActTempletData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		// The page is sent and then advanced: req_page 3 sends "3" and leaves 4 for the next load.
		map.put("req_page", String.valueOf(req_page++));
		map.put("page_size", String.valueOf(PAGE_SIZE));
		map.put("get_what", String.valueOf(get_what));
		HttpThread ht = new HttpThread(context, "act/page_tpl/", mHandler, 44, map, 17);
		ht.start();
	}
	
	/**
	 * 刷新
	 */
	private void refreshData() {
		req_page = 1;
		isRefresh = true;
		getActTempletData();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				String obj = (String) msg.obj;
				if (obj != null && obj.length() > 0) {
					if (msg.what == 44) {
						HttpResponseInfo hr = JsonUtil.getHttpResponseInfo(obj);
						if (hr != null) {
							if ("0".equals(hr.getCode())) { // 0 请求数据成功
								// A refresh clears the old rows first so page 1 replaces them; a
								// load-more keeps them and appends.
								if (isRefresh) {
									list.clear();
								}
								// Its return value goes to stopLoading and on to onLoadComplete;
								// every failure branch passes 0 instead.
								int i = JsonUtil.actTempleListResult(list, hr.getData());
								refreshAdapter();
								stopLoading(i);
							} else if ("101".equals(hr.getCode())) { // 登录过期
								Toast.makeText(context, context.getString(R.string.login_too_long_time), Toast.LENGTH_LONG).show();
								Intent intent_login = new Intent(context, LoginActivity.class);
								// The clear-task flags make the login screen replace the whole
								// back stack.
								intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent_login.putExtra("come_my", "token");
								context.startActivity(intent_login);
								stopLoading(0);
							} else {
								if (hr.msgNotEmpty()) {
									Toast.makeText(context, hr.getMsg(), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, R.string.get_data_error, Toast.LENGTH_SHORT).show();
								}
								stopLoading(0);
							}
						} else {
							Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();
							stopLoading(0);
						}
					} else if (msg.what == 19) {
						Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
						stopLoading(0);
					}
				}
			}
		}
	};
	
	// 停止刷新
	private void stopLoading(int i) {
		// Only one flag is cleared per reply, and isRefresh is checked first.
		if (isRefresh) {
			isRefresh = false;
			refresh_srl.setRefreshing(false);
		} else if (isLoad) {
			isLoad = false;
		}
		tpl_lv.onLoadComplete(i);
	}
	
	private void refreshAdapter() {
		// The adapter is created lazily on the first reply; later replies only notify it, because
		// it holds the same list instance.
		if (adapter == null) {
			adapter = new ActTempletAdapter(context, list);
			tpl_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
}
