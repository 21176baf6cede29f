/*
 * Screen that creates a key for one lock: it collects a validity window, a tenant name and a phone
 * number, then sends them to the server. Views are bound in initViewAfterOnCreate, and the
 * intent's lockId and type are read in initDataAfterOnCreate. Times picked in DateDialog come back
 * through dateCallback. It parses them to epoch millis in time_start and time_end and keeps start
 * before end. Both callbacks repaint the confirm button after each change. submit validates again,
 * fills the shared params and, on errorCode 0, posts an update event and closes.
 */
package com.alrozo.housekeeper.main.lock;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.dialog.DateDialog;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.DateCallback;
import com.alrozo.housekeeper.interfaces.DlgCallback;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.other.EditTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 描述 ：授权钥匙
 */
public class LockAuthActivity extends BaseActivity {

    private LinearLayout layout_start;
    private LinearLayout layout_end;
    private TextView tv_start;
    private TextView tv_end;
    private EditText et_name;
    private EditText et_phone;
    private TextView tv_sure;
    private EditText et_type;
    private DateDialog dialog_date;
    /**
     * Read from the intent extra with default 0. A value of 0 labels the lock "大门" and any other
     * value "房间", and the raw number is sent as "type".
     */
    private int type;
    private String regex_name;
    private String regex_phone;
    private ImageView iv_name, iv_phone;
    /**
     * Epoch millis of the chosen times. They stay 0 until picked, and dateCallback treats 0 as
     * "not set yet" when it checks the order.
     */
    private long time_start,time_end;
    private String userId = "";//用id
    private String lockId;
    /**
     * This pattern must match the string DateDialog returns, or parse throws and the pick is
     * silently ignored.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_lock_auth);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        layout_start = $(R.id.layout_lock_date_start);
        layout_end = $(R.id.layout_lock_date_end);
        et_type = $(R.id.et_lock_type);
        tv_start = $(R.id.et_lock_date_start);
        tv_end = $(R.id.et_lock_date_end);
        et_name = $(R.id.et_lock_name);
        et_phone = $(R.id.et_lock_phone);
        tv_sure = $(R.id.tv_lock_sure);
        iv_name = $(R.id.iv_lock_name);
        iv_phone = $(R.id.iv_lock_phone);
        registerOnClickListener(this, layout_start, layout_end, tv_sure);
    }

    @Override
    public void initDataAfterOnCreate() {
        backWithTitle("授权钥匙");
        getLeftTV().setText("");
        lockId = getIntent().getStringExtra("lockId");
        type = getIntent().getIntExtra("type", 0);
        regex_name = getResources().getString(R.string.name_regex);
        regex_phone = getResources().getString(R.string.phone_regex);
        // Both fields share inputCallback, so editing either one recolours the confirm button.
        EditTextUtils.addCloseInEditText(this, et_name, "请输入租客姓名", "请输入正确的姓名", regex_name, iv_name, inputCallback);
        EditTextUtils.addCloseInEditText(this, et_phone, "请输入租客电话", "请输入正确的手机号", regex_phone, iv_phone, inputCallback);
        if (type == 0) {
            et_type.setText("大门");
        } else {
            et_type.setText("房间");
        }
        dialog_date = new DateDialog(this);
        // setFilters replaces any filters already on et_name with the name-only filter.
        rejectOther(et_name);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, so one tap cannot send the key request twice.
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_lock_date_start:
                // Tag 1 or 2 is passed back to dateCallback, which uses it to decide whether the
                // picked time is the start or the end.
                dialog_date.showDialog(1, dateCallback);
                break;
            case R.id.layout_lock_date_end:
                dialog_date.showDialog(2, dateCallback);
                break;
            case R.id.tv_lock_sure:
                submit();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * Checks run in display order and stop at the first failure with a toast. The times are sent
     * as millis, not as the displayed strings.
     */
    private void submit() {
        if (TextUtils.isEmpty(tv_start.getText().toString())) {
            WeToast.showToast("请选择有效期起始时间");
            return;
        }
        if (TextUtils.isEmpty(tv_end.getText().toString())) {
            WeToast.showToast("请选择有效期结束时间");
            return;
        }
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            WeToast.showToast("请输入租客姓名");
            return;
        }
        if (!et_name.getText().toString().matches(regex_name)) {
            showToast("请输入正确的姓名");
            return;
        }
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            WeToast.showToast("请输入租客电话");
            return;
        }
        if (!et_phone.getText().toString().matches(regex_phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        // params is shared, so it is cleared first to keep values from an earlier request out of
        // this one.
        params.clear();
        params.put("type", type);
        params.put("endTime", time_end);
        params.put("startTime", time_start);
        params.put("tenantName", et_name.getText().toString());
        params.put("tenantPhone", et_phone.getText().toString());
        params.put("lockId", lockId);
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        requestJsonData("lock/createKey4H5", "正在获取数据...", new TRequestRawCallBack() {

            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                // Success is judged by errorCode in the body, not by the success flag. A body
                // without errorCode reads as 0 and counts as success.
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    // The "auth_lock" tag on the event lets other subscribers react to the new
                    // key.
                    eventBus.post(new UpdateTypeModel(UpdateType.UN_KNOW, "auth_lock"));
                    finish();
                } else {
                    // An empty or missing message shows no toast, and the screen stays open.
                    String errorMsg = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        WeToast.showToast(errorMsg);
                    }
                }
            }
        });
    }
    /**
     * Only the button colour changes here. The button stays clickable, so submit repeats the
     * checks.
     */
    private DlgCallback inputCallback = new DlgCallback() {
        @Override
        public void callback(boolean rightBtn) {
            if (isfinishInput()) {
                tv_sure.setBackgroundResource(R.drawable.btn_bg_lock_shape_orange);
            }else {
                tv_sure.setBackgroundResource(R.drawable.btn_bg_lock_shape_gray);
            }
        }
    };
    /**
     * Each inserted chunk is matched alone against the name regex: returning null keeps it and
     * returning "" drops it. Typing one character tests just that character, and a paste tests the
     * pasted text without the existing text. Deletions arrive with an empty source and pass.
     */
    private void rejectOther(EditText editText) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = source.toString();
                if (TextUtils.isEmpty(s)) {
                    return null;
                }
                if (s.matches(regex_name)) {
                    return null;
                } else {
                    WeToast.showToast("请输入正确的姓名");
                }
                return "";
            }
        };
        editText.setFilters(new InputFilter[]{inputFilter});
    }
    /**
     * The dialog is dismissed first, so it closes even when the pick is rejected or fails to
     * parse. Suppose time_end is already set and a start equal to or after it is picked: the toast
     * shows and start keeps its old value. The same rule holds for an end at or before a set
     * start.
     */
    private DateCallback dateCallback = new DateCallback() {
        @Override
        public void callback(String time, int tag) {
            dialog_date.dismiss();
            try {
                Date date = simpleDateFormat.parse(time);
                long millis = date.getTime();
                if (1 == tag) {
                    if (time_end>0&& millis>=time_end) {
                        WeToast.showToast("起始时间应小于结束时间");
                        return;
                    }
                    time_start = millis;
                    tv_start.setText(time);
                } else if (2 == tag) {
                    if (time_start>0&& millis<=time_start) {
                        WeToast.showToast("结束时间应大于起始时间");
                        return;
                    }
                    time_end = millis;
                    tv_end.setText(time);
                }
                if (isfinishInput()){
                    tv_sure.setBackgroundResource(R.drawable.btn_bg_lock_shape_orange);
                }else {
                    tv_sure.setBackgroundResource(R.drawable.btn_bg_lock_shape_gray);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only emptiness is tested here, so the regex checks still happen in submit.
     */
    private boolean isfinishInput() {
        if (!TextUtils.isEmpty(tv_start.getText().toString()) && !TextUtils.isEmpty(tv_end.getText().toString()) &&
                !TextUtils.isEmpty(et_phone.getText().toString()) && !TextUtils.isEmpty(et_name.getText().toString())) {
            return true;
        }
        return false;
    }
}
