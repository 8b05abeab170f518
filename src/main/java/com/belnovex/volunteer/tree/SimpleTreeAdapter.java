package com.belnovex.volunteer.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovex.volunteer.R;

import java.util.List;

//机构树的适配器
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
                             int defaultExpandLevel) throws IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        TView v;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tree_list_item_layout, parent, false);
            v = new TView();
            v.mark_tv = (TextView) convertView.findViewById(R.id.tree_item_mark_tv);
            v.name_tv = (TextView) convertView.findViewById(R.id.tree_item_name_tv);
            convertView.setTag(v);
        } else {
            v = (TView) convertView.getTag();
        }
        //叶子节点不显示展开标记
        if (node.isLeaf()) {
            v.mark_tv.setText("");
        } else {
            v.mark_tv.setText(node.isExpand() ? "-" : "+");
        }
        v.name_tv.setText(node.getName());
        return convertView;
    }

    class TView {
        private TextView mark_tv;
        private TextView name_tv;
    }
}
