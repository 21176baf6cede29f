/*
 * Registers itself on an EditText. After each edit it strips all spaces, regroups the characters
 * by the SpaceType's group sizes, and writes the result back. It then puts the cursor after the
 * same number of non-space characters it had before. The formatting flag stops the replace from
 * re-entering afterTextChanged.
 */
package com.alrozo.housekeeper.view;

import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import com.alrozo.housekeeper.interfaces.SimpleTextWatcher;

/**
 * Shows the text of an EditText in groups split by spaces (phone 3-4-4, bank card 4-4-4-4-...,
 * ID card 6-4-4-4) and limits it to maxLength characters, spaces included.
 */
public class AddSpaceTextWatcher extends SimpleTextWatcher {

    /**
     * 分组方式
     */
    public enum SpaceType {
        //不分组
        defaultType(new int[]{}),
        //手机号 3-4-4
        mobilePhoneNumberType(new int[]{3, 4, 4}),
        //银行卡号 每4位一组
        bankCardNumberType(new int[]{4}),
        //身份证号 6-4-4-4
        IDCardNumberType(new int[]{6, 4, 4, 4});

        /**
         * Group sizes; the last one repeats.
         */
        private final int[] groups;

        SpaceType(int[] groups) {
            this.groups = groups;
        }
    }

    private EditText editText;
    private SpaceType spaceType = SpaceType.defaultType;
    private boolean formatting;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        if (maxLength > 0) {
            // This replaces any filters already on the EditText. The limit counts spaces, so an
            // 11-digit phone number in 3-4-4 needs a maxLength of 13.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.addTextChangedListener(this);
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType == null ? SpaceType.defaultType : spaceType;
        // Reformats the text already present for the new type.
        afterTextChanged(editText.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // defaultType has no groups, so its text is left exactly as typed.
        if (formatting || s == null || spaceType.groups.length == 0) return;
        String text = s.toString();
        String formatted = format(text.replace(" ", ""));
        if (formatted.equals(text)) return;
        // Keeps the cursor after the same number of non-space characters as before.
        int cursor = editText.getSelectionEnd();
        int chars = 0;
        // A cursor of -1 (no selection) is clamped to 0. Example: "1381234" with the cursor at 4
        // counts 4 characters; in "138 1234" the loop below stops at 5, right after "138 1".
        for (int i = 0; i < Math.min(Math.max(cursor, 0), text.length()); i++) {
            if (text.charAt(i) != ' ') chars++;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        int selection = 0;
        for (int seen = 0; selection < s.length() && seen < chars; selection++) {
            if (s.charAt(selection) != ' ') seen++;
        }
        editText.setSelection(Math.min(selection, editText.getText().length()));
    }

    private String format(String digits) {
        StringBuilder sb = new StringBuilder();
        int group = 0;
        int inGroup = 0;
        for (int i = 0; i < digits.length(); i++) {
            // The last size repeats once the groups run out. The phone type turns "13812345678"
            // into "138 1234 5678", and a twelfth character would start another group of 4.
            int size = spaceType.groups[Math.min(group, spaceType.groups.length - 1)];
            // A space goes in only before the next character, so the text never ends with a space.
            if (inGroup == size) {
                sb.append(' ');
                group++;
                inGroup = 0;
            }
            sb.append(digits.charAt(i));
            inGroup++;
        }
        return sb.toString();
    }
}
