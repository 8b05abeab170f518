/*
 * Shows a paged, pull-to-refresh list of shop wares fetched from the "shop/page/" endpoint,
 * filtered by street, community and an admin-send checkbox. The user's group id (power) decides
 * which filters exist: 3 fixes the street, 4 hides the filter row and pins both ids to the user's
 * community, and 5 offers every street. Refresh, load-more, spinner and checkbox events all end in
 * getWaresInfo, which starts an HttpThread; its reply returns through mHandler, which fills wList,
 * updates the adapter and calls stopLoading. isRefresh and isLoad tell the reply whether to
 * replace the rows or append to them.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.AddWareActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.activity.WareInfoActivity;
import com.belnovex.volunteer.adapter.CmtSpinnerAdapter;
import com.belnovex.volunteer.adapter.SrtSpinnerAdapter;
import com.belnovex.volunteer.adapter.WareAdapter;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.entity.WaresItemInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.JsonUtil;
import com.belnovex.volunteer.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaresListFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private Context context;
    private VolunteerDBUtil db;
    /**
     * Group id of the logged-in user, read once in onCreate; 3, 4 and 5 are the only values the
     * switches below act on, and any other value skips every one of them.
     */
    private int power;
    /**
     * Next page to ask for; getWaresInfo sends it and then advances it, and refreshData puts it
     * back to 1.
     */
    private int req_page = 1;
    private final int PAGE_SIZE = 10;

    private SwipeRefreshLayout refresh_srl;


    /**
     * Set before a page-1 request so the reply clears wList first; stopLoading resets it.
     */
    private boolean isRefresh = false;
    /**
     * Set by the list's load-more callback so stopLoading knows a next-page request is ending, and
     * read by onRefresh to hold off a refresh meanwhile.
     */
    private boolean isLoad = false;

    private View ware_filter_ll;
    private Spinner filter_street_sp;
    private Spinner filter_cmt_sp;
    /**
     * Street and community ids sent with every request; 0 is the id of the placeholder first row
     * in both spinners, so 0 means no filter on that level.
     */
    private int street_id;


    private int cmt_id;
    /**
     * Counts the getWaresDataByFilter calls skipped so far; it stops growing at 2, after which
     * every call refreshes.
     */
    private int filter_count = 0;
    private int is_admin_send = 0;                      //0非1是，随管理员勾选框变化

    private List<StreetInfo> streetlist;
    private List<CmtInfo> cmtlist;
    private CmtSpinnerAdapter cmtAdapter;

    private AutoListView ware_lv;
    private List<WaresItemInfo> wList;
    private WareAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        power = AppInfo.userInfo.getGroupid();
        // A group id of 0 is handled as 5, so such a user gets the full street list and no add
        // button.
        if (power == 0) {
            power = 5;
        }
        db = MainActivity.getDBUtil();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container nothing is inflated and v stays null, so init does no view setup.
        View v = null;
        if (container != null) {
            v = inflater.inflate(R.layout.shop_activity, container, false);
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


    private void init(View v) {
        if (v != null) {
            wList = new ArrayList<>();
            refresh_srl = (SwipeRefreshLayout) v.findViewById(R.id.shop_refresh_srl);
            refresh_srl.setColorSchemeResources(R.color.volunteer_top_color);

            TextView head_title_tv = (TextView) v.findViewById(R.id.ware_head_title_tv);
            head_title_tv.setText(getResources().getString(R.string.shop));


            TextView head_right_tv = (TextView) v.findViewById(R.id.ware_head_right_tv);
            head_right_tv.setText(R.string.add);
            head_right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, AddWareActivity.class);
                    startActivity(intent);
                }
            });
            // Only power 4 can show the add button, and only when ret_id is 0 or below; 3 and 5
            // always hide it, and other values keep the layout's own visibility.
            switch (power) {
                case 3:
                    head_right_tv.setVisibility(View.GONE);

                    break;
                case 4:
                    if (AppInfo.userInfo.getRet_id() > 0) {
                        head_right_tv.setVisibility(View.GONE);
                    } else {
                        head_right_tv.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    head_right_tv.setVisibility(View.GONE);
                    break;
            }


            ware_lv = (AutoListView) v.findViewById(R.id.shop_list_lv);
            ware_lv.setPageSize(PAGE_SIZE);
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
            ware_lv.setOnLoadListener(new AutoListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    // The flag is set before the request so that, when the reply comes,
                    // stopLoading ends the load-more state and not a refresh.
                    isLoad = true;
                    getWaresInfo();
                }
            });


            ware_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // wList is the data source, so a position outside its bounds starts nothing
                    // rather than reaching get.
                    if (position >= 0 && position < wList.size()) {
                        Intent intent = new Intent(context, WareInfoActivity.class);
                        intent.putExtra("ware_id", wList.get(position).getWareId());
                        startActivity(intent);
                    }

                }
            });


            ware_filter_ll = v.findViewById(R.id.ware_filter_ll);

            filter_street_sp = (Spinner) v.findViewById(R.id.ware_filter_street_sp);
            filter_cmt_sp = (Spinner) v.findViewById(R.id.ware_filter_cmt_sp);

            CheckBox shop_is_admin_cb = (CheckBox) v.findViewById(R.id.shop_is_admin_cb);
            filter_street_sp.setOnItemSelectedListener(this);
            filter_cmt_sp.setOnItemSelectedListener(this);
            shop_is_admin_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // is_admin_send is set before the spinners reset, so the request their
                    // callbacks trigger already carries it. If both ids are already 0 (for 3 only
                    // cmt_id, its street being fixed), setSelection(0) changes nothing and no
                    // callback fires, so the refresh is requested here.
                    if (isChecked) {
                        is_admin_send = 1;
                        filter_street_sp.setEnabled(false);
                        filter_street_sp.setSelection(0);
                        filter_cmt_sp.setEnabled(false);
                        filter_cmt_sp.setSelection(0);
                        if ((street_id == 0 || power == 3) && cmt_id == 0) {
                            getWaresDataByFilter();
                        }


                    } else {
                        is_admin_send = 0;
                        filter_street_sp.setEnabled(true);
                        filter_cmt_sp.setEnabled(true);
                        // The spinners were reset to row 0 when the box was checked, so this
                        // refresh uses whatever ids they hold now, with the admin flag dropped.
                        getWaresDataByFilter();
                    }
                }
            });


        }
    }

    private void initData() {
        cmtlist = new ArrayList<>();

        switch (power) {
            case 3:
                streetlist = new ArrayList<>();
                // The street comes from the local DB by user_type_id; if none is found a
                // placeholder with id 0 is shown and street_id stays 0. Either way the spinner
                // holds one row and is disabled.
                StreetInfo s = db.selectStreetById(AppInfo.userInfo.getUser_type_id() + "");
                if (s != null) {
                    street_id = s.getStreet_id();
                    streetlist.add(s);
                } else {
                    streetlist.add(new StreetInfo(0, context.getString(R.string.filter_street)));
                }
                filter_street_sp.setEnabled(false);
                filter_street_sp.setAdapter(new SrtSpinnerAdapter(context, streetlist));

                break;
            case 4:
                // The filter row is hidden and both ids come from the user's community record, so
                // every request is limited to it; if the record is missing both stay 0.
                ware_filter_ll.setVisibility(View.GONE);
                CmtInfo c = db.selectCmtById("" + AppInfo.userInfo.getUser_type_id());

                if (c != null) {
                    cmt_id = c.getCmt_id();
                    street_id = c.getStreet_id();
                }
                break;
            case 5:
                streetlist = db.selectAllStreet();
                if (streetlist != null && streetlist.size() > 0) {
                    // A placeholder with id 0 goes in at index 0, so the first spinner row means
                    // all streets; with no streets in the DB it is the only row.
                    streetlist.add(0, new StreetInfo(0, context.getString(R.string.filter_street)));
                } else {
                    streetlist = new ArrayList<>();
                    streetlist.add(new StreetInfo(0, context.getString(R.string.filter_street)));
                }
                filter_street_sp.setAdapter(new SrtSpinnerAdapter(context, streetlist));
                break;
        }

        // The first page is asked for directly, marked as a refresh with the spinner shown,
        // without going through getWaresDataByFilter.
        isRefresh = true;
        refresh_srl.setRefreshing(true);
        getWaresInfo();
    }

    private void getWaresInfo() {

        HashMap<String, String> map = new HashMap<>();
        map.put("is_admin_send", String.valueOf(is_admin_send));
        // Post-increment: the value sent is the current page and the field moves on, e.g. 1 is
        // sent and req_page becomes 2, so the next load-more asks for 2.
        map.put("req_page", String.valueOf(req_page++));
        map.put("page_size", String.valueOf(PAGE_SIZE));
        map.put("street_id", street_id + "");
        map.put("cmt_id", cmt_id + "");
        // The 45 passed here returns as msg.what, which is how mHandler recognises a ware-list
        // reply.
        HttpThread ht = new HttpThread(context, "shop/page/", mHandler, 45, map, 17);
        ht.start();
    }

    private void initAdapter() {
        if (wList != null && adapter == null) {
            adapter = new WareAdapter(context, wList);
            ware_lv.setAdapter(adapter);
        } else if (wList == null && adapter == null) {
            wList = new ArrayList<>();
            adapter = new WareAdapter(context, wList);
            ware_lv.setAdapter(adapter);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so replies run on the thread that created
     * the fragment, where the views and wList can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String obj = (String) msg.obj;
                if (obj != null && obj.length() > 0) {
                    if (msg.what == 45) {//商品列表
                        HttpResponseInfo hr = JsonUtil.getHttpResponseInfo(obj);
                        if (hr != null) {
                            if ("0".equals(hr.getCode())) {
                                // A refresh replaces the rows: after two loaded pages (20 rows) a
                                // refresh clears all 20 and keeps only what page 1 brings.
                                if (isRefresh) {
                                    wList.clear();
                                }
                                // WaresListResult adds the parsed items to wList and returns a
                                // number that is handed on to the list view's onLoadComplete.
                                int i = JsonUtil.WaresListResult(wList, hr.getData());
                                refreshAdapter();
                                stopLoading(i);

                            } else if ("101".equals(hr.getCode())) {
                                Toast.makeText(context, context.getString(R.string.login_too_long_time), Toast.LENGTH_LONG).show();

                                Intent intent_login = new Intent(context, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task
                                // and removes the current one, so back cannot return to this list.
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


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.ware_filter_street_sp:
                // Picking a street rebuilds cmtlist in place: a placeholder with id 0 first, then
                // that street's communities from the DB.
                if (position >= 0 && position < streetlist.size()) {
                    street_id = streetlist.get(position).getStreet_id();
                    cmtlist.clear();
                    if (street_id == 0) {

                        // The placeholder keeps the chosen street_id, here 0, so the row still
                        // belongs to the current street.
                        cmtlist.add(new CmtInfo(0, context.getResources().getString(R.string.filter_cmt), street_id));
                    } else {
                        List<CmtInfo> list = db.selectAllCmtByStreetId(street_id + "");

                        if (list != null && list.size() > 0) {
                            cmtlist.add(new CmtInfo(0, context.getString(R.string.filter_cmt), street_id));
                            for (CmtInfo c : list) {
                                cmtlist.add(c);
                            }
                        } else {
                            cmtlist.add(new CmtInfo(0, context.getResources().getString(R.string.filter_cmt), street_id));
                        }
                    }
                    setCmtAdapter();
                    // When cmt_id is non-zero, resetting the community spinner to its first row
                    // fires its own callback, which sets cmt_id to 0 and requests; when it is
                    // already 0 no such callback comes, so the request is made here.
                    if (cmt_id == 0) {
                        getWaresDataByFilter();
                    }

                }
                break;
            case R.id.ware_filter_cmt_sp:
                if (position >= 0 && position < cmtlist.size()) {
                    // Row 0 is the placeholder, so picking it sets cmt_id to 0 and drops the
                    // community filter.
                    cmt_id = cmtlist.get(position).getCmt_id();

                    getWaresDataByFilter();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Attaches or updates the community spinner after cmtlist has been rebuilt; the adapter is
     * made once and later changes only notify it.
     */
    private void setCmtAdapter() {
        switch (power) {
            case 3:
                if (cmtlist != null && cmtlist.size() > 0) {
                    if (cmtAdapter == null) {
                        cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                        filter_cmt_sp.setAdapter(cmtAdapter);
                    } else {
                        cmtAdapter.notifyDataSetChanged();
                        // Going back to row 0 makes the placeholder (id 0) current after a street
                        // change, so an old community id is not kept for the new street.
                        filter_cmt_sp.setSelection(0);
                    }
                }
                break;
            case 4:
                // The adapter is built only once, from the user's own community record, and the
                // spinner is always disabled, so this role cannot change community.
                if (cmtAdapter == null) {
                    cmtlist.clear();
                    CmtInfo c = db.selectCmtById("" + AppInfo.userInfo.getUser_type_id());
                    if (c != null) {
                        cmtlist.add(c);
                    }
                    cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                    filter_cmt_sp.setAdapter(cmtAdapter);
                }
                filter_cmt_sp.setEnabled(false);
                break;
            case 5:
                if (cmtlist != null && cmtlist.size() > 0) {
                    if (cmtAdapter == null) {
                        cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                        filter_cmt_sp.setAdapter(cmtAdapter);
                    } else {
                        cmtAdapter.notifyDataSetChanged();
                        filter_cmt_sp.setSelection(0);
                    }
                }
                break;
        }
    }

    // 前两次回调来自控件初始化，跳过；之后才按筛选条件刷新
    private void getWaresDataByFilter() {
        // From the third call on, each filter change starts a page-1 reload and shows the refresh
        // spinner; until then only the counter grows.
        if (filter_count >= 2) {
            refreshData();
            refresh_srl.setRefreshing(true);
        } else {
            filter_count++;
        }

    }

    /**
     * Resets paging so the reply replaces the list from page 1; it does not show the spinner
     * itself, and callers handle that.
     */
    private void  refreshData(){
        req_page = 1;
        isRefresh = true;
        getWaresInfo();
    }


    /**
     * Only one flag is cleared per reply, the refresh one first, so a refresh reply never ends a
     * pending load-more; onLoadComplete gets the count from the reply, or 0 on any error.
     */
    private void stopLoading(int i) {
        if (isRefresh) {
            isRefresh = false;
            refresh_srl.setRefreshing(false);
        } else if (isLoad) {
            isLoad = false;
        }
        ware_lv.onLoadComplete(i);
    }

    /**
     * The adapter is made on the first successful reply; after that wList is changed in place and
     * the adapter is only notified.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new WareAdapter(context, wList);
            ware_lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
