/*
 * A rating dialog. The constructor inflates a layout with a title, a rating bar, a text field and
 * two buttons and keeps references to them. Callers set the title and button listeners, show the
 * dialog, and read the score and text back inside a listener. Nothing here dismisses the dialog,
 * so the listeners have to.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnovex.volunteer.R;

public class AppraiseDialog extends Dialog {
    private TextView title_tv;
    private EditText message_et;
    private RatingBar score_rb;
    private Button onbtn;
    private Button offbtn;

    public AppraiseDialog(Context context) {
        super(context, R.style.Dialog);
        init();
    }

    private void init() {
        // The layout is inflated with no parent and then installed as the dialog's whole content.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.appraise_dialog_layout,null);
        title_tv = v.findViewById(R.id.ars_title_tv);
        score_rb = v.findViewById(R.id.ars_score_rb);
        message_et = v.findViewById(R.id.ars_dl_et);
        onbtn = v.findViewById(R.id.ars_yer_btn);
        offbtn = v.findViewById(R.id.ars_no_btn);
        super.setContentView(v);
    }

    public void setTitleText(String title) {
        title_tv.setText(title);
    }

    /**
     * The float rating is cut toward zero, so a rating of 3.5 gives 3.
     */
    public int getScore_Int() {
        return (int) score_rb.getRating();
    }

    public String getMessageText() {
        return message_et.getText().toString();
    }

    public void setOnBtnOnClickListener(View.OnClickListener listener) {
        onbtn.setOnClickListener(listener);
    }

    public void setOffBtnOnClickListener(View.OnClickListener listener) {
        offbtn.setOnClickListener(listener);
    }
}
