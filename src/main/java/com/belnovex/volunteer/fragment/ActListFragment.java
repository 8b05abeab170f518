/*
 * Shows a paged, pull-to-refresh list of activities that the user narrows with status tabs, a
 * filter dialog and three linked spinners for street, committee and content. Every filter change
 * ends in refreshData, which resets the page to 1 and has getActData send the current filter
 * fields on a background HttpThread. Replies come back to mHandler, which fills list and updates
 * the adapter. The user's group id in power decides which streets, committees and contents the
 * spinners offer and which are locked. The flags isApplyingFilter and pendingSelectionCount, and
 * the stashed ids cmt_num and ret_num, coordinate the spinner callbacks that the dialog's
 * selections set off.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.ActMessageActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.adapter.ActAdapter;
import com.belnovex.volunteer.adapter.CmtSpinnerAdapter;
import com.belnovex.volunteer.adapter.SrtSpinnerAdapter;
import com.belnovex.volunteer.adapter.StrResidentialAdapter;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.dialog.FilterActDialog;
import com.belnovex.volunteer.entity.ActItemInfo;
import com.belnovex.volunteer.entity.ActTypeInfo;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.ContentInfo;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.JsonUtil;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description：活动列表Fragment
 */

public class ActListFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach and used for resources, toasts, adapters and threads, so nothing here may
     * run before the fragment is attached.
     */
    private Context context;

    private AutoListView act_lv;

    private SwipeRefreshLayout refresh_srl;

    private TextView act_all_tv;

    private TextView act_not_start_tv;

    private TextView act_doing_tv;

    private TextView act_entering_tv;

    private TextView title_tv;

    /**
     * Items shown in the list view; a reply to a page-1 request empties it first, and later pages
     * are appended by JsonUtil.ActResult.
     */
    private List<ActItemInfo> list;

    private ActAdapter adapter;

    private String username;

    /**
     * Number of the next page to ask for; getActData post-increments it, so right after page 1 is
     * sent it holds 2.
     */
    private int req_page = 1;

    private final int PAGE_SIZE = 10;

    /**
     * True while a page-1 request is pending, so stopLoading knows to hide the swipe indicator;
     * isLoad plays the same part for load-more requests.
     */
    private boolean isRefresh = false;

    boolean isApplyingFilter = false;

    private boolean isLoad = false;

    /**
     * Taken from the fragment arguments or from setGetWhat and sent unchanged; the value 1 also
     * switches the title to the joined-activities text.
     */
    private int get_what = 0;

    /**
     * Status filter sent with every request; the tabs set 0, 1, 3 or 4, and the filter dialog
     * supplies any other value.
     */
    private int act_active = 0;

    /**
     * Default 0, copied from the filter dialog on confirm and passed to the server as they are.
     */
    private int sort_type;

    private int sort;

    private int filter_count = 0;

    /**
     * Null until the filter dialog is first confirmed; put into the request map as they stand.
     */
    private String start_time;

    private String end_time;

    /**
     * Committee id left by applyFilterSelection so that the street callback can reselect it after
     * rebuilding the committee list; reset to 0 after that one use.
     */
    private int cmt_num;

    /**
     * Content id left by applyFilterSelection for setContAdapter to reselect once the content list
     * for the chosen committee is built.
     */
    private int ret_num ;

    /**
     * Stays 0 for selections the user makes by hand, so each of them refreshes at once.
     */
    private int pendingSelectionCount = 0;
    /**
     * 当前用户身份(权限)
     */
    private int power = AppInfo.userInfo.getGroupid();

    /**
     * Copied from the filter dialog on confirm and sent as is.
     */
    private int recommend = 0;

    private FilterActDialog filterActDialog;

    private Spinner filter_street_sp;

    private Spinner filter_cmt_sp;

    private Spinner filter_type_sp;

    private StrResidentialAdapter contAdapter;

    private CmtSpinnerAdapter cmtAdapter;

    private List<StreetInfo> streetlist;

    private List<CmtInfo> cmtlist;

    private List<ActTypeInfo> typelist;

    /**
     * Static, so every instance of this fragment shares it and it outlives the view; each
     * successful street and committee reply replaces it, and the filter dialog receives it when it
     * is created.
     */
    private static List<ContentInfo> contentInfo_list = new ArrayList<>();

    /**
     * Current location filter; 0 is the id of every placeholder entry, and type_id is sent under
     * the key ret_id.
     */
    private int street_id;

    private int cmt_id;

    private int type_id;
    int test = 0;
    /**
     * Backing list of the content spinner: the entries of the selected committee, usually led by
     * the placeholder "所有小区" with id "0".
     */
    private List<ContentInfo> son = new ArrayList<>();

    /**
     * Taken from MainActivity in onCreate; initData and the spinner callbacks query streets and
     * committees from it.
     */
    private VolunteerDBUtil db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A group id of 0 is handled as group 5, so such a user gets the branches that offer every
        // street with nothing locked.
        if (power == 0 ){
            power = 5;
        }
        Log.d("power—ccccc", "power: "+power);
        username = AppInfo.userInfo.getUsername();
        db = MainActivity.getDBUtil();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        // The layout is inflated only when there is a container; with a null view, init skips all
        // of its setup.
        if (container != null) {
            v = inflater.inflate(R.layout.act_list_layout, container, false);
        }
        // init must run before initData, because initData fills the spinners and the refresh
        // layout that init looks up.
        init(v);
        initData();
        return v;
    }

    /**
     * Called once the content list arrives, and only committee users (group 4) get son filled
     * here; other groups fill it when a committee is selected.
     */
    private void initListData(){
        // A committee user with a fixed ret id gets the whole content list with no placeholder;
        // initData has already disabled the content spinner for them.
        if (power  == 4 && AppInfo.userInfo.getRet_id() != 0) {
            son.clear();
            // son gets its own copy of the entries, so clearing or adding to son, as the committee
            // branch of onItemSelected does, leaves contentInfo_list whole.
            son.addAll(contentInfo_list);
            contAdapter = null;
            contAdapter = new StrResidentialAdapter(context, son);
            filter_type_sp.setAdapter(contAdapter);
        } else if (power == 4) {
            son.clear();
            son.addAll(contentInfo_list);
            // The placeholder at index 0 carries id "0", so selecting it sets type_id to 0.
            son.add(0, new ContentInfo("0", "0", "所有小区"));
            contAdapter = null;
            contAdapter = new StrResidentialAdapter(context, son);
            filter_type_sp.setAdapter(contAdapter);

        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the detail screen opened by a list click with request code 0x201; a result
        // of 0x202 carries the activity id and its new status.
        if (resultCode == 0x202 && requestCode == 0x201 && data != null) {
            int actId = data.getIntExtra("act_id", -1);
            int actActive = data.getIntExtra("act_active", -1);
            // A default of -1 means the extra is missing, and then nothing changes; otherwise the
            // matching item's status is updated locally and redrawn without a new request.
            if (actId != -1 && actActive != -1) {
                for (ActItemInfo actInfo : list) {
                    if (actId == actInfo.getAct_id()) {
                        actInfo.setAct_active(actActive);
                        refreshAdapter();
                        break;
                    }
                }
            }
        }
    }

    private void init(View v) {
        if (v != null) {
            // Without arguments, get_what keeps its default of 0.
            Bundle args = getArguments();
            if (args != null) {
                get_what = args.getInt("get_what");
            }
            refresh_srl = (SwipeRefreshLayout) v.findViewById(R.id.act_refresh_srl);
            refresh_srl.setColorSchemeResources(R.color.volunteer_top_color);
            act_lv = (AutoListView) v.findViewById(R.id.act_list_lv);
            title_tv = (TextView) v.findViewById(R.id.act_title_tv);
            if (get_what == 1) {
                title_tv.setText(getString(R.string.me_join));
            } else {
                title_tv.setText(getString(R.string.act_title));
            }

            View act_filter_ll = v.findViewById(R.id.act_filter_ll);
            act_filter_ll.setOnClickListener(this);
            act_all_tv = (TextView) v.findViewById(R.id.act_all_tv);
            act_all_tv.setOnClickListener(this);
            act_all_tv.setTextColor(context.getResources().getColor(R.color.btn_text_color));
            act_entering_tv = (TextView) v.findViewById(R.id.act_entering_tv);
            act_entering_tv.setOnClickListener(this);
            act_doing_tv = (TextView) v.findViewById(R.id.act_doing_tv);
            act_doing_tv.setOnClickListener(this);
            act_not_start_tv = (TextView) v.findViewById(R.id.act_not_start_tv);
            act_not_start_tv.setOnClickListener(this);

            filter_street_sp = (Spinner) v.findViewById(R.id.act_filter_street_sp);
            filter_cmt_sp = (Spinner) v.findViewById(R.id.act_filter_cmt_sp);
            filter_type_sp = (Spinner) v.findViewById(R.id.act_filter_cont_sp);
            filter_street_sp.setOnItemSelectedListener(this);
            filter_cmt_sp.setOnItemSelectedListener(this);
            filter_type_sp.setOnItemSelectedListener(this);
            // The list view gets the same PAGE_SIZE that getActData sends to the server.
            act_lv.setPageSize(PAGE_SIZE);
            act_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions outside the adapter's range are ignored.
                    if (position >= 0 && position < adapter.getCount()) {
                        ActItemInfo ai = (ActItemInfo) adapter.getItem(position);
                        Intent intent = new Intent(context, ActMessageActivity.class);
                        intent.putExtra("act_id", ai.getAct_id());
                        // Request code 0x201 is the one onActivityResult checks for.
                        startActivityForResult(intent, 0x201);
                    }
                }
            });
            refresh_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
            act_lv.setOnLoadListener(new AutoListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    // isLoad is set before the request and req_page is not reset, so the next page
                    // is appended and stopLoading clears this flag.
                    isLoad = true;
                    getActData();
                }
            });
        }
    }

    private void initData() {
        list = new ArrayList<>();
        cmtlist = new ArrayList<>();
        // For groups 3 and 4 the street spinner holds one fixed street and is locked; group 5 gets
        // every street with the placeholder id 0 first.
        switch (power) {
            case 3:
                //街道用户：只显示所在街道
                streetlist = new ArrayList<>();
                // For group 3 the user type id is looked up as a street id; for group 4 it is
                // looked up as a committee id whose street is then shown.
                StreetInfo s = db.selectStreetById(AppInfo.userInfo.getUser_type_id() + "");
                if (s != null)
                    streetlist.add(s);
                else
                    streetlist.add(new StreetInfo(0, context.getString(R.string.filter_street)));
                filter_street_sp.setEnabled(false);
                break;
            case 4:
                //居委会用户：只显示所属街道
                CmtInfo c = db.selectCmtById(AppInfo.userInfo.getUser_type_id() + "");
                StreetInfo street = null;
                if (c != null)
                    street = db.selectStreetById(c.getStreet_id() + "");
                streetlist = new ArrayList<>();
                if (street != null)
                    streetlist.add(street);
                else streetlist.add(new StreetInfo(0, context.getString(R.string.filter_street)));
                filter_street_sp.setEnabled(false);
                if (AppInfo.userInfo.getRet_id() != 0) {
                    filter_type_sp.setEnabled(false);
                }
                break;
            case 5:
                //管理员：显示所有街道
                streetlist = db.selectAllStreet();
                if (streetlist != null && streetlist.size() > 0)
                    streetlist.add(0, new StreetInfo(0, context.getString(R.string.filter_street)));
                else {
                    streetlist = new ArrayList<>();
                    streetlist.add(new StreetInfo(0, context.getString(R.string.filter_street)));
                }
                break;
        }
        SrtSpinnerAdapter sAdapter = new SrtSpinnerAdapter(context, streetlist);
        filter_street_sp.setAdapter(sAdapter);

        // Marked as a refresh so that the first page reply hides the indicator.
        isRefresh = true;
        refresh_srl.setRefreshing(true);
        //获取街道小区信息
        getStreetAndCmt();
        getActData();
    }

    private void getActData() {
        // Every filter field is sent as a string; a 0 id stands for a placeholder entry.
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        // Sends the current value and then advances it. Example: after refreshData, "1" is sent
        // and req_page becomes 2.
        map.put("req_page", req_page++ + "");
        map.put("page_size", PAGE_SIZE + "");
        map.put("get_what", get_what + "");
        map.put("act_active", act_active + "");

        map.put("sort_type", sort_type + "");
        map.put("sort", sort + "");
        map.put("ret_id", type_id + "");
        map.put("street_id", street_id + "");
        map.put("cmt_id", cmt_id + "");
        map.put("start_time", start_time);
        map.put("end_time", end_time);
        map.put("recommend", recommend + "");
        // The reply reaches mHandler with what code 0x27.
        HttpThread ht = new HttpThread(context, "act/page/", mHandler, 0x27, map, 17);
        Log.d("httpsss", "street_id"+street_id+"cmt"+cmt_id+"ret_id"+type_id);
        ht.start();
    }


    /**
     * 获取街道小区信息
     */
    private void getStreetAndCmt() {
        // Sends no parameters; the reply reaches mHandler with what code 0x29 and refills
        // contentInfo_list.
        HttpThread ht = new HttpThread(context, "user/user_list_publish/", mHandler, 0x29, null, 17);
        ht.start();
    }

    /**
     * Uses title_tv and refresh_srl, so it works only after the view has been created; it restarts
     * the list at page 1.
     */
    public void setGetWhat(int i) {
        if (i == 1) {
            title_tv.setText(getString(R.string.me_join));
        } else {
            title_tv.setText(getString(R.string.act_title));
        }
        get_what = i;
        refresh_srl.setRefreshing(true);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.act_filter_ll) {
            showFilterActDialog();
        } else if (i == R.id.act_all_tv) {
            // Clicking the tab that is already active does nothing; otherwise the tabs are
            // recoloured and the list reloads with that status.
            if (act_active != 0) {
                setPopupWindowItemStyle(act_active, 0);
                classifyGetData(0);
            }
        } else if (i == R.id.act_not_start_tv) {
            if (act_active != 1) {
                setPopupWindowItemStyle(act_active, 1);
                classifyGetData(1);
            }
        } else if (i == R.id.act_entering_tv) {
            if (act_active != 3) {
                setPopupWindowItemStyle(act_active, 3);
                classifyGetData(3);
            }
        } else if (i == R.id.act_doing_tv) {
            if (act_active != 4) {
                setPopupWindowItemStyle(act_active, 4);
                classifyGetData(4);
            }
        } else if (i == R.id.filter_yes_btn) {
            recommend = filterActDialog.getRecommend();
            sort_type = filterActDialog.getSort_type();
            sort = filterActDialog.getSort();
            start_time = filterActDialog.getStart_time();
            end_time = filterActDialog.getEnd_time();
            // The dialog's status is copied before applyFilterSelection runs, so the refresh it triggers
            // already uses the new status.
            int newActive = filterActDialog.getAct_active();
            if (act_active != newActive) {
                setPopupWindowItemStyle(act_active, newActive);
                act_active = newActive;
            }
            // These locals hide the fields of the same name; the fields get the new ids only
            // inside applyFilterSelection.
            int street_id = filterActDialog.getStreetId();
            int cmt_id = filterActDialog.getCmtId();
            int type_id = filterActDialog.getTypeId();
            Log.d("aaaaaa", "street_id: " + street_id + "street_id: " + street_id + "street_id: " + street_id);

            // pendingSelectionCount counts how many selection callbacks to swallow: 1 for a street, 2 for a
            // committee, 3 for a content type, with the last non-zero id winning. While it is
            // above 1, onItemSelected only decrements it instead of sending a request.
            pendingSelectionCount = 0;
            // Later checks overwrite earlier ones. Example: street 3, committee 7, type 0 gives
            // pendingSelectionCount = 2.
            if (street_id != 0)
            pendingSelectionCount = 1;
            if (cmt_id != 0)
            pendingSelectionCount = 2;
            if (type_id != 0)
            pendingSelectionCount = 3;
            // Set before any spinner is moved, so that onItemSelected ignores the callbacks the
            // moves cause.
            isApplyingFilter = true;
            List<CmtInfo> clist = filterActDialog.getClist();
            List<ContentInfo> son_list = filterActDialog.getSon_list();
            List<StreetInfo> streetlist = filterActDialog.getStreetlist();

           applyFilterSelection(street_id,cmt_id,type_id,streetlist,clist,son_list);

            // Unless the dialog returned status -1, a page-1 request goes out here as well.
            if (act_active != -1) {
                refreshData();
            }
        }
    }
    /**
     * Moves the three spinners to the dialog's ids, stores the ids, reloads the list and closes
     * the dialog. The loops search the field lists (this.streetlist, this.cmtlist, this.son), not
     * the lists passed in; an id that is not found leaves its spinner where it was.
     */
    private void applyFilterSelection(int street_id, int cmt_id, int type_id, List<StreetInfo> street_list, List<CmtInfo> cmtlist, List<ContentInfo> son) {
        // Stashed so that the cascading callbacks can reselect the committee and content after
        // rebuilding their lists.
        cmt_num = cmt_id;
        ret_num = type_id;
        for (int k = 0; k < streetlist.size(); k++) {
            if (streetlist.get(k).getStreet_id() == street_id) {
                filter_street_sp.setSelection(k);
                break;
            }
        }

        for (int j = 0; j < this.cmtlist.size(); j++) {
            if (this.cmtlist.get(j).getCmt_id() == cmt_id) {
                filter_cmt_sp.setSelection(j);
                break;
            }
        }
        // The content spinner is moved only when it is not locked to a fixed ret id.
        if (power != 4 || AppInfo.userInfo.getRet_id() == 0) {
            for (int l = 0; l < this.son.size(); l++) {
                if (this.son.get(l).getRet_id().equals(type_id + "")) {
                    filter_type_sp.setSelection(l);
                    Log.d("filter_type_sp_ nodaaa", "filter_type_sp: " + l + son.size());
                    break;
                }
            }

        }

        // The fields must be set before refreshData, which reads them to build the request.
        this.street_id = street_id;
        this.cmt_id = cmt_id;
        this.type_id = type_id;
        refreshData();
        if (isApplyingFilter) {
            isApplyingFilter = false;

        }
        Log.d("aaa", "test +++++++++++++++++++++++ ");
        filterActDialog.dismiss();
    }

    /**
     * The dialog is created only once and reused; the current ids, content list and status are
     * pushed into it before each showing.
     */
    private void showFilterActDialog() {
        if (filterActDialog == null) {
            filterActDialog = new FilterActDialog(context,contentInfo_list);
            filterActDialog.setYesOnClickListener(this);
        }
        // Locks the dialog's spinners for the user's group before it is shown.
        suo();
        filterActDialog.set_stId(street_id,cmt_id,type_id,son);
        filterActDialog.setAct_active(act_active);
        filterActDialog.show();

    }

    /**
     * Group 3 loses the street choice; group 4 loses street and committee, and also content when
     * it has a fixed ret id; group 5 and other non-negative groups keep every choice. A negative
     * group only shows a toast with its value.
     */
    private void suo() {
        if (power > -1) {
            switch (power) {
                case 3:
                    //街道用户不能切换街道
                    filterActDialog.setStreetEnabled(false);
                    break;
                case 4:
                    //居委会用户不能切换街道和居委会
                    filterActDialog.setStreetEnabled(false);
                    filterActDialog.setCmtSpinnerEnabled(false);
                    if (AppInfo.userInfo.getRet_id() != 0) {
                        filterActDialog.settypeSpinnerEnabled(false);
                    }
                    break;

            }
        } else {
            Toast.makeText(context, "账号身份出现了问题 " + " power(身份类型)" + power, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers recolour the tabs before calling this; it sets the status and reloads from page 1
     * with the indicator shown.
     */
    private void classifyGetData(int i) {
        act_active = i;
        refresh_srl.setRefreshing(true);
        refreshData();
    }

    /**
     * The old tab is reset to black and the new one highlighted. Status 2 has no tab, so it
     * changes no colour.
     */
    private void setPopupWindowItemStyle(int oldActive, int newActive) {
        switch (oldActive) {
            case 0:
                act_all_tv.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 1:
                act_not_start_tv.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 2:
                break;
            case 3:
                act_entering_tv.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 4:
                act_doing_tv.setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
        switch (newActive) {
            case 0:
                act_all_tv.setTextColor(context.getResources().getColor(R.color.btn_text_color));
                break;
            case 1:
                act_not_start_tv.setTextColor(context.getResources().getColor(R.color.btn_text_color));
                break;
            case 2:
                break;
            case 3:
                act_entering_tv.setTextColor(context.getResources().getColor(R.color.btn_text_color));
                break;
            case 4:
                act_doing_tv.setTextColor(context.getResources().getColor(R.color.btn_text_color));
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int i = parent.getId();
     // While isApplyingFilter is true every spinner callback is ignored. Only applyFilterSelection clears it, after
     // applying the dialog's selections itself.
     if(!isApplyingFilter) {
         if (i == R.id.act_filter_street_sp) {
                 // Positions outside the street list are ignored.
                 if (position >= 0 && position < streetlist.size()) {
                     street_id = streetlist.get(position).getStreet_id();
                     // The committee list is rebuilt in place, led by a placeholder with id 0; a
                     // street id of 0, or a street without committees in the database, leaves only
                     // the placeholder.
                     cmtlist.clear();
                     if (street_id == 0) {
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
                     // With no break, the last match wins. Example: confirming committee 7 sets
                     // cmt_num to 7; this loop finds it at index k and selects it, then cmt_num
                     // goes back to 0 so a later manual street change does not jump to it again.
                     for (int k = 0; k < cmtlist.size(); k++) {
                         if (cmtlist.get(k).getCmt_id() == cmt_num) {
                             filter_cmt_sp.setSelection(k);
                         }
                     }
                     cmt_num = 0;
                     // A cascaded selection, caused by rebuilding the committee adapter, only uses
                     // up one pendingSelectionCount count. A request goes out only once the count is down
                     // to 1 or below.
                     if (pendingSelectionCount > 1) {
                         pendingSelectionCount--;
                     } else {
                         refreshData();
                     }
                 }

                 Log.d("tag", "street_id------->" + street_id);
         } else if (i == R.id.act_filter_cmt_sp) {
                 if (position >= 0 && position < cmtlist.size()) {
                     // son is rebuilt with the placeholder first, then every content entry whose
                     // committee id string equals the chosen committee's id.
                     son.clear();
                     son.add(0, new ContentInfo("0", "0", "所有小区"));
                     if (4 == power) {
                         // A committee user needs more than one content entry loaded; otherwise
                         // the content list is fetched again, and its reply rebuilds son through
                         // initListData.
                         if (contentInfo_list.size() > 1 && contentInfo_list != null) {
                             for (int a = 0; a < contentInfo_list.size(); a++) {
                                 if (contentInfo_list.get(a).getCmt_id().equals(cmtlist.get(position).getCmt_id() + "")) {
                                     son.add(contentInfo_list.get(a));
                                     Log.d("son-msg", "son: " + son.size());
                                 }
                             }
                             setContAdapter();
                         } else {
                             getStreetAndCmt();
                         }
                     } else {
                         for (int a = 0; a < contentInfo_list.size(); a++) {
                             if (contentInfo_list.get(a).getCmt_id().equals(cmtlist.get(position).getCmt_id() + "")) {
                                 son.add(contentInfo_list.get(a));
                                 Log.d("son-msg", "son: " + son.size());
                             }
                         }
                         setContAdapter();
                     }
                     // The chosen committee id is stored after son is rebuilt and before any
                     // refresh uses it.
                     cmt_id = cmtlist.get(position).getCmt_id();
                     // Same rule as the street branch: while pendingSelectionCount > 1 the event decrements it
                     // and no page request is sent.
                     if (pendingSelectionCount > 1) {
                         pendingSelectionCount--;
                     } else {
                         refreshData();
                     }
                 }
         } else if (i == R.id.act_filter_cont_sp) {
                 // The position indexes son, and its ret id must be a numeric string, as
                 // Integer.parseInt throws NumberFormatException otherwise. This branch does not
                 // check pendingSelectionCount, so it always reloads.
                 type_id = Integer.parseInt(son.get(position).getRet_id());
                 refreshData();
                 Log.d("tag_cca", "son------>:" + son.get(position).getRet_id());
         }
     }
    }

@Override
public void onNothingSelected(AdapterView<?> parent) {

        }

/**
 * Both branches put a new adapter over son on the spinner.
 */
private void setContAdapter(){
    if (contAdapter == null) {
        contAdapter = new StrResidentialAdapter(context, son);
        filter_type_sp.setAdapter(contAdapter);
    } else {
        contAdapter = new StrResidentialAdapter(context, son);
        filter_type_sp.setAdapter(contAdapter);
        contAdapter.notifyDataSetChanged();
    }
    // Reselects the pending content id, if any, after the new adapter is set. Without a match, the
    // spinner stays at position 0. One committee selection can call this twice, so the pending id
    // is kept while the list holds it and dropped once another committee's list is shown.
    for (int count = 0; count < son.size(); count++) {
        if (son.get(count).getRet_id().equals(ret_num + "")) {

            filter_type_sp.setSelection(count);
            return;
        }
    }
    ret_num = 0;
}

    private void setCmtAdapter() {
        // Group 3 gets its adapter only on the first call and keeps the committee spinner enabled.
        switch (power) {
            case 3:
                if (cmtAdapter == null) {
                    cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                    filter_cmt_sp.setAdapter(cmtAdapter);
                }
                filter_cmt_sp.setEnabled(true);
                break;
            case 4:
                // On its first call for a committee user, the street's committees are replaced by
                // the user's own committee only; the committee spinner is then locked, and so is
                // content when a ret id is fixed.
                if (cmtAdapter == null) {
                    cmtlist.clear();
                    CmtInfo c = db.selectCmtById(AppInfo.userInfo.getUser_type_id() + "");
                    if (c != null)
                        cmtlist.add(c);
                    cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                    filter_cmt_sp.setAdapter(cmtAdapter);
                }
                filter_cmt_sp.setEnabled(false);
                if (AppInfo.userInfo.getRet_id() != 0) {
                    filter_type_sp.setEnabled(false);
                }
                break;
            case 5:
                // Group 5 gets a new adapter on every call while the list has entries.
                if (cmtlist != null && cmtlist.size() > 0) {
                    if (cmtAdapter == null) {
                        cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                        filter_cmt_sp.setAdapter(cmtAdapter);
                    } else {
                        cmtAdapter = new CmtSpinnerAdapter(context, cmtlist);
                        filter_cmt_sp.setAdapter(cmtAdapter);
                        cmtAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Resetting the page before the request makes the reply replace the list. Example: req_page 5
     * becomes 1, "1" is sent and req_page ends at 2.
     */
    private void refreshData() {
        req_page = 1;
        isRefresh = true;
        getActData();
    }

    /**
     * A pending refresh takes priority, so only one flag is cleared per reply; the list view is
     * then given the count from JsonUtil.ActResult, or 0 on any failure.
     */
    private void stopLoading(int i) {
        if (isRefresh) {
            isRefresh = false;
            refresh_srl.setRefreshing(false);
        } else if (isLoad) {
            isLoad = false;
        }
        act_lv.onLoadComplete(i);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null payload is handled as an application error for any what code.
            String obj = (String) msg.obj;
            if (obj != null) {
                // Code 0x13 carries message text that is shown as it is before loading stops.
                if (msg.what == 0x13) {
                    Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
                    stopLoading(0);
                } else if (msg.what == 0x27) {
                    HttpResponseInfo hr = JsonUtil.getHttpResponseInfo(obj);
                    int result;
                    if (hr != null) {
                        if ("0".equals(hr.getCode())) {
                            // req_page is 2 only after a page-1 request. Example: refreshData
                            // sends page 1 and leaves 2, so this reply clears the list; a
                            // load-more then sends 2 and leaves 3, and its reply is appended.
                            if (req_page == 2) {
                                list.clear();
                            }
                            result = JsonUtil.ActResult(list, hr.getData());
                            refreshAdapter();
                            stopLoading(result);

                        } else if ("101".equals(hr.getCode())) {
                            Toast.makeText(context, context.getString(R.string.login_too_long_time), Toast.LENGTH_LONG).show();
                            Intent intent_login = new Intent(context, LoginActivity.class);
                            intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent_login.putExtra("come_my", "token");
                            context.startActivity(intent_login);
                            stopLoading(0);
                        } else {
                            // Other codes show the server's message, or a generic error when it is
                            // empty.
                            if (hr.msgNotEmpty())
                                Toast.makeText(context, hr.getMsg(), Toast.LENGTH_SHORT).show();
                            else Toast.makeText(context, R.string.get_data_error, Toast.LENGTH_SHORT).show();
                            stopLoading(0);
                        }
                    } else {
                        // A reply that cannot be parsed shows a data error and stops loading.
                        Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();
                        stopLoading(0);
                    }
                } else if (msg.what == 0x29) {
                    //街道小区信息
                    String code = MyJSON.onlyOneResult((String) msg.obj);
                    // The street and committee reply never calls stopLoading; code 101 is passed
                    // over here with no message.
                    if ("0".equals(code)) {
                        HashMap<String, List> map = MyJSON.StreetCmtResult((String) msg.obj);
                        if(map != null){
                            //（内容列表）数据
                            contentInfo_list.clear();
                            // The old list is emptied before the reference is swapped.
                            contentInfo_list = map.get("contentList");
                            // initListData rebuilds son from the new list, which only affects
                            // committee users.
                            initListData();
                        }

                    } else if (!"101".equals(code)) {
                        String[] strs = MyJSON.codeMessageResult((String) msg.obj);
                        // The second element holds the server's message text.
                        if (strs[1] != null && strs[1].length() > 0)
                            Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // Any other what code is handled as a data error.
                    Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();
                    stopLoading(0);
                }
            } else {
                stopLoading(0);
                Toast.makeText(context, R.string.app_error, Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void refreshAdapter() {
        // The adapter is created once over list; list is never reassigned after initData, so later
        // calls only notify it of changes.
        if (adapter == null) {
            adapter = new ActAdapter(list, context);
            act_lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
