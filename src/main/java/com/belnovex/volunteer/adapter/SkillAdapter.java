/*
 * Renders selectable skills as rows with a name and a check image, reading each SkillInfo's
 * checked state each time a row is bound.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.SkillInfo;

import java.util.List;

public class SkillAdapter extends BaseAdapter{
    
    /**
     * Marks reflect isChecked at bind time, so a change to an item shows only after the list is
     * redrawn.
     */
    private List<SkillInfo> list;
    private Context context;
    
    public SkillAdapter(Context context , List<SkillInfo> list){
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
        SkillInfo si = list.get(position);
        SView v;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_checkbox_item_layout, null);
            v = new SView();
            v.name_tv = (TextView) convertView.findViewById(R.id.scbi_item_text_tv);
            v.isCheck_iv = (ImageView) convertView.findViewById(R.id.scbi_check_iv);
            convertView.setTag(v);
        }else{
            v = (SView) convertView.getTag();
        }
        if(si.getName() != null){
            v.name_tv.setText(si.getName());
        }
        // An unchecked row clears the image instead of leaving it, because a recycled row may
        // still show another skill's check mark.
        if(si.isChecked()){
            v.isCheck_iv.setImageResource(R.mipmap.check_true);
        }else{
            v.isCheck_iv.setImageBitmap(null);
        }
        return convertView;
    }
    
    /**
     * Holder for the name text and check image of one row.
     */
    class SView{
        private TextView name_tv;
        private ImageView isCheck_iv;
    }
}
