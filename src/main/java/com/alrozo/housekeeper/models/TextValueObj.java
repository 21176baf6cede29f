/*
 * Pairs a display text with an int or string value and a selection flag; parseFindData fills it
 * from a JSON object.
 */
package com.alrozo.housekeeper.models;

import org.json.JSONObject;

public class TextValueObj {
    public TextValueObj() {
    }

    public TextValueObj(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public TextValueObj(String text, String valueStr) {
        this.text = text;
        this.valueStr = valueStr;
    }

    public String text;
    public int value;

    /**
     * Returns only the text, so anything that shows this object through toString shows the label,
     * not the value.
     */
    @Override
    public String toString() {
        return this.text;
    }

    public String valueStr;
    public boolean selected;

    /**
     * 解析
     */
    public static TextValueObj parseFindData(JSONObject jData) {
        // Only "id" and "name" are read, so valueStr stays null and selected stays false. A
        // missing id gives 0 and a missing name gives "".
        TextValueObj textValueObj = new TextValueObj();

        textValueObj.value = jData.optInt("id");
        textValueObj.text = jData.optString("name");

        return textValueObj;
    }
}
