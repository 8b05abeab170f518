/*
 * Shows a spinner layout in the app's dialog style, and a touch outside it does not cancel it.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;

import com.belnovex.volunteer.R;

public class CircleProgressBarDialog extends Dialog {
    public CircleProgressBarDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.circle_progressbar_dialog);
        setCanceledOnTouchOutside(false);
    }
}
