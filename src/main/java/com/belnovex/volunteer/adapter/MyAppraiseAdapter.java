/*
 * Shows the user's appraisals, one row per MyAppraiseInfo, with the activity name, a score label
 * and the comment text. Rows are inflated once and then reused through a holder stored in the view
 * tag.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.MyAppraiseInfo;

import java.util.List;

public class MyAppraiseAdapter extends BaseAdapter{
    /**
     * Elements are cast to MyAppraiseInfo in getView, so the list must hold only that type.
     */
    private List<Object> list;
    private Context context;
    
    public MyAppraiseAdapter(Context context,List<Object> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyAppraiseInfo mai = (MyAppraiseInfo) list.get(position);
        MyAppraiseAdapterView v;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.my_appraise_item_layout, null);
            v = new MyAppraiseAdapterView();
            v.act_name_tv = (TextView) convertView.findViewById(R.id.ma_act_name_tv);
            v.score_tv = (TextView) convertView.findViewById(R.id.ma_score_tv);
            v.appraise_tv = (TextView) convertView.findViewById(R.id.ma_appraise_tv);
            convertView.setTag(v);
        }else{
            v = (MyAppraiseAdapterView) convertView.getTag();
        }
        // A null comment, an empty one, or the literal text "null" all show the none string, and
        // any other comment is shown as it is.
        if(mai.getComment() != null){
            if(mai.getComment().length() == 0 || "null".equals(mai.getComment())){
                v.appraise_tv.setText(R.string.none);
            }else{
                v.appraise_tv.setText(mai.getComment());
            }
        }else{
            v.appraise_tv.setText(R.string.none);
        }
        if(mai.getAct_name() != null){
            v.act_name_tv.setText(mai.getAct_name());
        }
        // The score maps to a label: 0 gives not_has_score, 1 commonly, 2 well and 3 excellent.
        if(mai.getScore() == 0){
            v.score_tv.setText(R.string.not_has_score);
        }else if(mai.getScore() == 1){
            v.score_tv.setText(R.string.commonly);
        }else if(mai.getScore() == 2){
            v.score_tv.setText(R.string.well);
        }else if(mai.getScore() == 3){
            v.score_tv.setText(R.string.excellent);
        }
        return convertView;
    }
    
    /**
     * Caches the three text views of one row.
     */
    class MyAppraiseAdapterView{
        private TextView act_name_tv;
        private TextView score_tv;
        private TextView appraise_tv;
    }
    
}
