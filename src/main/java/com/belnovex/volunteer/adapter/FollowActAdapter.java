/*
 * Binds FollowInfo items to rows showing an activity name and status, inflating each row once and
 * caching its two text views in a TypeView holder stored as the view's tag.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.FollowInfo;

import java.util.List;

public class FollowActAdapter extends BaseAdapter{
    private List<FollowInfo> list;
    private Context context;
    
    public FollowActAdapter(Context context,List<FollowInfo> list){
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
        FollowInfo at = list.get(position);
        TypeView v;
        // A reused row skips inflation, because the holder in its tag already points at its text
        // views.
        if(convertView == null){
            v = new TypeView();
            convertView = LayoutInflater.from(context).inflate(R.layout.fol_list_item_layout, null);
            v.act_name_tv = (TextView) convertView.findViewById(R.id.fol_item_act_name_tv);
            v.act_status_tv = (TextView) convertView.findViewById(R.id.fol_item_act_status_tv);
            convertView.setTag(v);
        }else{
            v = (TypeView) convertView.getTag();
        }
        // A null name or status skips setText for that field.
        if(at.getAct_name() != null){
            v.act_name_tv.setText(at.getAct_name());
        }
        if(at.getAct_status() != null){
            v.act_status_tv.setText(at.getAct_status());
        }
        return convertView;
    }
    
    /**
     * Holder for one row's two text views.
     */
    class TypeView{
        private TextView act_name_tv;
        private TextView act_status_tv;
    }
    
}
