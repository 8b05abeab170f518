/*
 * Shows a list of exchange records, each row with a name, time, exchange type, an icon loaded
 * through ImageLoader, a button that opens the QR code screen for the row's shop and a delete
 * icon. Deleting goes through a confirmation dialog, after which delExchange sends a request on an
 * HttpThread and the shared handler reads the reply. The row index to drop is kept in delId
 * between those two steps. The list passed to the constructor is held by reference, so the handler
 * removes from the caller's own list.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.ExchangeInfo;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.JsonUtil;
import com.belnovex.volunteer.util.SharedPreferencesUtil;
import com.belnovex.volunteer.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ExchangeAdapter extends BaseAdapter{
    /**
     * Every element is cast to ExchangeInfo in getView, so the list must hold only that type.
     */
    private List<Object> list;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private int pid;
    
    public ExchangeAdapter(Context context, List<Object> list) {
        this.list = list;
        this.context = context;
        // Base spacing in pixels: the outer row padding uses pid and the inner block uses pid*2.
        pid = context.getResources().getDimensionPixelOffset(R.dimen.auth_margin_top);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExchangeInfo ei = (ExchangeInfo) list.get(position);
        final ExView v;
        // A row is inflated once and its child views are cached in an ExView tag, so a recycled
        // row skips findViewById.
        if(convertView == null){
            v = new ExView();
            convertView = LayoutInflater.from(context).inflate(R.layout.exchange_info_item_layout, null);
            v.name_tv = (TextView) convertView.findViewById(R.id.exc_name_tv);
            v.time_tv = (TextView) convertView.findViewById(R.id.exc_time_tv);
            v.type_tv = (TextView) convertView.findViewById(R.id.exc_type_tv);
            v.btn = (ImageView) convertView.findViewById(R.id.exc_btn);
            v.dele_iv = (ImageView) convertView.findViewById(R.id.exc_dele_iv);
            v.icon_iv = (ImageView) convertView.findViewById(R.id.exc_icon_iv);
            v.exc_item_rl = convertView.findViewById(R.id.exc_item_rl);
            convertView.setTag(v);
        }else{
            v = (ExView) convertView.getTag();
        }
        //第一个的头部距离
        if(position == 0){
            convertView.setPadding(pid, pid, pid, 0);
            v.exc_item_rl.setPadding(pid*2, pid*2, pid*2, pid*2);
            if(position == list.size()-1){//如果只有一项
                v.exc_item_rl.setBackgroundResource(R.drawable.white_btn_bg_unpressed);
            }else{
                v.exc_item_rl.setBackgroundResource(R.mipmap.white_first_bg);
            }
        }else if(position == list.size()-1){
            convertView.setPadding(pid, 1, pid, 0);
            v.exc_item_rl.setPadding(pid*2, pid*2, pid*2, pid*2);
            v.exc_item_rl.setBackgroundResource(R.mipmap.white_last_bg);
        }else{
            convertView.setPadding(pid, 1, pid, 0);
            v.exc_item_rl.setPadding(pid*2, pid*2, pid*2, pid*2);
            v.exc_item_rl.setBackgroundResource(R.color.white);
        }
        if(ei.getName() != null){
            v.name_tv.setText(ei.getName());
        }
        if(ei.getExchange_time() != null){
            v.time_tv.setText(ei.getExchange_time());
        }
        // Type 1 and type 2 each pick one of the two labels.
        if(ei.getExchange_type() == 1){
            v.type_tv.setText(context.getResources().getString(R.string.me_get));
        }else if(ei.getExchange_type() == 2){
            v.type_tv.setText(context.getResources().getString(R.string.he_get));
        }
        // A fetched record (1) disables both the QR button and the delete icon, and an unfetched
        // one (0) enables them.
        if(ei.getHas_fetch() == 1){
            v.btn.setEnabled(false);
            v.dele_iv.setEnabled(false);
            v.btn.setImageResource(R.mipmap.exc_unget);
        }else if(ei.getHas_fetch() == 0){
            v.btn.setEnabled(true);
            v.dele_iv.setEnabled(true);
            v.btn.setImageResource(R.drawable.exc_get);
        }
        // Listeners are set again on every bind so they capture this row's ei and position, not
        // those of the row the view was recycled from.
        v.btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR code screen with the row's shop id and the username stored under
                // LoginInfo.
                Intent intent = new Intent(context, MyQRCodeActivity.class);
                intent.putExtra("shop_id", ei.getShop_id());
                intent.putExtra("username", SharedPreferencesUtil.getSPInfo(context, "LoginInfo", "username"));
                context.startActivity(intent);
            }
        });
        v.dele_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the dialog's button is pressed.
                final YesOrNoDialog dialog = new YesOrNoDialog(context);
                dialog.setMessageText(context.getResources().getString(R.string.del_ware));
                dialog.setOnBtnOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent only after the user confirms in the dialog. Only one
                        // pending position is kept, so the most recent confirmed delete decides
                        // which row the handler removes.
                        delId = position;
                        delExchange(ei.getShop_id());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        imageLoader.displayImage(ei.getIconPath(), v.icon_iv);
        return convertView;
    }
    
    /**
     * Index of the row to remove once the server confirms. It starts at 0 and is set only by a
     * confirmed delete.
     */
    private int delId;
    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter, and the
     * list removal and notifyDataSetChanged happen there. msg.obj is read as the response body
     * String.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // An empty body counts as a failed delete.
            if(StringUtil.isEmpty(result)){
                Toast.makeText(context, R.string.ex_del_fail, Toast.LENGTH_SHORT).show();
            }else{
                HttpResponseInfo hr = JsonUtil.getHttpResponseInfo(result);
                if(hr != null){
                    if("0".equals(hr.getCode())){
                        // The bounds check keeps remove from throwing if the list shrank after the
                        // delete was confirmed.
                        if(delId >= 0 && delId < list.size()){
                            list.remove(delId);
                            notifyDataSetChanged();
                            Toast.makeText(context, R.string.ex_del_success, Toast.LENGTH_SHORT).show();
                        }
                    }else if("101".equals(hr.getCode())){//token过期了
                        Toast.makeText(context, R.string.login_too_long_time, Toast.LENGTH_SHORT).show();
                        Intent intent_login = new Intent(context, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK starts login in a fresh task and drops
                        // the current back stack, so the user cannot navigate back into screens of
                        // the expired session.
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent_login.putExtra("come_my", "token");
                        context.startActivity(intent_login);
                    }else{
                        // Other codes show the server's message when it has one, and the generic
                        // failure text otherwise.
                        if(hr.msgNotEmpty()){
                            Toast.makeText(context, hr.getMsg(), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, R.string.ex_del_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // A body that does not parse into a response falls back to the failure text.
                    Toast.makeText(context, R.string.ex_del_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };
    };
    //删除兑换
    private void delExchange(int shop_id) {
        HashMap<String, String> map = new HashMap<String, String>();
        // user_exchange is the first element of the stored login data, and shop_id names the
        // record to delete.
        map.put("user_exchange", SharedPreferencesUtil.getLogin(context)[0]);
        map.put("shop_id", shop_id+"");
        // The request runs on the new thread, not the caller's, and its reply goes to handler.
        HttpThread ht = new HttpThread(context, "shop/exchange_del/", handler, 62, map, 18);
        ht.start();
    }

    /**
     * Holder for one row's child views, stored as that row's tag.
     */
    class ExView{
        private TextView name_tv;
        private TextView time_tv;
        private TextView type_tv;
        private ImageView btn;//自取二维码
        private ImageView dele_iv;//删除
        private ImageView icon_iv;
        private View exc_item_rl;
    }
}
