/*
 * Holds the activity filter chosen in a slide-in dialog: a recommended-only flag, a status code, a
 * sort field and direction, a start/end date range, and a cascading street → community →
 * residential-area selection. The constructor inflates the layout, wires the views, places the
 * window at the top right, loads streets and activity types from the database with an id-0 "all"
 * entry first, then fills the sort and street spinners. Picking a street rebuilds clist from the
 * database, picking a community filters contentInfo_list into son_list, and the last spinner
 * records an id from son_list. Callers read the results through the getters when the confirm
 * button's listener fires.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.MainActivity;
import com.belnovex.volunteer.adapter.CmtSpinnerAdapter;
import com.belnovex.volunteer.adapter.MySpinnerAdapter;
import com.belnovex.volunteer.adapter.SrtSpinnerAdapter;
import com.belnovex.volunteer.adapter.StrResidentialAdapter;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.entity.ActTypeInfo;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.ContentInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each spinner and button in the layout reports to this one object, and onItemSelected and onClick
 * tell the source apart by view id.
 */
public class FilterActDialog extends Dialog implements AdapterView.OnItemSelectedListener, android.view.View.OnClickListener {

    private Context context;

    private CheckBox filter_only_recommend_cb;
    /**
     * 1 when the recommended-only box is checked, 0 otherwise, kept in step by the checkbox
     * listener.
     */
    private int recommend;


    private Button all_btn;
    private Button not_start_btn;
    private Button entering_btn;
    private Button doing_btn;
    private Button end_btn;
    private Button freezeed_btn;
    private Button cancel_btn;
    /**
     * Status code of the highlighted status button: 0 all, 1, 3, 4, 5, 6 or 7. No button uses 2.
     */
    private int act_active;


    private Button asc_btn;
    private Button desc_btn;


    private TextView start_time_tv;
    private TextView end_time_tv;
    /**
     * Both dates hold the DateDialog string, or null after a reset. The getters without the
     * underscore also turn "" into null.
     */
    private String start_time;
    private String end_time;


    private Spinner filter_street_sp;
    private Spinner filter_cmt_sp;
    private Spinner filter_type_sp;
    /**
     * Id of the entry chosen in each of the three cascading spinners. The value 0 is the leading
     * "all" entry.
     */
    private int street_id;
    private int cmt_id;
    /**
     * Parsed from the ret_id of the chosen son_list entry, not from tlist.
     */
    private int type_id;


    private Button yes_btn;
    private Button no_btn;


    private VolunteerDBUtil db;
    /**
     * Index 0 of streetlist is always the id-0 entry added in the constructor.
     */
    private List<StreetInfo> streetlist;
    /**
     * Created once in the constructor and then cleared and refilled in place on each street pick,
     * so the adapter built from it in setCmtAdapter keeps the same list instance.
     */
    private List<CmtInfo> clist;
    private List<ActTypeInfo> tlist;

    //排序类型
    private Spinner filter_sort_type_sp;
    private int sort_type;
    /**
     * Spinner rows: index 0 is first_str, 1 to 5 are the sort fields, so sort_type equals the
     * selected position.
     */
    private List<Object> slist;

    //请求排序类型，0-默认不请求，1-升序，2-降序
    private int sort;

    /**
     * Label of the leading "all" entry, loaded from R.string.not_max. The same string also labels
     * the single entry used when a street has no communities.
     */
    private String first_str;

    public List<StreetInfo> getStreetlist() {
        return streetlist;
    }

    public void setStreetlist(List<StreetInfo> streetlist) {
        this.streetlist = streetlist;
    }

    public List<CmtInfo> getClist() {
        return clist;
    }

    public void setClist(List<CmtInfo> clist) {
        this.clist = clist;
    }

