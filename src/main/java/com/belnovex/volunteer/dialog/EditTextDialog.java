/*
 * A text-input dialog. The constructor inflates a layout with a title, a text field and two
 * buttons and keeps references to them. Callers set the title and the button listeners, show the
 * dialog, and read the typed text inside a listener.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovex.volunteer.R;

public class EditTextDialog extends Dialog {
    private TextView title_tv;
    private EditText message_et;
    private Button onbtn;
    private Button offbtn;

    public EditTextDialog(Context context) {
        super(context, R.style.Dialog);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.edittext_dialog_layout,null);
        title_tv = v.findViewById(R.id.et_dl_title_tv);
        message_et = v.findViewById(R.id.et_dl_et);
        onbtn = v.findViewById(R.id.et_dl_yer_btn);
        offbtn = v.findViewById(R.id.et_dl_no_btn);
        super.setContentView(v);
    }

    public void setTitleText(String title) {
        title_tv.setText(title);
    }

    /**
     * The text is read at the time of the call, so call this from the button listener, after the
     * user has typed.
     */
    public String getMessageText() {
        return message_et.getText().toString();
    }

    public void setOnBtnOnClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener on this button. The dialog stays open unless the listener
        // dismisses it.
        onbtn.setOnClickListener(listener);
    }

    public void setOffBtnOnClickListener(View.OnClickListener listener) {
        offbtn.setOnClickListener(listener);
    }
}
