/*
 * Shows one of three paged lists chosen by the "type" extra. The values 52, 66 and 67 each pick a
 * title, an endpoint and an adapter. Each request sends the user name, the current page and
 * PAGE_SIZE through an HttpThread, and handler passes the reply to parseData. parseData clears
 * mList when refreshing, adds the parsed rows, updates the adapter and calls stopLoading.
 * Swipe-to-refresh goes back to page 1, and the AutoListView load callback asks for the next page.
 * isRefresh and isLoad record which kind of request is in flight, so stopLoading ends the matching
 * indicator.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.ExchangeAdapter;
import com.belnovex.volunteer.adapter.MyAppraiseAdapter;
import com.belnovex.volunteer.adapter.PointsInfoAdapter;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.JsonUtil;
import com.belnovex.volunteer.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListActivity extends Activity {

    private SwipeRefreshLayout refresh_srl;
    private AutoListView mListView;
    /**
     * Next page to request. Each request method sends it and then increments it; e.g. the first
     * call sends 1 and leaves 2.
     */
    private int req_page = 1; // 页码
    private BaseAdapter adapter;
    private final int PAGE_SIZE = 10;// 每页返回的条数
    /**
     * Holds the rows of every page loaded so far; the adapter is built on this same list object.
     */
    private List<Object> mList;
    private boolean isRefresh = false;
    private boolean isLoad = false;
    private String userName;
    /**
     * Read once from the intent. 0, or any value other than 52, 66 or 67, leaves the title
     * unchanged and sends no request.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        initView();
        initData();
    }

    private void initView() {
        refresh_srl = findViewById(R.id.refresh_srl);
        mListView = findViewById(R.id.list_lv);
        refresh_srl.setColorSchemeResources(R.color.volunteer_top_color);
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

        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Set before the request so the refresh listener can refuse to run until
                // stopLoading clears it.
                isLoad = true;
                getData();
            }
        });
        // The list view is given the same PAGE_SIZE sent in each request; it later receives each
        // page's item count through onLoadComplete.
        mListView.setPageSize(PAGE_SIZE);
        findViewById(R.id.head_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initData() {

        mList = new ArrayList<Object>();
        mType = getIntent().getIntExtra("type",0);
        userName = AppInfo.userInfo.getUsername();
        TextView title_tv = findViewById(R.id.head_title_tv);
        switch (mType){
            case 52:
                title_tv.setText(R.string.exchange_info);
                break;
            case 66:
                title_tv.setText(R.string.point_info);
                break;
            case 67:
                title_tv.setText(R.string.my_appraise);
                break;
            default:
                break;
        }
        // Marks the first request as a refresh, so its reply takes the refresh path in parseData
        // and stopLoading.
        isRefresh = true;
        getData();
    }

    private void getData(){
        // Each tag used in the requests equals mType, so parseData can choose the parser from
        // msg.what alone.
        switch (mType){
            case 52:
                getWaresInfo();
                break;
            case 66:
                getPointInfo();
                break;
            case 67:
                getMyAppraiseInfo();
                break;
            default:
                break;
        }
    }

    private void refreshData(){
        // E.g. after two pages req_page is 3; a refresh sends page 1 again and, on success,
        // replaces mList instead of adding to it.
        req_page = 1; //回到第一页
        isRefresh = true;
        getData();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            if(obj != null){
                // Tag 19 carries plain text shown as-is, and the indicators are stopped with a
                // count of 0.
                if(msg.what == 19){
                    Toast.makeText(ListActivity.this, obj, Toast.LENGTH_SHORT).show();
                    stopLoading(0);
                }else{
                    parseData(msg.what, obj);
                }
            }else{
                // A null reply counts as a failure: a generic error is shown and loading stops
                // with a count of 0.
                stopLoading(0);
                Toast.makeText(ListActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void parseData(int what, String jsonObj){
        HttpResponseInfo hr = JsonUtil.getHttpResponseInfo(jsonObj);
        int length;
        if(hr != null){
            //根据hr的返回值，确定是否获取数据成功
            if("0".equals(hr.getCode())){
                length = 0;
                // Clearing only on refresh lets a load-more reply add the next page after the rows
                // already shown.
                if(isRefresh){
                    mList.clear();
                }
                switch (what){
                    case 52:
                        // Each parser receives mList and the response data, and returns a count
                        // that goes to stopLoading. The count stays 0 for an unknown tag.
                        length = JsonUtil.exchangeResult(mList,hr.getData());
                        break;
                    case 66:
                        length = JsonUtil.pointsInfoResult(mList,hr.getData());
                        break;
                    case 67:
                        length = JsonUtil.myAppraiseInfoResult(mList,hr.getData());
                        break;
                    default:
                        break;
                }
                // The adapter is updated before stopLoading reports the count to the list view.
                refreshAdapter();
                stopLoading(length);
            }else if("101".equals(hr.getCode())){
                // Loading is stopped before the screen hands over to login.
                stopLoading(0);
                Toast.makeText(this, getString(R.string.login_too_long_time),Toast.LENGTH_SHORT).show();
                Intent intent_login=new Intent(this,LoginActivity.class);
                intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//把所有活动清空
                intent_login.putExtra("come_my","token");
                startActivity(intent_login);
            }else{
                // The server's message is shown when present; otherwise a generic error string is
                // shown.
                if(hr.msgNotEmpty()){
                    Toast.makeText(this, hr.getMsg(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, R.string.get_data_error,Toast.LENGTH_SHORT).show();
                }
                stopLoading(0);
            }
        }else{
            Toast.makeText(this, R.string.data_error,Toast.LENGTH_SHORT).show();
            stopLoading(0);
        }
    }

    private void refreshAdapter(){
        // Built on the first successful reply from mType, which does not change after initData;
        // later replies only notify it.
        if (adapter == null) {
            switch (mType){
                case 52:
                    adapter = new ExchangeAdapter(this,mList);
                    break;
                case 66:
                    adapter = new PointsInfoAdapter(this,mList);
                    break;
                case 67:
                    adapter = new MyAppraiseAdapter(this,mList);
                    break;
                default:
                    break;
            }
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void stopLoading(int i) {
        // Only one flag is cleared per call, refresh first; the swipe spinner stops only for a
        // refresh.
        if (isRefresh) {
            isRefresh = false;
            refresh_srl.setRefreshing(false);
        } else if (isLoad) {
            isLoad = false;
        }
        // Reached on every path, with 0 for any failure and the parsed count on success.
        mListView.onLoadComplete(i);
    }

    private void getPointInfo(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        // Post-increment puts the current page in the request and moves req_page on before the
        // reply arrives.
        map.put("req_page", req_page++ + "");
        map.put("page_size", PAGE_SIZE + "");
        HttpThread ht=new HttpThread(this,"user/get_pointsinfo/",handler,66,map, 17);
        ht.start();
    }

    private void getWaresInfo(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        // Same paging as getPointInfo: the current page is sent and req_page advances by one.
        map.put("req_page", req_page++ + "");
        map.put("page_size", PAGE_SIZE + "");
        HttpThread ht=new HttpThread(this,"shop/list_exchange_details/",handler,52,map,17);
        ht.start();
    }

    private void getMyAppraiseInfo(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        // Same paging as the other request methods; only the path and the tag differ.
        map.put("req_page", req_page++ + "");
        map.put("page_size", PAGE_SIZE + "");
        HttpThread ht=new HttpThread(this,"user/get_my_appraise/",handler,67,map,17);
        ht.start();
    }
}