    /**
     * Has to run after setContentView, because each findViewById here needs the inflated layout.
     * The confirm button gets no listener here; callers attach one through setYesOnClickListener.
     */
    private void init() {
        filter_only_recommend_cb = (CheckBox) findViewById(R.id.filter_only_recommend_cb);
        // Keeps recommend in step with the box both for user taps and for setChecked calls from
        // setRecommend and resetData.
        filter_only_recommend_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recommend = 1;
                } else {
                    recommend = 0;
                }
            }
        });

        all_btn = (Button) findViewById(R.id.filter_all_btn);
        not_start_btn = (Button) findViewById(R.id.filter_not_start_btn);
        entering_btn = (Button) findViewById(R.id.filter_entering_btn);
        doing_btn = (Button) findViewById(R.id.filter_doing_btn);
        end_btn = (Button) findViewById(R.id.filter_end_btn);
        freezeed_btn = (Button) findViewById(R.id.filter_freezeed_btn);
        cancel_btn = (Button) findViewById(R.id.filter_cancel_btn);

        all_btn.setOnClickListener(this);
        not_start_btn.setOnClickListener(this);
        entering_btn.setOnClickListener(this);
        doing_btn.setOnClickListener(this);
        end_btn.setOnClickListener(this);
        freezeed_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);


        filter_sort_type_sp = (Spinner) findViewById(R.id.filter_sort_type_sp);
        filter_sort_type_sp.setOnItemSelectedListener(this);

        asc_btn = (Button) findViewById(R.id.filter_asc_btn);
        desc_btn = (Button) findViewById(R.id.filter_desc_btn);
        asc_btn.setOnClickListener(this);
        desc_btn.setOnClickListener(this);


        start_time_tv = (TextView) findViewById(R.id.filter_start_time_tv);
        start_time_tv.setOnClickListener(this);
        end_time_tv = (TextView) findViewById(R.id.filter_end_time_tv);
        end_time_tv.setOnClickListener(this);


        filter_street_sp = (Spinner) findViewById(R.id.filter_street_sp);
        filter_cmt_sp = (Spinner) findViewById(R.id.filter_cmt_sp);
        filter_type_sp = (Spinner) findViewById(R.id.filter_type_sp);

        filter_street_sp.setOnItemSelectedListener(this);
        filter_cmt_sp.setOnItemSelectedListener(this);
        filter_type_sp.setOnItemSelectedListener(this);


        //确定和重置按钮
        yes_btn = (Button) findViewById(R.id.filter_yes_btn);
        // Only the reset button is routed to onClick. The confirm button is left for the caller.
        no_btn = (Button) findViewById(R.id.filter_no_btn);
        no_btn.setOnClickListener(this);
    }

    /**
     * Needs streetlist, so it runs at the end of the constructor, after the street list has been
     * loaded.
     */
    private void initData() {
        //初始化排序
        slist = new ArrayList<Object>();
        // Position 0 means no sort field, which the asc/desc buttons and the sort spinner handler
        // check through sort_type == 0.
        slist.add(first_str);
        slist.add(context.getString(R.string.sort_1));
        slist.add(context.getString(R.string.sort_2));
        slist.add(context.getString(R.string.sort_3));
        slist.add(context.getString(R.string.sort_4));
        slist.add(context.getString(R.string.sort_5));

        MySpinnerAdapter adapter = new MySpinnerAdapter(context, slist);
        filter_sort_type_sp.setAdapter(adapter);


        //初始化街道选择器
        SrtSpinnerAdapter sAdapter = new SrtSpinnerAdapter(context, streetlist);
        filter_street_sp.setAdapter(sAdapter);
    }

    /**
     * Both adapters are created lazily on the first cascade and then only refreshed.
     */
    private CmtSpinnerAdapter cAdapter;
    private StrResidentialAdapter contAdapter;

    private int cmd_num = 0;

    public int getCmd_num() {
        return cmd_num;
    }

    public void setCmd_num(int cmd_num) {
        this.cmd_num = cmd_num;
    }

    /**
     * Does nothing for an empty list. On the first call it builds the adapter; later calls refresh
     * it and fall back to position 0. It then selects the entry whose id equals cmt_main_num, so
     * with cmt_main_num 12 and clist [0, 5, 12] the spinner ends on index 2. With no match it
     * stays on index 0.
     */
    private void setCmtAdapter() {
        if (clist == null || clist.size() <= 0) {
            return;
        } else {
            if (cAdapter == null) {
                cAdapter = new CmtSpinnerAdapter(context, clist);
                filter_cmt_sp.setAdapter(cAdapter);
            } else {
                cAdapter.notifyDataSetChanged();
                filter_cmt_sp.setSelection(0);
            }

            Log.d("Dialog aaa", "clist: " + clist.size());
            for (int i = 0; clist.size() > i; i++) {
                if (clist.get(i).getCmt_id() == cmt_main_num) {
                    filter_cmt_sp.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * 设置街道和社区的下拉框是否可以选择
     */
    public void setStreetAndCmtSpinnerEnabled(boolean flag) {
        // Each flag simply enables or disables the spinners. Their current selections and stored
        // ids are left alone.
        filter_street_sp.setEnabled(flag);
        filter_cmt_sp.setEnabled(flag);
    }

    /**
     * 设置街道的下拉框是否可以选择
     */
    public void setStreetEnabled(boolean flag) {
        filter_street_sp.setEnabled(flag);
    }

    /**
     * 设置社区的下拉框是否可以选择
     */
    public void setCmtSpinnerEnabled(boolean flag) {
        filter_cmt_sp.setEnabled(flag);
    }

    /**
     * 设置活动类型的下拉框是否可以选择
     */
    public void settypeSpinnerEnabled(boolean flag) {
        filter_type_sp.setEnabled(flag);
    }


    /**
     * 获取，设置是否只查询已推荐的活动
     */
    public int getRecommend() {
        return recommend;
    }

    /**
     * Any nonzero value checks the box. If the box was unchecked, the listener then overwrites
     * recommend with 1, so setRecommend(2) on an unchecked box leaves 1, while on a checked box it
     * leaves 2.
     */
    public void setRecommend(int recommend) {
        this.recommend = recommend;
        if (recommend == 0) {
            filter_only_recommend_cb.setChecked(false);
        } else {
            filter_only_recommend_cb.setChecked(true);
        }
    }


    /**
     * 获取街道id
     */
    public int getStreetId() {
        return street_id;
    }

    /**
     * 获取社区id
     */
    public int getCmtId() {
        return cmt_id;
    }

    /**
     * 获取活动分类id
     */
    public int getTypeId() {
        return type_id;
    }

    /**
     * 获取活动排序类型
     */
    public int getSort_type() {
        return sort_type;
    }

    /**
     * 获取活动排序方式
     */
    public int getSort() {
        return sort;
    }


    /**
     * 获取活动开始时间
     */
    public String getStart_time() {
        return start_time;
    }

    /**
     * 获取活动结束时间
     */
    public String getEnd_time() {
        return end_time;
    }

    /**
     * 获取活动状态
     */
    public int getAct_active() {
        return act_active;
    }

    /**
     * The style call must come before the assignment, because it needs the old code to
     * un-highlight the previous button. Setting the current value again does nothing.
     */
    public void setAct_active(int act_active) {

        if (this.act_active != act_active) {
            setConditionBtnStyle(this.act_active, act_active);
            this.act_active = act_active;
        }
    }

    /**
     * 获取街道，社区id，活动分类id数组
     */
    public int[] getIds() {
        // Order is street, community, then the son_list-based id.
        return new int[]{street_id, cmt_id, type_id};
    }

    /**
     * 设置街道，社区id，活动分类id数组
     */
    public void setIds(int street_id, int cmt_id, int activity_type) {
        // Each id is looked up in its current list. When no entry matches, that field and its
        // spinner are left unchanged.
        if (this.street_id != street_id) {
            for (int i = 0; i < streetlist.size(); i++) {
                if (streetlist.get(i).getStreet_id() == street_id) {
                    filter_street_sp.setSelection(i);
                    this.street_id = street_id;
                    break;
                }
            }
        }

        // clist reflects the street selected so far, so a community id outside that street is not
        // found here.
        if (this.cmt_id != cmt_id) {
            for (int i = 0; i < clist.size(); i++) {
                if (clist.get(i).getCmt_id() == cmt_id) {
                    this.cmt_id = cmt_id;
                    filter_cmt_sp.setSelection(i);
                    break;
                }
            }
        }

        if (this.type_id != activity_type) {
            for (int i = 0; i < son_list.size(); i++) {
                // ret_id is a string, so the int is compared as its decimal text, e.g. 7 against
                // "7".
                if (son_list.get(i).getRet_id().equals(activity_type + "")) {
                    this.type_id = activity_type;
                    filter_type_sp.setSelection(i);

                    break;
                }
            }
        }
    }

    /**
     * 获取开始时间，如果为""返回null
     */
    public String getStartTime() {
        // Null and "" both come back as null, so an unset or reset date reads the same to callers.
        if (start_time != null && start_time.length() > 0) {
            return start_time;
        }
        return null;
    }

    /**
     * 获取结束时间，如果为""返回null
     */
    public String getEndTime() {
        if (end_time != null && end_time.length() > 0) {
            return end_time;
        }
        return null;
    }

    /**
     * 设置-确定-的点击事件
     */
    public void setYesOnClickListener(View.OnClickListener l) {
        // Replaces any earlier listener on the confirm button. The dialog does not dismiss itself
        // on confirm.
        yes_btn.setOnClickListener(l);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.filter_street_sp) { //街道
            //设置社区分类数据
            if (position >= 0 && position < streetlist.size()) {
                street_id = streetlist.get(position).getStreet_id();
                clist.clear();
                // The "all" street (id 0) offers only one community entry, with id 0. The database
                // is queried only for a real street id, passed as text.
                if (street_id == 0) {
                    clist.add(new CmtInfo(0, context.getResources().getString(R.string.not_max), street_id));
                } else {
                    List<CmtInfo> list = db.selectAllCmtByStreetId(street_id + "");
                    if (list != null && list.size() > 0) {
                        //添加全部
                        clist.add(new CmtInfo(0, first_str, street_id));
                        for (CmtInfo c : list) {
                            clist.add(c);
                        }
                    } else {
                        clist.add(new CmtInfo(0, context.getResources().getString(R.string.not_max), street_id));
                    }
                }
                // Refreshing the community spinner moves its selection, which fires this method
                // again for filter_cmt_sp and so rebuilds son_list in turn.
                setCmtAdapter();
            }
        } else if (viewId == R.id.filter_cmt_sp) { //社区
            //设置小区数据
            if (position >= 0 && position < clist.size()) {
                cmt_id = clist.get(position).getCmt_id();

                Log.d("tag", "--->cmt_id:" + cmt_id);

                son_list.clear();
                // Index 0 is always an id-0 "all areas" entry, ahead of the matches.
                son_list.add(0, new ContentInfo("0", "0", "所有小区"));

                for (int i = 0; i < contentInfo_list.size(); i++) {
                    // Matches on cmt_id text. With community 12 selected, every contentInfo_list
                    // entry whose cmt_id is "12" is kept. Choosing the id-0 entry keeps only
                    // entries whose cmt_id is "0".
                    if (contentInfo_list.get(i).getCmt_id().equals(clist.get(position).getCmt_id() + "")) {
                        son_list.add(contentInfo_list.get(i));
                    }
                }

                setConAdapter();
            }
        } else if (viewId == R.id.filter_type_sp) { //小区
            //记录所选id
            if (position >= 0 && position < son_list.size()) {
                // Throws NumberFormatException if a ret_id is not a decimal integer. The leading
                // entry always yields 0.
                type_id = Integer.parseInt(son_list.get(position).getRet_id());
                Log.d("tag", "--->type_id:" + type_id);
            }
        } else if (viewId == R.id.filter_sort_type_sp) { //排序类型
            if (position >= 0 && position < slist.size()) {
                sort_type = position;

                // Going back to no sort field also clears the direction and both highlights.
                if (position == 0) {
                    sort = 0;
                    asc_btn.setBackgroundResource(R.drawable.white_btn_bg);
                    desc_btn.setBackgroundResource(R.drawable.white_btn_bg);
                } else {
                    // A direction already chosen is kept when moving between real fields: from
                    // field 3 with ascending to field 1, sort stays 1. Only a move away from
                    // position 0 with sort 0 sets the default.
                    if (sort == 0) {
                        //默认降序
                        sort = 2;
                        desc_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as setCmtAdapter: build or refresh, fall back to index 0, then prefer the entry
     * whose ret_id equals type_main_num.
     */
    private void setConAdapter() {
        if (contAdapter == null) {
            contAdapter = new StrResidentialAdapter(context, son_list);
            filter_type_sp.setAdapter(contAdapter);
            filter_type_sp.setSelection(0);
        } else {
            contAdapter.notifyDataSetChanged();
            filter_type_sp.setSelection(0);
        }
        Log.d("Dialog aaa", "son_list: " + son_list.size());
        if (son_list != null && son_list.size() > 0) {
            for (int i = 0; son_list.size() > i; i++) {
                if (son_list.get(i).getRet_id().equals(type_main_num + "")) {
                    filter_type_sp.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilt by each community pick and read by setConAdapter, setIds, set_stId and the last
     * spinner's handler.
     */
    private List<ContentInfo> son_list = new ArrayList<ContentInfo>();

    public List<ContentInfo> getSon_list() {
        return son_list;
    }

    public void setSon_list(List<ContentInfo> son_list) {
        this.son_list = son_list;
    }

    /**
     * Target community and area ids stored by set_stId. The cascades read them when they rebuild
     * clist and son_list, so the wanted entries get selected after the lists change.
     */
    private int cmt_main_num = 0, type_main_num = 0;

    /**
     * Stores the targets first, because the selections below fire onItemSelected, which rebuilds
     * clist and son_list and relies on setCmtAdapter and setConAdapter to reselect using the
     * stored values. A size above 1 means the list holds more than its leading entry.
     */
    public void set_stId(int st_id, int cmt_main_num, int type_id, List<ContentInfo> sonList) {
        this.cmt_main_num = cmt_main_num;
        type_main_num = type_id;
        filter_street_sp.setSelection(0);
        filter_cmt_sp.setSelection(0);
        filter_type_sp.setSelection(0);
        Log.d("Dialog aaa", "st_id: " + st_id + "cmt_main_num" + cmt_main_num + "type_id" + type_id);
        if (streetlist != null && streetlist.size() > 1) {
            for (int i = 0; streetlist.size() > i; i++) {
                if (streetlist.get(i).getStreet_id() == st_id) {
                    filter_street_sp.setSelection(i);
                    break;
                }
            }
        }
        if (clist != null && clist.size() > 1) {
            for (int i = 0; clist.size() > i; i++) {
                if (clist.get(i).getCmt_id() == cmt_main_num) {
                    filter_cmt_sp.setSelection(i);
                    break;
                }
            }
        }
        if (son_list != null && son_list.size() > 1) {
            for (int i = 0; son_list.size() > i; i++) {
                if (son_list.get(i).getRet_id().equals(type_id + "")) {
                    filter_type_sp.setSelection(i);
                    return;
                }
            }
        }
    }


    /**
     * Full area list that each community selection filters into son_list.
     */
    private List<ContentInfo> contentInfo_list;

    public FilterActDialog(Context context, List<ContentInfo> contentInfo_list) {
        // The custom dialog style is passed to the superclass, and the layout is set before init
        // so its views can be found.
        super(context, R.style.Dialog);
        super.setContentView(R.layout.filter_act_layout);
        this.context = context;
        this.db = MainActivity.getDBUtil();
        this.first_str = context.getResources().getString(R.string.not_max);


        init();

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
        // The dialog takes 80% of the screen width stored in AppInfo, truncated: a 1080-pixel
        // screen gives 864.
        params.width = (int) (AppInfo.screenWidth * 0.8);
        dialogWindow.setAttributes(params);


        //初始化行政区划
        clist = new ArrayList<CmtInfo>();
        streetlist = db.selectAllStreet();
        if (streetlist != null && streetlist.size() > 0) {
            //为了方便，将-全部-也保存到集合中
            streetlist.add(0, new StreetInfo(0, first_str));
        } else {
            streetlist = new ArrayList<StreetInfo>();
            streetlist.add(new StreetInfo(0, first_str));
        }

        //初始化活动分类
        tlist = db.selectAllActType();
        if (tlist != null && tlist.size() > 0) {
            //为了方便，将-全部-也保存到集合中
            tlist.add(0, new ActTypeInfo(0, first_str));
        } else {
            tlist = new ArrayList<ActTypeInfo>();
            tlist.add(new ActTypeInfo(0, first_str));
        }

        this.contentInfo_list = contentInfo_list;

        // Runs last, after streetlist has its leading entry, because the street adapter is built
        // from it.
        initData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.filter_start_time_tv) { //开始时间点击事件
            final DateDialog dateDialog = new DateDialog(context);
            dateDialog.setTitleText(context.getResources().getString(R.string.time_cue_start));
            dateDialog.setEditTextColor(context);
            // The picker starts from the date currently shown, or from the field's text as-is when
            // none has been picked.
            dateDialog.setYearMonthDay(start_time_tv.getText().toString());

            dateDialog.setOnBtnOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The start date is stored as picked. Only the end-time handler compares the
                    // two dates.
                    start_time = dateDialog.getDateString();
                    start_time_tv.setText(start_time);
                    dateDialog.dismiss();
                }
            });
            dateDialog.setOffBtnOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dateDialog.dismiss();
                }
            });

            dateDialog.show();
        } else if (viewId == R.id.filter_end_time_tv) { //结束时间点击事件
            final DateDialog dateDialog = new DateDialog(context);
            dateDialog.setTitleText(context.getResources().getString(R.string.time_cue_end));
            dateDialog.setEditTextColor(context);
            dateDialog.setYearMonthDay(end_time_tv.getText().toString());

            dateDialog.setOnBtnOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the previous end time so it can be put back if the new one is
                    // rejected.
                    String shown = end_time;
                    end_time = dateDialog.getDateString();

                    // End time is checked only when a start time is set. Equal dates pass. A later
                    // start shows a toast, keeps the date dialog open and the end time shown.
                    if (start_time != null && start_time.length() > 0) {
                        // Both strings go through TimeUtil.getStringToDate and are compared as
                        // longs: a start of 200 against an end of 100 is rejected, and 100 against
                        // 100 passes.
                        long st = TimeUtil.getStringToDate(start_time);
                        long et = TimeUtil.getStringToDate(end_time);

                        if (st > et) {
                            Toast.makeText(context, R.string.end_time_error, Toast.LENGTH_SHORT).show();
                            end_time = shown;
                        } else {
                            end_time_tv.setText(end_time);
                            dateDialog.dismiss();
                        }
                    } else {
                        end_time_tv.setText(end_time);
                        dateDialog.dismiss();
                    }
                }
            });
            dateDialog.setOffBtnOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dateDialog.dismiss();
                }
            });

            dateDialog.show();
        } else if (viewId == R.id.filter_asc_btn) {    //升序
            // Tapping the active direction does nothing. A direction needs a sort field, so with
            // sort_type 0 only a hint is shown and sort stays 0.
            if (sort != 1) {
                if (sort_type == 0) {
                    Toast.makeText(context, R.string.sort_type_cue, Toast.LENGTH_SHORT).show();
                } else {
                    sort = 1;
                    asc_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                    desc_btn.setBackgroundResource(R.drawable.white_btn_bg);
                }
            }
        } else if (viewId == R.id.filter_desc_btn) {    //降序
            if (sort != 2) {
                if (sort_type == 0) {
                    Toast.makeText(context, R.string.sort_type_cue, Toast.LENGTH_SHORT).show();
                } else {
                    sort = 2;
                    desc_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                    asc_btn.setBackgroundResource(R.drawable.white_btn_bg);
                }
            }
        } else if (viewId == R.id.filter_no_btn) {   //重置

            resetData();

        } else if (viewId == R.id.filter_all_btn) { //全部

            // Each status button follows the same pattern: it restyles with the old code before
            // storing the new one, and re-tapping the active button does nothing.
            if (act_active != 0) {
                //设置状态
                setConditionBtnStyle(act_active, 0);

                act_active = 0;
            }

        } else if (viewId == R.id.filter_not_start_btn) {  //未开始
            if (act_active != 1) {
                //设置状态
                setConditionBtnStyle(act_active, 1);

                act_active = 1;
            }

        } else if (viewId == R.id.filter_entering_btn) {  //报名中

            if (act_active != 3) {
                //设置状态
                setConditionBtnStyle(act_active, 3);

                act_active = 3;
            }

        } else if (viewId == R.id.filter_doing_btn) {  //进行中

            if (act_active != 4) {
                //设置状态
                setConditionBtnStyle(act_active, 4);

                act_active = 4;
            }

        } else if (viewId == R.id.filter_end_btn) {  //已结束

            if (act_active != 5) {
                //设置状态
                setConditionBtnStyle(act_active, 5);

                act_active = 5;
            }

        } else if (viewId == R.id.filter_cancel_btn) {  //已取消

            if (act_active != 6) {
                //设置状态
                setConditionBtnStyle(act_active, 6);

                act_active = 6;
            }

        } else if (viewId == R.id.filter_freezeed_btn) {  //已冻结

            if (act_active != 7) {
                //设置状态
                setConditionBtnStyle(act_active, 7);

                act_active = 7;
            }

        }
    }

    /**
     * Clears the date range, sort, status and recommended flag for every user. The location
     * spinners are reset only for the user groups handled below.
     */
    private void resetData() {
        sort = 0;
        sort_type = 0;
        filter_sort_type_sp.setSelection(0);
        start_time = null;
        end_time = null;


        // Called even when act_active is already 0; it whitens then re-highlights the "all"
        // button, so the end state is the same.
        setConditionBtnStyle(act_active, 0);
        act_active = 0;

        desc_btn.setBackgroundResource(R.drawable.white_btn_bg);
        asc_btn.setBackgroundResource(R.drawable.white_btn_bg);

        //按用户组重置可选的筛选条件
        if (AppInfo.userInfo.getGroupid() == 3) {
            filter_cmt_sp.setSelection(0);

            filter_type_sp.setSelection(0);
            cmt_id = 0;
            type_id = 0;
        }
        // Group 4 resets only the area, and only when the user's ret_id is 0.
        if (AppInfo.userInfo.getGroupid() == 4 && AppInfo.userInfo.getRet_id() == 0) {
            filter_type_sp.setSelection(0);
            type_id = 0;
        }
        // Group 5 resets street, type and community. Other groups keep those spinner selections.
        if (AppInfo.userInfo.getGroupid() == 5) {
            filter_street_sp.setSelection(0);
            filter_type_sp.setSelection(0);
            filter_cmt_sp.setSelection(0);

            street_id = 0;
            cmt_id = 0;
            type_id = 0;
        }

        // Clearing the texts matters because the date pickers are seeded from them on the next
        // open.
        start_time_tv.setText("");
        end_time_tv.setText("");

        // Unchecking fires the checkbox listener, which sets recommend to 0.
        filter_only_recommend_cb.setChecked(false);
    }

    /**
     * 设置活动状态按钮样式
     */
    private void setConditionBtnStyle(int oldActive, int newActive) {

        // Codes outside 0, 1 and 3 to 7 (for example 2) match no case, so no button changes for
        // them.
        switch (oldActive) {
            case 0: //全部
                all_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            case 1: //未开始
                not_start_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            case 3: //报名中
                entering_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            case 4: //进行中
                doing_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            case 5: //已结束
                end_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            case 6: //已取消
                cancel_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            case 7: //已冻结
                freezeed_btn.setBackgroundResource(R.drawable.white_btn_bg);
                break;
            default:
                break;
        }

        switch (newActive) {
            case 0: //全部
                all_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            case 1: //未开始
                not_start_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            case 3: //报名中
                entering_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            case 4: //进行中
                doing_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            case 5: //已结束
                end_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            case 6: //已取消
                cancel_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            case 7: //已冻结
                freezeed_btn.setBackgroundResource(R.drawable.orange_btn_bg_unpressed);
                break;
            default:
                break;
        }
    }

}
