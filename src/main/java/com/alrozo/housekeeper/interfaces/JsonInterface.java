/*
 * Callback handing a JSONObject and an integer code to implementers.
 */
package com.alrozo.housekeeper.interfaces;

import org.json.JSONObject;

public interface JsonInterface {
    void parse(JSONObject dataObj, int code);
}
