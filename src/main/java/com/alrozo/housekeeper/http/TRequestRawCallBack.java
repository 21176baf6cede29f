/*
 * Stops the refresh spinner and, when a list request fails, shows the load-fail empty view or the
 * reload footer. It then passes the whole JSON on unchanged to callbackRaw.
 */
package com.alrozo.housekeeper.http;

import com.alrozo.housekeeper.enums.ErrorViewType;
import com.alrozo.housekeeper.enums.MoreViewType;

import org.json.JSONObject;

/**
 * 获取整体Json
 */
public abstract class TRequestRawCallBack extends BaseCallBack {

	@Override
	public void callbackBase(JSONObject jData, String msg, int errorCode, boolean successful) {
		if (ptrLayout != null) {
			ptrLayout.showRefresh(false);
		}
		// A failed full refresh shows the empty view, while a failed page load offers reload in
		// the footer.
		if (ptrAdapter != null && !successful) {
			if (isRefreshing) {
				ptrAdapter.setEmptyView(ErrorViewType.LOAD_FAIL);
			} else {
				ptrAdapter.setMoreView(MoreViewType.RELOAD);
			}
		}
		callbackRaw(jData, msg, errorCode, successful);
	}
	
	public abstract void callbackRaw(JSONObject jData, String msg, int errorCode, boolean successful);

}
