/*
 * Shows a two-option share dialog whose rows do nothing until the caller attaches listeners. The
 * constructor inflates the layout and keeps references to both rows. Each setter hands one row the
 * caller's listener, and no dismiss is wired in by default.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belnovex.volunteer.R;

//分享内容对话框
public class ShareDialog extends Dialog{
    private LinearLayout pengyouquan_ll;
    private LinearLayout weixin_ll;

    public ShareDialog(Context context){
        super(context, R.style.Dialog);

        init();
    }

    private void init(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_layout, null);

        weixin_ll = (LinearLayout) v.findViewById(R.id.share_weixin_ll);
        pengyouquan_ll = (LinearLayout) v.findViewById(R.id.share_pengyouquan_ll);

        // Using the inflated view as content makes the row fields found above the ones actually on
        // screen.
        super.setContentView(v);
    }

    //微信
    public void setWeiXinOnClickListener(View.OnClickListener listener){
        weixin_ll.setOnClickListener(listener);
    }

    //朋友圈
    public void setPengYouQuanOnClickListener(View.OnClickListener listener){
        pengyouquan_ll.setOnClickListener(listener);
    }
}
