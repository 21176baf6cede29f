/*
 * Unwraps the "data" field as a JSON object for callback. A missing field defaults to "{}", and
 * any value not starting with "{" gives an empty object. A malformed object is only printed,
 * without calling callback.
 */
package com.alrozo.housekeeper.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TRequestSimpleCallBack extends TRequestRawCallBack {

	@Override
	public void callbackRaw(JSONObject jData, String msg, int errorCode, boolean successful) {

		try {
			String data = jData.optString("data", "{}");
			if (data.startsWith("{")) {
				callback(new JSONObject(data), msg, errorCode, successful);
			} else {
				callback(new JSONObject(), msg, errorCode, successful);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public abstract void callback(JSONObject data, String msg, int errorCode, boolean successful);

}
