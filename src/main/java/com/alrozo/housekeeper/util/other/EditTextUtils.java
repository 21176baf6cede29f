package com.alrozo.housekeeper.util.other;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alrozo.housekeeper.interfaces.DlgCallback;
import com.alrozo.housekeeper.interfaces.SimpleTextWatcher;
import com.alrozo.housekeeper.util.WeToast;

/**
 * EditText helpers
 */
public class EditTextUtils {

    /**
     * Gives editText a clear button: iv_close shows while the field has focus and text, and a tap
     * on it empties the field. hint is shown when the field has none of its own. When focus
     * leaves a non-empty field whose text does not match regex, errorTip is shown as a toast.
     * Every change of the text calls callback with whether the text matches.
     */
    public static void addCloseInEditText(Activity activity, final EditText editText, String hint,
                                          final String errorTip, final String regex,
                                          final ImageView iv_close, final DlgCallback callback) {
        if (TextUtils.isEmpty(editText.getHint()) && !TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        iv_close.setVisibility(View.GONE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshClose(editText, iv_close, editText.hasFocus());
                if (callback != null) {
                    callback.callback(matches(s.toString(), regex));
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshClose(editText, iv_close, hasFocus);
                String text = editText.getText().toString();
                if (!hasFocus && !TextUtils.isEmpty(text) && !matches(text, regex)
                        && !TextUtils.isEmpty(errorTip)) {
                    WeToast.showToast(errorTip);
                }
            }
        });
    }

    private static void refreshClose(EditText editText, ImageView iv_close, boolean hasFocus) {
        iv_close.setVisibility(hasFocus && editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private static boolean matches(String text, String regex) {
        return TextUtils.isEmpty(regex) ? !TextUtils.isEmpty(text) : text.matches(regex);
    }
}
