/*
 * Shows sign entries, each a String array whose first element goes to the username view and second
 * to the name view, with row views cached in a StringView holder.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovex.volunteer.R;

import java.util.LinkedList;

public class SignListAdapter extends BaseAdapter{
    /**
     * Each array needs at least two elements, or getView throws ArrayIndexOutOfBoundsException.
     */
    private LinkedList<String[]> list;
    private Context context;
    
    public SignListAdapter(Context context,LinkedList<String[]> list){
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
        String[] strs = list.get(position);
        StringView v;
        // Inflation and view lookup happen only for a new row, and recycled rows take their views
        // from the tag.
        if(convertView == null){
            v = new StringView();
            convertView = LayoutInflater.from(context).inflate(R.layout.sign_item_layout, null);
            v.userName_tv = (TextView) convertView.findViewById(R.id.sign_tiem_username_tv);
            v.name_tv = (TextView) convertView.findViewById(R.id.sign_tiem_name_tv);
            convertView.setTag(v);
        }else{
            v = (StringView) convertView.getTag();
        }
        v.userName_tv.setText(strs[0]);
        v.name_tv.setText(strs[1]);
        return convertView;
    }
    
    /**
     * Holder for the two text views of one row.
     */
    class StringView{
        private TextView userName_tv;
        private TextView name_tv;
    }
    
}
