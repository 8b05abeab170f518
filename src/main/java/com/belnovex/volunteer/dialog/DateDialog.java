/*
 * A date dialog. The constructor inflates a layout with a title, a text field, a date picker and
 * two buttons and keeps references to them. Callers set the title and the date, wire the buttons,
 * show the dialog and read the date back in a listener. The picker counts months from 0. The
 * string setter and the month getters shift by one to months counted from 1, but the int setter
 * does not.
 */
package com.belnovex.volunteer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belnovex.volunteer.R;

import java.util.ArrayList;
import java.util.List;

public class DateDialog extends Dialog {
    private EditText date_title_et;
    private TextView title_tv;
    private DatePicker datePicker;
    private Button onbtn;
    private Button offbtn;

    public DateDialog(Context context) {
        super(context, R.style.Dialog);
        setDateDialog();
    }

    private void setDateDialog(){
        View dview = LayoutInflater.from(getContext()).inflate(R.layout.date_dialog_layout, null);
        date_title_et = dview.findViewById(R.id.date_title_et);
        title_tv = dview.findViewById(R.id.date_title_tv);
        datePicker = dview.findViewById(R.id.data_datePicker);
        onbtn = dview.findViewById(R.id.data_onbtn);
        offbtn = dview.findViewById(R.id.data_offbtn);
        super.setContentView(dview);
    }

    /**
     * 设置编辑框颜色
     * @param context
     */
    public void setEditTextColor(Context context){
        // Finds the picker's NumberPicker spinners and colours the text field inside each one
        // black. If no spinners are found, nothing changes.
        List<NumberPicker> npList = findNumberPicker(datePicker);
        if (npList != null) {
            for (NumberPicker np : npList) {
                EditText et = findEditText(np);
                et.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Walks down only through LinearLayout children. The first nested LinearLayout that yields any
     * NumberPicker ends the search, and only its list is returned, so pickers already collected at
     * this level are dropped. This method never returns null.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker)child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> list = findNumberPicker((ViewGroup)child);
                    if (list.size() > 0)
                        return list;
                }
            }
        }
        return npList;
    }

    /**
     * Returns the spinner's first direct EditText child, or null if the spinner is null or has no
     * such child.
     */
    private EditText findEditText(NumberPicker np) {
        if (np != null) {
            for (int i = 0; i < np.getChildCount(); i++) {
                View child = np.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText)child;
                }
            }
        }
        return null;
    }

    /**
     * 设置标题
     * @param titleText
     */
    public void setTitleText(String titleText){
        title_tv.setText(titleText);
    }

    /**
     * 设置年月日
     * @param yearNumber 年
     * @param monthNumber 月
     * @param dayNumber 日
     */
    public void setYearMonthDay(int yearNumber, int monthNumber, int dayNumber){
        // The month goes to the picker unchanged, so it counts from 0 here: (2019, 0, 2) sets 2
        // January 2019.
        datePicker.updateDate(yearNumber, monthNumber, dayNumber);
    }

    /**
     * 设置日期，例子：2019-01-02
     * @param str 2019-01-02
     */
    public void setYearMonthDay(String str){
        // The string is split on dashes and the month is shifted down by one, so "2019-01-02"
        // becomes updateDate(2019, 0, 2). Null or empty input is ignored. Too few parts or a part
        // that is not a number throws, the exception is swallowed, and the date stays unchanged.
        if (str != null && str.length() > 0){
            String[] s = str.split("-");
            try {
                datePicker.updateDate(Integer.valueOf(s[0]), Integer.valueOf(s[1]) - 1, Integer.valueOf(s[2]));
            } catch (Exception e){

            }
        }
    }

    /**
     * 失去焦点
     */
    public void loseFocus(){
        date_title_et.requestFocus();
    }

    /**
     * 获取日期
     * @return 例子：2019-1-2
     */
    public String getDateString(){
        // Focus is taken off the spinners first, so that a value still being typed into one is
        // applied before the date is read. The result has no zero padding: 2019, picker month 0,
        // day 2 gives "2019-1-2", which the string setter can parse back.
        date_title_et.requestFocus();
        return datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
    }

    /**
     * 获取年
     */
    public int getYear(){
        return datePicker.getYear();
    }

    /**
     * 获取月
     */
    public int getMonth(){
        // Converts the picker's month counted from 0 into one counted from 1, so 0 becomes 1.
        return datePicker.getMonth() + 1;
    }

    /**
     * 获取日
     */
    public int getDay(){
        return datePicker.getDayOfMonth();
    }

    /**
     * 设置确认按钮点击事件
     * @param listener
     */
    public void setOnBtnOnClickListener(View.OnClickListener listener){
        onbtn.setOnClickListener(listener);
    }

    /**
     * 设置取消按钮点击事件
     * @param listener
     */
    public void setOffBtnOnClickListener(View.OnClickListener listener){
        offbtn.setOnClickListener(listener);
    }
}
