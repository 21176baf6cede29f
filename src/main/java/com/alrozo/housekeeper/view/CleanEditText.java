/*
 * A compound input row that inflates a layout with a title, an EditText, a clear icon, a password
 * toggle, an edit icon and a divider, then configures them in initData from the CleanEdit
 * styleable attributes. The clear icon is visible only when three things hold together: the text
 * is not empty, hasFocused is true and showClose is true. Both the text watcher and the focus
 * listener recompute that visibility. Losing focus runs showRegexInfo, which turns the text red on
 * a mismatch, and any touch or edit restores textColor. When a format flag is set, spaces are
 * inserted while typing and are stripped again by getContentText and showRegexInfo.
 */
package com.alrozo.housekeeper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.interfaces.SimpleTextWatcher;
import com.alrozo.housekeeper.util.LayoutUtils;
import com.alrozo.housekeeper.util.WeToast;

/**
 * 带清空按钮的EditText
 */

public class CleanEditText extends LinearLayout {

    /**
     * Because inflate is given this as its root, the returned view is this layout itself, and the
     * child lookups below search inside it.
     */
    private View contentView;
    private EditText et_content;
    private ImageView iv_et_close;
    private ImageView iv_pwd_visible;
    private TextView tv_title;
    private ImageView iv_show_edit;
    private TextView tv_line;
    /**
     * Defaults to true; it only allows the clear icon, which still needs text and focus.
     */
    private boolean showClose = true;
    /**
     * Compared with String.matches, so the pattern must cover the whole entered string, not just
     * part of it.
     */
    private String regex;
    private String regexTip;
    /**
     * Display scale used to turn fixed dp values into pixels, e.g. at density 2.0 the 10dp padding
     * becomes 20px and the 17 text size becomes 34px.
     */
    private float density;
    /**
     * Normal text colour, restored after the red warning colour; an attribute value of 0 is
     * replaced by white.
     */
    private int textColor;

    /**
     * Last focus state seen by the focus listener; it starts false, so the clear icon stays hidden
     * until the field gains focus.
     */
    private boolean hasFocused;

