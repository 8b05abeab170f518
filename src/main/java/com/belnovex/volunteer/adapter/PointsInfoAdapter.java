/*
 * Lists points records, one row per PointsInfo, with a remark, the user's point total, a time and
 * the points gained. Each row is inflated once and then rebound through the PointsInfoAdapterView
 * holder kept in its tag.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.PointsInfo;

import java.util.List;

public class PointsInfoAdapter extends BaseAdapter{
    /**
     * Elements are cast to PointsInfo in getView, so the list must hold only that type.
     */
    private List<Object> list;
    private Context context;
    
    public PointsInfoAdapter(Context context,List<Object> list){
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
        PointsInfo pi = (PointsInfo) list.get(position);
        PointsInfoAdapterView v;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.point_info_item_layout, null);
            v = new PointsInfoAdapterView();
            v.comment_tv = (TextView) convertView.findViewById(R.id.point_comment);
            v.my_point_tv = (TextView) convertView.findViewById(R.id.point_my_point);
            v.time_tv = (TextView) convertView.findViewById(R.id.point_time);
            v.get_point_tv = (TextView) convertView.findViewById(R.id.point_get_point);
            convertView.setTag(v);
        }else{
            v = (PointsInfoAdapterView) convertView.getTag();
        }
        // Each field is set only when its value is non-null.
        if(pi.getComment() != null){
            v.comment_tv.setText(pi.getComment());
        }
        if(pi.getPoint() != null){
            v.my_point_tv.setText(pi.getPoint());
        }
        if(pi.getTime() != null){
            v.time_tv.setText(pi.getTime());
        }
        // Gained points carry their units in parentheses when units exist: a gPoint of "+5" with
        // units "h" shows "+5(h)", and without units it shows "+5".
        if(pi.getgPoint() != null){
            if(pi.getUnits() != null){
                v.get_point_tv.setText(pi.getgPoint()+"("+pi.getUnits()+")");
            }else{
                v.get_point_tv.setText(pi.getgPoint());
            }
        }
        return convertView;
    }
    
    /**
     * Holder for the four text views of one row.
     */
    class PointsInfoAdapterView{
        private TextView comment_tv;//备注
        private TextView my_point_tv;//我的积分
        private TextView time_tv;//时间
        private TextView get_point_tv;//获得积分
    }
    
}
