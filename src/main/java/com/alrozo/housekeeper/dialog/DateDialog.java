/*
 * Lets the user pick a date and a 24-hour time under a title chosen by a tag, and returns the
 * choice as a formatted string together with that tag. showDialog stores the tag and the callback,
 * so it must run before a confirm tap for the callback to fire.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.DateCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @Description: 选择日期和时间的dialog
 */
public class DateDialog extends BaseDialog {

    private DatePicker date_picker;
    private TimePicker time_picker;
    private TextView tv_title, tv_sure, tv_cancel;
    private DateCallback dateCallback;
    /**
     * Echoed back to the callback; 2 titles the dialog as an end time, and any other value as a
     * start time.
     */
    private int tag;

    public DateDialog(Context mContext) {
        super(mContext, R.layout.dlg_date);
    }

    @Override
    public void initViewAfterOnCreate() {
        date_picker = $(R.id.date_picker);
        time_picker = $(R.id.time_picker);
        tv_title = $(R.id.tv_title);
        tv_sure = $(R.id.tv_sure);
        tv_cancel = $(R.id.tv_cancel);
        // The 24-hour view makes the picked hour map straight onto HH.
        time_picker.setIs24HourView(true);
        registerOnClickListener(this, tv_sure, tv_cancel);
    }

    /**
     * tag is handed back unchanged with the picked time (LockAuthActivity: 1 start, 2 end). The
     * pickers keep the last picked value between showings.
     */
    public void showDialog(int tag, DateCallback dateCallback) {
        this.tag = tag;
        this.dateCallback = dateCallback;
        tv_title.setText(tag == 2 ? "选择结束时间" : "选择起始时间");
        setCancelable(true);
        show();
    }

    /**
     * Confirm answers "yyyy-MM-dd HH:mm:ss" (24-hour, seconds 00), e.g. "2024-05-01 15:30:00", and
     * leaves closing to the callback; cancel only closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                Calendar calendar = Calendar.getInstance();
                // clear resets every field, including milliseconds, which the six-argument set
                // leaves untouched.
                calendar.clear();
                // DatePicker months are 0-based like Calendar's, so getMonth passes through
                // unchanged; for example, May is 4 and is formatted as 05.
                calendar.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(),
                        time_picker.getCurrentHour(), time_picker.getCurrentMinute(), 0);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(calendar.getTime());
                if (dateCallback != null) {
                    dateCallback.callback(time, tag);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
        super.onClick(v);
    }
}
