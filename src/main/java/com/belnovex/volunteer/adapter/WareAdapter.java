/*
 * Lists wares as one grouped card: each row shows a name, points, address and an icon loaded by
 * ImageLoader. The first, middle and last rows get different backgrounds and padding so the rows
 * read as a single block. Row views are inflated once and then reused through a WareView holder.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.WaresItemInfo;

import java.util.List;

public class WareAdapter extends BaseAdapter{
    private List<WaresItemInfo> wList;//商品列表
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Spacing unit in pixels from the auth_margin_top dimension. Rows use pid for the outer
     * padding and pid*2 for the inner block.
     */
    private int pid;
    
    public WareAdapter(Context context, List<WaresItemInfo> wList) {
        this.context = context;
        this.wList = wList;
        pid = context.getResources().getDimensionPixelOffset(R.dimen.auth_margin_top);
    }

    @Override
    public int getCount() {
        return wList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside wList give null.
        if(position >= 0 && position < wList.size()){
            return wList.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be within wList here, since get is called without the range check that
        // getItem has.
        WaresItemInfo w = wList.get(position);
        WareView v;
        if(convertView == null){
            v = new WareView();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_item_layout, null);
            v.ware_item_rl = convertView.findViewById(R.id.ware_item_rl);
            v.ware_name_tv = (TextView) convertView.findViewById(R.id.ware_name_tv);
            v.ware_points_tv = (TextView) convertView.findViewById(R.id.ware_points_tv);
            v.ware_address_tv = (TextView) convertView.findViewById(R.id.ware_address_tv);
            v.ware_icon_iv =  (ImageView) convertView.findViewById(R.id.ware_icon_iv);
            convertView.setTag(v);
        }else{
            v = (WareView) convertView.getTag();
        }
        // Each branch sets both the outer padding and the inner background, because a recycled
        // view would otherwise keep another position's style. With one item, position 0 is also
        // the last one and gets the all-round background. With four items, rows 1 and 2 are white
        // with a 1-pixel gap above.
        if(position == 0){//第一个
            convertView.setPadding(pid, pid, pid, 0);
            if(position == wList.size()-1){//只有一项
                v.ware_item_rl.setBackgroundResource(R.drawable.white_btn_bg_unpressed);
            }else{
                v.ware_item_rl.setBackgroundResource(R.mipmap.white_first_bg);
            }
            v.ware_item_rl.setPadding(pid*2, pid*2, pid*2, pid*2);
        }else if(position == wList.size()-1){//最后一项
            convertView.setPadding(pid, 1, pid, 0);
            v.ware_item_rl.setBackgroundResource(R.mipmap.white_last_bg);
            v.ware_item_rl.setPadding(pid*2, pid*2, pid*2, pid*2);
        }else{//中间项
            convertView.setPadding(pid, 1, pid, 0);
            v.ware_item_rl.setPadding(pid*2, pid*2, pid*2, pid*2);
            v.ware_item_rl.setBackgroundResource(R.color.white);
        }
        v.ware_name_tv.setText(w.getWareName());
        // Appending an empty string passes text to setText, because an int argument would be read
        // as a string resource id.
        v.ware_points_tv.setText(w.getWarePoint()+"");
        v.ware_address_tv.setText(w.getWareAddress());
        // The shared ImageLoader instance loads the icon asynchronously into this row's ImageView.
        imageLoader.displayImage(w.getIconPath(), v.ware_icon_iv);
        return convertView;
    }
    
    /**
     * Holder for one row's views, including the inner block whose background changes by position.
     */
    class WareView{
        private TextView ware_name_tv;
        private TextView ware_points_tv;
        private TextView ware_address_tv;
        private ImageView ware_icon_iv;
        private View ware_item_rl;
    }
}
