/*
 * Unwraps the "data" field as a JSON array for callback. A missing field defaults to "{}", so it
 * yields an empty array like any other non-array value. A malformed array is only printed, and
 * callback is never called.
 */
package com.alrozo.housekeeper.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TRequestArrayCallBack extends TRequestRawCallBack {

	@Override
	public void callbackRaw(JSONObject jData, String msg, int errorCode, boolean successful) {
		
		try {
			String array = jData.optString("data", "{}");
			if (array.startsWith("[")) {
				callback(new JSONArray(array), msg, errorCode, successful);
			} else {
				callback(new JSONArray(), msg, errorCode, successful);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	public abstract void callback(JSONArray data, String msg, int errorCode, boolean successful);

}
