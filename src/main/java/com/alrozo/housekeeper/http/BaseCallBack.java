/*
 * Holds the per-request UI state that AsyncRequest acts on: a loading dialog closed on completion,
 * a refresh spinner to stop and a list adapter. Subclasses receive the mapped outcome through
 * callbackBase.
 */
package com.alrozo.housekeeper.http;

import com.alrozo.housekeeper.base.MultiRecyclerAdapter;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.view.MySwipeRefreshLayout;

import org.json.JSONObject;

public abstract class BaseCallBack {
	public int tagInt;
	/** 自有遮罩p */
	public LoadingDialog callbackDialog;
	public MultiRecyclerAdapter ptrAdapter;
	/**
	 * True by default; on failure, TRequestRawCallBack uses it to choose the empty view over the
	 * reload footer.
	 */
	public boolean isRefreshing = true;
	public MySwipeRefreshLayout ptrLayout;

	public BaseCallBack() {
	}
	
	public BaseCallBack(MySwipeRefreshLayout ptrLayout) {
		this.ptrLayout = ptrLayout;
	}

	/** 传入父类才有值 */
	public void initRefreshData(MySwipeRefreshLayout refreshLayout, MultiRecyclerAdapter adapter) {
		ptrLayout = refreshLayout;
		ptrAdapter = adapter;
	}

	public abstract void callbackBase(JSONObject jData, String msg, int errorCode, boolean successful);

}
