/*
 * Collects a search term and hands it back to the caller. Pressing Enter with non-empty text hides
 * the keyboard, returns the text under "search" with result code 2, and closes the screen. The
 * clear button empties the field, and cancel closes without setting a result. A text watcher shows
 * the clear button only while the field holds text.
 */
package com.alrozo.housekeeper.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.util.Utils;

public class SearchActivity extends BaseActivity {

    private EditText et_search;
    private TextView tv_cancel;
    private LinearLayout layout_clear;
    /**
     * The caller receives this code through setResult and must match 2 to read the "search" extra.
     */
    int resultCode = 2;
    private String search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_search = $(R.id.et_search);
        tv_cancel = $(R.id.tv_cancel);
        layout_clear = $(R.id.layout_clear_input);

        addTextWraper();

        registerOnClickListener(this, tv_cancel, layout_clear);
    }

    @Override
    public void initDataAfterOnCreate() {
        et_search.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //是否是回车键
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // With an empty field, Enter does nothing and the screen stays open.
                    if (!TextUtils.isEmpty(et_search.getText().toString())) { //如果输入框内容为空，则do nothing,否则返回搜索内容
                        //隐藏软键盘
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                        search = et_search.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("search", search);
                        mContext.setResult(resultCode, intent);
                        finish();
                    }
                    // Returning false leaves the key event unconsumed, so the EditText's own Enter
                    // handling still runs.
                    return false;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {

        if (Utils.isFastClick(v)) {
            return;
        }

        //隐藏软键盘
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before either button's action runs, so clearing the field also
        // closes it.
        inputmanger.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.layout_clear_input:
                // Setting empty text fires afterTextChanged, which hides the clear button again.
                et_search.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void addTextWraper() {

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button is visible only while at least one character is present.
                if (s.length() > 0) {
                    layout_clear.setVisibility(View.VISIBLE);
                } else {
                    layout_clear.setVisibility(View.GONE);
                }
            }
        });
    }
}
