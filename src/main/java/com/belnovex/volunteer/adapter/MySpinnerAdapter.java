package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovex.volunteer.R;

import java.util.List;

/**
 * A spinner of plain entries, showing each one as text (subclasses show a name of their
 * entity). The caller's list object is kept, so changing it in place and calling
 * notifyDataSetChanged shows the change.
 */
public class MySpinnerAdapter<T> extends BaseAdapter {

    private List<T> list;
    private Context context;

    public MySpinnerAdapter(Context context, List<T> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_layout, parent, false);
        }
        TextView name_tv = (TextView) convertView.findViewById(R.id.spinner_item_tv);
        name_tv.setText(getName(list.get(position)));
        return convertView;
    }

    protected String getName(T item) {
        return String.valueOf(item);
    }
}
