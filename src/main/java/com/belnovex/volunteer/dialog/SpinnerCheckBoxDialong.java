/*
 * Lets the user tick and untick skills in a list and hands the same list back. The constructor
 * stores the caller's list, inflates the layout, then binds a SkillAdapter over it. Each row tap
 * flips that item's checked flag and redraws the rows. The caller reads the result through
 * getListInfo.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.SkillAdapter;
import com.belnovex.volunteer.entity.SkillInfo;

import java.util.List;

//选取技能
public class SpinnerCheckBoxDialong extends Dialog{
    
    private TextView title_tv;
    private TextView onbtn;
    private TextView offbtn;
    
    private ListView lv;

    private SkillAdapter adapter;
    
    private List<SkillInfo> list;
    
    public SpinnerCheckBoxDialong(Context context,List<SkillInfo> list) {
        super(context,R.style.Dialog);
        this.list = list;
        // init must come before initData, which needs lv to exist.
        init();
        initData(context);
    }
    
    private void init(){
        View view= LayoutInflater.from(getContext()).inflate(R.layout.spinner_checkbox_dialong_layout, null);
        title_tv = (TextView)view.findViewById(R.id.scbd_title_tv);
        lv = (ListView)view.findViewById(R.id.scbd_list_lv);
        onbtn = (TextView)view.findViewById(R.id.scbd_onbtn);
        offbtn = (TextView)view.findViewById(R.id.scbd_offbtn);
        
        super.setContentView(view);

    }
    
    private void initData(Context context){
        adapter = new SkillAdapter(context,list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Flips the flag on the SkillInfo object itself, so the caller's list changes in
                // place; a row tapped twice ends where it started.
                if(list.get(position).isChecked()){
                    list.get(position).setChecked(false);
                }else{
                    list.get(position).setChecked(true);
                }
                // Without this the rows would keep showing the old check states.
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    //设置标题内容
    public void setTitleText(String title){
        title_tv.setText(title);
    }

    //传回值
    public  List<SkillInfo> getListInfo(){
        // Returns the same list passed to the constructor, now carrying the user's checked flags,
        // not a copy.
        return  list;
    }
    
    /**
     * No default listener is set on either button, so the dialog stays open unless the caller's
     * listener closes it.
     */
    public void setOnBtnOnClickListener(View.OnClickListener listener){
        onbtn.setOnClickListener(listener);
    }
   
    public void setOffBtnOnClickListener(View.OnClickListener listener){
        offbtn.setOnClickListener(listener);
    }
}
