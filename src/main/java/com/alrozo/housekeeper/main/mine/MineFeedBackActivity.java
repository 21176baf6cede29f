/*
 * Collects free-text feedback and posts it to user/saveUserSuggest. A watcher shows how many of
 * 400 characters remain as the user types. Empty input is rejected locally. On success the field
 * is cleared, a thank-you toast is shown and the screen finishes. On a server error the text stays
 * in place.
 */
package com.alrozo.housekeeper.main.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class MineFeedBackActivity extends BaseActivity {
    private EditText et_content;
    private Button btn_submit;
    private TextView tv_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_mine_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_content = $(R.id.et_content);
        btn_submit = $(R.id.btn_feedback_submit);
        tv_num = $(R.id.tv_feedback_num);
        // Only the submit button is registered here; the tv_left case in onClick relies on the
        // base class's title bar setup.
        registerOnClickListener(this, btn_submit);
    }

    @Override
    public void initDataAfterOnCreate() {
        backWithTitle("意见反馈");
        getLeftTV().setText("");
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 25 characters show "375字". The label only reports what remains; this
                // code does not stop input at 400, so longer text gives a negative count.
                int num = s.toString().length();
                // 剩余可输入字数
                tv_num.setText((400 - num) + "字");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_left:
                AnimUtils.toRightAnim(mContext);
                break;

            case R.id.btn_feedback_submit:
                submit();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        AnimUtils.toRightAnim(mContext);
    }

    private void submit() {
        String text = et_content.getText().toString();
        // TextUtils.isEmpty checks only for an empty string, so input made only of spaces passes
        // and is sent.
        if (TextUtils.isEmpty(text)) {
            WeToast.showToast("请填写意见或建议");
        } else {
            params.clear();
            params.put("suggestContent", text);
            // Sent through requestJsonData with no RequestMethod argument, unlike the other
            // screens, which call requestData.
            requestJsonData("user/saveUserSuggest", "正在提交数据...", new TRequestRawCallBack() {
                @Override
                public void callbackRaw(final JSONObject jData, String msg, int code, boolean success) {
                    int errorCode = jData.optInt("errorCode");
                    if (errorCode == 0) {
                        // The field is cleared before finish(); on failure the text is kept so the
                        // user can submit again.
                        et_content.setText("");
                        WeToast.showToast("感谢您的反馈，我们会认真查看并尽快处理！");
                        finish();
                    } else {
                        String errorMsg = jData.optString("errorMsg");
                        if (TextUtils.isEmpty(errorMsg)) {
                        } else {
                            WeToast.showToast(errorMsg);
                        }
                    }
                }
            });
        }
    }
}