    private boolean phoneFormat;
    private boolean cardNumFormat;
    private boolean idCardFormat;
    /**
     * Characters the field will accept; empty or null leaves the EditText's own key listener in
     * place.
     */
    private String digits;

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        initData(attrs);
    }

    /**
     * Later steps override earlier ones: forEdit padding and size, then smallSize, then
     * contentPadding, then the textSize attribute. The listeners are wired only after the input
     * type is set.
     */
    private void initData(AttributeSet attrs) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout
                .view_edit_clean, this);

        // Must be recycled once all attributes are read, which happens at the end of this method.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CleanEdit);

        CharSequence titleText = a.getText(R.styleable.CleanEdit_titleText);
        CharSequence inputType = a.getText(R.styleable.CleanEdit_inputType);
        CharSequence hintText = a.getText(R.styleable.CleanEdit_hintText);
        digits = a.getString(R.styleable.CleanEdit_digits);
        regex = a.getString(R.styleable.CleanEdit_regex);
        regexTip = a.getString(R.styleable.CleanEdit_regexTip);
        phoneFormat = a.getBoolean(R.styleable.CleanEdit_phoneFormat, false);
        cardNumFormat = a.getBoolean(R.styleable.CleanEdit_cardNumFormat, false);
        idCardFormat = a.getBoolean(R.styleable.CleanEdit_idCardFormat, false);
        boolean forEdit = a.getBoolean(R.styleable.CleanEdit_forEdit, false);
        boolean smallSize = a.getBoolean(R.styleable.CleanEdit_smallSize, false);

        boolean showEditIcon = a.getBoolean(R.styleable.CleanEdit_showEditIcon, false);
        boolean showLine = a.getBoolean(R.styleable.CleanEdit_showLine, false);

        this.showClose = a.getBoolean(R.styleable.CleanEdit_showClose, true);
        boolean circleClose = a.getBoolean(R.styleable.CleanEdit_circleClose, false);
        // A value of 0 means unset and keeps the layout's size, as with titleTextSize,
        // contentPadding and titleWidth.
        float textSize = a.getDimension(R.styleable.CleanEdit_textSize, 0);
        float titleTextSize = a.getDimension(R.styleable.CleanEdit_titleTextSize, 0); //字体大小
        float paddingValue = a.getDimension(R.styleable.CleanEdit_contentPadding, 0);

        // A value of 0 adds no length filter.
        int maxLength = a.getInteger(R.styleable.CleanEdit_maxLength, 0);

        float titleWidth = a.getDimension(R.styleable.CleanEdit_titleWidth, 0); //字体宽度
        int titleColor = a.getColor(R.styleable.CleanEdit_titleColor, 0);
        textColor = a.getColor(R.styleable.CleanEdit_textColor, 0);

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        et_content = (EditText) contentView.findViewById(R.id.et_content);
        tv_line = (TextView) contentView.findViewById(R.id.tv_line);
        iv_et_close = (ImageView) contentView.findViewById(R.id.iv_close);
        iv_show_edit = (ImageView) contentView.findViewById(R.id.iv_show_edit);
        iv_pwd_visible = (ImageView) contentView.findViewById(R.id.iv_pwd_visible);
        iv_pwd_visible.setVisibility(GONE);

        // Sets 10dp top and bottom padding, clears left and right padding, and sets the text size
        // to 17dp in pixels.
        if (forEdit) {//修改信息
            et_content.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * density);
        }
        // Applied after forEdit, so if both are set, smallSize decides the padding (8dp on every
        // side) and the text size (15dp).
        if (smallSize) {
            et_content.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density),
                    (int) (8 * density));
            et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * density);
        }
        // 这里分别为输入的内容设置内间距
        if (paddingValue > 0) et_content.setPadding(et_content.getPaddingLeft(), (int)
                paddingValue, et_content.getPaddingRight(), (int) paddingValue);
        iv_show_edit.setVisibility(showEditIcon ? VISIBLE : GONE);
        tv_line.setVisibility(showLine ? VISIBLE : GONE);

        if (TextUtils.isEmpty(titleText)) {
            tv_title.setVisibility(GONE);
        } else {
            tv_title.setText(titleText);
            if (titleTextSize > 0) tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            if (titleWidth > 0)
                tv_title.setLayoutParams(LayoutUtils.getParamL_W(tv_title, ((int) titleWidth)));
            tv_title.setVisibility(VISIBLE);
        }

        // setFilters replaces the whole filter array, so any filters declared in the layout are
        // dropped.
        if (maxLength > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            et_content.setFilters(filters);
        }

        // Comes after the forEdit and smallSize sizes, so an explicit textSize overrides them.
        if (textSize > 0) et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (titleColor != 0) tv_title.setTextColor(titleColor);

        // A colour value of 0 is treated as unset, so the field falls back to white rather than to
        // fully transparent text.
        if (textColor == 0) {
            textColor = ContextCompat.getColor(getContext(), R.color.white);
            et_content.setTextColor(textColor);
        } else {
            et_content.setTextColor(textColor);
        }
        if (circleClose) {
            iv_et_close.setImageResource(R.drawable.ic_close_transplate);
        }

        // Values are matched ignoring case, and unknown values become plain text. If the attribute
        // is missing, the layout's input type is kept.
        if (!TextUtils.isEmpty(inputType)) {
            if ("phone".equalsIgnoreCase(inputType.toString())) {
                et_content.setInputType(InputType.TYPE_CLASS_PHONE);//只能输入数字
            } else if ("number".equalsIgnoreCase(inputType.toString())) {
                et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("numberDecimal".equalsIgnoreCase(inputType.toString())) {
                et_content.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType
                        .TYPE_CLASS_NUMBER);
            } else if ("email".equalsIgnoreCase(inputType.toString())) {
                et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if ("password".equalsIgnoreCase(inputType.toString())) {
                et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                        .TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                et_content.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            iv_pwd_visible.setVisibility("password".equals(inputType) ? VISIBLE : GONE);
        }

        et_content.setHint(hintText);
        // Any edit resets the colour from the red warning back to textColor and rechecks the clear
        // icon rule.
        et_content.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                et_content.setTextColor(textColor);
                iv_et_close.setVisibility(!TextUtils.isEmpty(et_content.getText().toString())
                        && hasFocused && CleanEditText.this.showClose ? VISIBLE : GONE);
            }
        });
        // These watchers change the visible text by adding spaces, which is why getContentText and
        // showRegexInfo remove spaces whenever any of the three flags is set.
        if (phoneFormat) {
            // 电话号码的长度（3+4+4+2）
            AddSpaceTextWatcher phoneFormatWatcher = new AddSpaceTextWatcher(et_content, 13);
            phoneFormatWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.mobilePhoneNumberType);
        }
        if (cardNumFormat) {
            AddSpaceTextWatcher cardNumFormatWatcher = new AddSpaceTextWatcher(et_content, 23);
            //银行卡卡号的长度（4+4+4+4+4+3）
            cardNumFormatWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);
        }
        if (idCardFormat) {
            AddSpaceTextWatcher idCardFormatWatcher = new AddSpaceTextWatcher(et_content, 21);
            idCardFormatWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.IDCardNumberType);
        }

        // Validation runs only when focus is lost, not on every keystroke.
        et_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hasFocused = hasFocus;
                iv_et_close.setVisibility(!TextUtils.isEmpty(et_content.getText().toString())
                        && hasFocus && CleanEditText.this.showClose ? VISIBLE : GONE);
                if (!hasFocus) showRegexInfo();
            }
        });

        // Returning false lets the EditText still handle the touch; this listener only clears the
        // warning colour.
        et_content.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_content.setTextColor(textColor);
                return false;
            }
        });
        // The selected state means the password is shown. Changing the input type installs a new
        // key listener, so refreshDigits reapplies the digits restriction, and the cursor is moved
        // back to the end.
        iv_pwd_visible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_pwd_visible.isSelected()) {
                    et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                refreshDigits();
                iv_pwd_visible.setSelected(!iv_pwd_visible.isSelected());
                // 光标定位到文本末尾
                et_content.setSelection(et_content.getText().toString().length());
            }
        });

        // Runs after setInputType above, so the digits listener is not replaced by the one that
        // call installs.
        refreshDigits();
        // hasFocused is still false here, so the icon always starts hidden.
        iv_et_close.setVisibility(!TextUtils.isEmpty(et_content.getText().toString())
                && hasFocused && showClose ? VISIBLE : GONE);
        iv_et_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides the clear icon again.
                et_content.setText("");
            }
        });
        a.recycle();
    }

    /**
     * 设置了digits时，让输入框只接受digits中的字符
     */
    public void refreshDigits() {
        // Builds a new listener from the current digits on each call; the toggle calls this after
        // every input type change.
        if (!TextUtils.isEmpty(digits)) {
            MyNumberKeyListener numberKeyListener = new MyNumberKeyListener(digits);
            et_content.setKeyListener(numberKeyListener);
        }
    }

    /**
     * Accepts only the characters in the given string and reports the field's current input type,
     * so installing it keeps the keyboard type.
     */
    private class MyNumberKeyListener extends NumberKeyListener {
        private String acceptCharSequence;

        MyNumberKeyListener(String acceptCharSequence) {
            this.acceptCharSequence = acceptCharSequence;
        }

        @Override
        protected char[] getAcceptedChars() {
            return acceptCharSequence.toCharArray();
        }

        @Override
        public int getInputType() {
            // The field keeps the input type it already has (phone, number, password...).
            return et_content.getInputType();
        }
    }

    /**
     * The red stays until the next touch or text change restores textColor.
     */
    public void showWarnInfo() {
        et_content.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_red));
    }

    /**
     * Returns true only when the text fails the regex and a tip was shown. A match, an empty
     * regex, empty text or a mismatch with no tip all return false. Example: phone field text "138
     * 0000 0000" is checked as "13800000000".
     */
    public boolean showRegexInfo() {
        String contentStr = et_content.getText().toString();
        if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(contentStr)) {
            boolean match;
            if (phoneFormat || cardNumFormat || idCardFormat)
                contentStr = contentStr.replaceAll(" ", "");
            match = contentStr.matches(regex);
            et_content.setTextColor(match ? textColor : ContextCompat.getColor(getContext(), R
                    .color.theme_red));

            if (!match && !TextUtils.isEmpty(regexTip)) {
                WeToast.showToast(regexTip);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Gives the entered value without the display spaces added by the format watchers.
     */
    public String getContentText() {
        String s = et_content.getText().toString();
        if (phoneFormat || cardNumFormat || idCardFormat) s = s.replaceAll(" ", "");
        return s;
    }

    /**
     * Moves the cursor to the end of any non-empty content.
     */
    public void setContentText(String content) {
        et_content.setText(content);
        if (!TextUtils.isEmpty(content)) {
            et_content.setSelection(et_content.getText().length());
        }
    }

    public void setHintText(String hinText) {
        et_content.setHint(hinText);
    }

    /**
     * Non-empty text locks the field, and empty text re-enables it. The clear icon is hidden
     * through post, so the hiding runs after the current pass and wins over the visibility the
     * text watcher set during setText.
     */
    public void setTextForEdit(String text) {
        et_content.setText(text);
        if (!TextUtils.isEmpty(text)) {
            et_content.setEnabled(false);
            et_content.setSelection(et_content.getText().length());
            iv_et_close.post(new Runnable() {
                @Override
                public void run() {
                    iv_et_close.setVisibility(GONE);
                }
            });
        } else et_content.setEnabled(true);//如果没有字符串就可以编辑
    }

    public EditText getEdit() {
        return et_content;
    }

    /**
     * With focus disabled, the focus listener never fires, so neither validation nor the clear
     * icon can appear.
     */
    public void setNonEditable() {
        et_content.setEnabled(false);
        et_content.setFocusable(false);
        et_content.setFocusableInTouchMode(false);
    }

}
