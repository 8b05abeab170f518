/*
 * Shows a confirm dialog with a title, a message and one or two buttons. The constructors set the
 * layout, stop outside touches from closing it and look up the views. When the cancel button is
 * kept, they wire it to dismiss, and the window is then widened to 80% of the screen width.
 * Callers set texts and listeners afterwards.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.AppInfo;

//是或否对话框
public class YesOrNoDialog extends Dialog {

    private TextView title_tv;
    private TextView message_tv;
    private TextView onbtn;
    private TextView offbtn;
    private View line_view;

    public YesOrNoDialog(Context context) {
        // Keeps the cancel button by default.
        this(context, true);
    }

    public YesOrNoDialog(Context context, boolean isShowCancelBtn) {
        super(context, R.style.Dialog);
        // The layout must be set before init, since init finds its views with findViewById on this
        // content.
        super.setContentView(R.layout.yes_or_no_dialog);

        // Touches outside the window no longer close the dialog.
        setCanceledOnTouchOutside(false);

        init(isShowCancelBtn);

        int width_p = AppInfo.screenWidth;
        // For a width of 1080, (int)(1080*0.8) gives 864 pixels; a width of 0 keeps the style's
        // width.
        if (width_p != 0) {

            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = (int) (width_p * 0.8);
            dialogWindow.setAttributes(params);
        }
    }

    private void init(boolean isShowCancelBtn) {
        title_tv = (TextView) this.findViewById(R.id.y_n_title);
        message_tv = (TextView) this.findViewById(R.id.y_n_relativeLayout_text);
        onbtn = (TextView) findViewById(R.id.y_n_onbtn);
        offbtn = (TextView) findViewById(R.id.y_n_offbtn);
        line_view = findViewById(R.id.y_n_v_view);
        // Cancel dismisses by default. A later setOffBtnOnClickListener replaces that listener, so
        // the caller's listener must dismiss the dialog itself if it should close.
        if (isShowCancelBtn)
            offbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YesOrNoDialog.this.dismiss();
                }
            });
        else {
            goneCancelBtn();
        }
    }

    /**
     * The separator line is hidden together with the cancel button so no stray divider remains.
     */
    public void goneCancelBtn() {
        line_view.setVisibility(View.GONE);
        offbtn.setVisibility(View.GONE);
    }

    // 设置标题内容
    public void setTitleText(String title) {
        title_tv.setText(title);
    }

    public void setMessageText(String message) {
        message_tv.setText(message);
    }

    /**
     * Takes a string resource id instead of text.
     */
    public void setMessageText(int message_id) {
        message_tv.setText(message_id);
    }

    public void setOnBtnOnClickListener(View.OnClickListener listener) {
        onbtn.setOnClickListener(listener);
    }

    public void setOffBtnOnClickListener(View.OnClickListener listener) {
        offbtn.setOnClickListener(listener);
    }
}
