/*
 * Shows one door lock's details, loaded by the "lockId" Intent extra: the address, model, MAC and
 * battery of the lock, plus a list of key holders. Row actions from the adapter store the chosen
 * user in userBean and open a confirmation dialog. The dialog's callback then sends a freeze,
 * activate or delete request. Each successful change sets flag_chang and reloads through
 * getLockData, and on leaving, flag_chang decides whether a "lock_change" event is posted.
 * Temporary passwords are fetched for the whole lock or for one user and shown in a dialog.
 */
package com.alrozo.housekeeper.main.lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.dialog.ExitAccountDialog;
import com.alrozo.housekeeper.dialog.LockAuthDialog;
import com.alrozo.housekeeper.dialog.LockFrozenDialog;
import com.alrozo.housekeeper.dialog.LockPasswordDialog;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.LockClickCallback;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;
import com.alrozo.housekeeper.main.adapter.LockUserAdapter;
import com.alrozo.housekeeper.main.bean.LockDetailData;
import com.alrozo.housekeeper.main.bean.LockHouseBean;
import com.alrozo.housekeeper.main.bean.LockInfoBean;
import com.alrozo.housekeeper.main.bean.LockUserBean;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.view.MyRecyclerView;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 门锁详情
 */
public class LockDetailActivity extends BaseActivity {

	private MyRecyclerView rv_lock;
	private RelativeLayout layout_lock;
	private TextView tv_password;
	private TextView tv_auth;
	private TextView tv_address;
	private TextView tv_brand;
	private TextView tv_type;
	private TextView tv_mac;
	private TextView tv_battery;
	private TextView tv_desc;
	private ImageView iv_battery;

	private ExitAccountDialog dialog_two;//两个按钮的dialog
	private LockFrozenDialog dialog_frozen;//冻结的dialog
	private LockAuthDialog dialog_auth;//授权成功dialog
	private LockPasswordDialog dialog_password;//密码dialog

	private LockInfoBean infoBean;//锁的信息
	private LockHouseBean houseBean;//房屋信息
	private ArrayList<LockUserBean> list_user = new ArrayList<>();//user集合
	private LockUserAdapter adapter_lock;//锁的adapter
	private String lockId;//锁的id
	/**
	 * The user row most recently acted on; it is set in the row callback before any dialog opens,
	 * and deleteLock, frozenPwd and their success handlers read it afterwards.
	 */
	private LockUserBean userBean;
	/**
	 * Set to true only after a successful delete or status change, and read when the screen is
	 * left so that the change event is posted at most once per exit.
	 */
	private boolean flag_chang = false;//改变状态是否需要刷新数据
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_lock_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_address = $(R.id.tv_lock_address);
		tv_brand = $(R.id.tv_lock_brand);
		tv_battery = $(R.id.tv_lock_battery);
		tv_type = $(R.id.tv_lock_type);
		tv_mac = $(R.id.tv_lock_mac);
		iv_battery = $(R.id.iv_lock_battery);
		tv_auth = $(R.id.tv_lock_auth);
		tv_password = $(R.id.tv_lock_temp);
		rv_lock = $(R.id.rv_lock);
		layout_lock = $(R.id.layout_lock);
		tv_desc = $(R.id.tv_lock_battery_desc);

		registerOnClickListener(this, tv_password, tv_auth);
	}

	@Override
	public void initDataAfterOnCreate() {

		backWithTitle("门锁详情");
		getLeftTV().setText("");

		// list_user is cleared and refilled in place on every reload rather than replaced, so the
		// adapter built here keeps seeing the current users.
		adapter_lock = new LockUserAdapter(this, list_user, callback, true);
		rv_lock.setLayoutManager(new LinearLayoutManager(mContext));
		rv_lock.setAdapter(adapter_lock);

		dialog_two = new ExitAccountDialog(this);
		dialog_frozen = new LockFrozenDialog(this);
		dialog_auth = new LockAuthDialog(this);
		dialog_password = new LockPasswordDialog(this);

		// If the extra is absent or empty, getLockData returns without a request and the screen
		// stays unfilled.
		lockId = getIntent().getStringExtra("lockId");

		gson = new Gson();

		getLockData();
	}

	@Override
	public void onClick(View v) {

		if (Utils.isFastClick(v)) {
			return;
		}

		Intent intent;

		switch (v.getId()) {
			case R.id.tv_lock_auth://授权
				intent = new Intent(this, LockAuthActivity.class);
				// The id sent to the authorization screen comes from the loaded infoBean, not from
				// the Intent extra.
				intent.putExtra("lockId", infoBean.getId() + "");
				intent.putExtra("type", infoBean.getType());
				startActivity(intent);
				break;
			case R.id.tv_lock_temp://临时密码
				// Passes "0" as the user id, where the row action passes the selected user's own
				// id.
				getOnecePwd("0");
				break;
			case R.id.tv_left:
				if (flag_chang) {
					// The event is posted only when a key was deleted, frozen or activated, so
					// other screens reload only on real changes.
					eventBus.post(new UpdateTypeModel(UpdateType.UN_KNOW, "lock_change"));
				}

				AnimUtils.toRightAnim(mContext);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The exit goes through AnimUtils.toRightAnim instead of super.onBackPressed, with the
		// same change event as the left button.
		if (flag_chang) {
			eventBus.post(new UpdateTypeModel(UpdateType.UN_KNOW, "lock_change"));
		}

		AnimUtils.toRightAnim(mContext);
	}

	/**
	 * 获取门锁数据
	 */
	private void getLockData() {

		if (TextUtils.isEmpty(lockId)) {
			return;
		}

		params.clear();
		requestData("lock/detail/" + lockId, "正在获取数据...", new TRequestRawCallBack() {
			@Override
			public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {

				// optInt yields 0 when "errorCode" is missing, so a response without that key
				// takes the success branch.
				int errorCode = jData.optInt("errorCode");

				if (errorCode == 0) {

					layout_lock.setVisibility(View.VISIBLE);

					JSONObject data = jData.optJSONObject("data");

					// Gson maps the "data" object into the lock info, the house info and the user
					// list in one step.
					LockDetailData detailData = gson.fromJson(data.toString(), LockDetailData.class);
					infoBean = detailData.getLockInfo();
					houseBean = detailData.getHouseInfo();
					list_user.clear();

					list_user.addAll(detailData.getUserList());

					changUI();
				} else {
					layout_lock.setVisibility(View.GONE);
					String errorMsg = jData.optString("errorMsg");

					if (!TextUtils.isEmpty(errorMsg)) {
						WeToast.showToast(errorMsg);
					}
				}
			}
		}, RequestMethod.GET);

		// changUI also notifies the adapter after the list is refilled, so the user list is
		// refreshed there as well.
		adapter_lock.notifyDataSetChanged();
	}

	/**
	 * 删除钥匙
	 */
	private void deleteLock() {

		params.clear();
		// The key to delete is identified by the lock id and the holder's phone number from
		// userBean.
		params.put("lockId", userBean.getLockId());
		params.put("phone", userBean.getMobile());

		requestData("lock/deleteKey", "正在删除钥匙...", new TRequestRawCallBack() {
			@Override
			public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {

				int errorCode = jData.optInt("errorCode");

				if (errorCode == 0) {
					WeToast.showToast("删除成功");
					flag_chang = true;
					getLockData();
				} else {
					String errorMsg = jData.optString("errorMsg");

					if (!TextUtils.isEmpty(errorMsg)) {
						WeToast.showToast(errorMsg);
					}
				}
			}
		}, RequestMethod.GET);
	}

	/**
	 * 获取临时密码
	 *
	 * @param userId
	 */
	private void getOnecePwd(String userId) {

		params.clear();
		// The lock id is added only once lock info has loaded, and the value sent is the Intent's
		// lockId field.
		if (infoBean != null) {
			params.put("lockId", lockId);
		}
		params.put("userId", userId);

		requestData("lock/onecePwd", "正在获取数据...", new TRequestRawCallBack() {
			@Override
			public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {

				int errorCode = jData.optInt("errorCode");

				if (errorCode == 0) {

					JSONObject data = jData.optJSONObject("data");
					if (data != null) {
						// optString gives an empty string when "oncePwd" is absent, and the dialog
						// is still shown with it.
						String oncePwd = data.optString("oncePwd");
						dialog_password.showDialog(oncePwd, passwordCallBack);
					}
				} else {
					String errorMsg = jData.optString("errorMsg");

					if (!TextUtils.isEmpty(errorMsg)) {
						WeToast.showToast(errorMsg);
					}
				}
			}
		}, RequestMethod.GET);
	}

	/**
	 * 冻结解冻钥匙
	 *
	 * @param id
	 */
	private void frozenPwd(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}

		String type;
		// A status containing "有效" means the key is active, so the request freezes it; any other
		// status activates it. The word chosen here is used only in the progress message.
		if (userBean.getKeyStatusString().contains("有效")) {
			type = "冻结";
		} else {
			type = "激活";
		}

		params.clear();

		requestData("lock/updateKeyStatus/" + id, "正在" + type + "钥匙...", new TRequestRawCallBack() {
			@Override
			public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {

				int errorCode = jData.optInt("errorCode");

				if (errorCode == 0) {
					flag_chang = true;
					// userBean still holds the status from before the request, so "有效" here means
					// the key has just been frozen and the frozen dialog is shown. Otherwise the
					// key was activated and a toast appears.
					if (userBean.getKeyStatusString().contains("有效")) {
						dialog_frozen.showDialog(frozenSuccessCallBack);
					} else {
						WeToast.showToast("激活成功");
					}
					getLockData();
				} else {
					String errorMsg = jData.optString("errorMsg");

					if (!TextUtils.isEmpty(errorMsg)) {
						WeToast.showToast(errorMsg);
					}
				}
			}
		}, RequestMethod.GET);
	}

	/**
	 * The tag selects the row action: 1 gives a temporary password, 2 freezes or activates the
	 * key, and 3 deletes it. Any other tag is ignored.
	 */
	private LockClickCallback<LockUserBean> callback = new LockClickCallback<LockUserBean>() {

		@Override
		public void callback(LockUserBean model, int tag) {

			if (1 == tag) {
				//生成临时密码
				userBean = model;
				if (userBean.getKeyStatusString().contains("有效")) {
					getOnecePwd(model.getUserId());
				} else {
					showToast("该用户的钥匙已被冻结，无法生成临时密码");
				}

			} else if (2 == tag) {
				//冻结或激活
				userBean = model;
				if (userBean.getKeyStatusString().contains("有效")) {
					// Both prompts share frozenCallBack, because frozenPwd decides the direction
					// from the user's current status.
					dialog_two.showDialog("确定要冻结该用户的钥匙吗?", frozenCallBack);
				} else {
					dialog_two.showDialog("确定要激活该用户的钥匙吗？", frozenCallBack);
				}
			} else if (3 == tag) {
				//删除
				userBean = model;
				dialog_two.showDialog("确定要删除该用户的钥匙吗?", deleteCallBack);
			}
		}
	};

	//确认冻结解冻
	private UpgradeCallBack frozenCallBack = new UpgradeCallBack() {
		@Override
		public void callback(boolean result) {
			if (result) {
				dialog_two.dismiss();
				// The relation id is the key id placed in the updateKeyStatus path.
				frozenPwd(userBean.getRelationId());
			}
		}
	};

	//冻结解冻成功
	private UpgradeCallBack frozenSuccessCallBack = new UpgradeCallBack() {
		@Override
		public void callback(boolean result) {
			if (result) {
				dialog_frozen.dismiss();
				// A second reload runs when the frozen dialog is confirmed, on top of the one
				// frozenPwd already started.
				getLockData();
			}
		}
	};

	//确认删除
	private UpgradeCallBack deleteCallBack = new UpgradeCallBack() {
		@Override
		public void callback(boolean result) {
			if (result) {
				dialog_two.dismiss();
				deleteLock();
			}
		}
	};

	//关闭临时密码dialog
	private UpgradeCallBack passwordCallBack = new UpgradeCallBack() {
		@Override
		public void callback(boolean result) {
			if (result) {
				dialog_password.dismiss();
			}
		}
	};

	@Override
	protected void onEventCustom(UpdateTypeModel typeModel) {

		String str = typeModel.data.toString();

		// Only UN_KNOW events carrying "auth_lock" are handled: the authorization success dialog
		// is shown and the data reloads so that the new key holder appears.
		switch (typeModel.updateType) {
			case UN_KNOW:
				if ("auth_lock".equals(str)) {
					dialog_auth.showDialog();
					getLockData();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 改变界面
	 */
	private void changUI() {


		StringBuilder sb = new StringBuilder();
		// Each address part is skipped if it is empty or the literal text "null", and the parts
		// are joined by single spaces. For example, "A", "3", null and "101" give "A 3 101". A
		// missing community leaves a leading space, as in " 3 101".
		if (!TextUtils.isEmpty(houseBean.getCommunity()) && !"null".equals(houseBean.getCommunity())) {
			sb.append(houseBean.getCommunity());
		}
		if (!TextUtils.isEmpty(houseBean.getBuilding()) && !"null".equals(houseBean.getBuilding())) {
			sb.append(" " + houseBean.getBuilding());
		}
		if (!TextUtils.isEmpty(houseBean.getUnit()) && !"null".equals(houseBean.getUnit())) {
			sb.append(" " + houseBean.getUnit());
		}
		if (!TextUtils.isEmpty(houseBean.getSuiteNum()) && !"null".equals(houseBean.getSuiteNum())) {

			sb.append(" " + houseBean.getSuiteNum());
		}

		tv_address.setText(sb.toString());
		tv_type.setText(infoBean.getTypeString());
		tv_mac.setText(infoBean.getMac());
		tv_brand.setText(infoBean.getBrandString());

		String str = infoBean.getBatteryPercent();

		// Only a value containing "%" is parsed, so "80%" becomes 80 and reaches setBattery.
		// Anything else shows "未知" and passes -10, which falls into the lowest level.
		if (!TextUtils.isEmpty(str) && str.contains("%")) {
			tv_battery.setText(str);

			setBattery(Integer.parseInt(str.replace("%", "")));
		} else {
			tv_battery.setText("未知");
			setBattery(-10);
		}

		adapter_lock.notifyDataSetChanged();
	}

	/**
	 * 设置电量
	 *
	 * @param battery
	 */
	private void setBattery(int battery) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		float density = DeviceUtil.getScreenDensity(mContext);

		// The levels are: above 75, 51 to 75, 26 to 50 and 1 to 25, each with its own icon, plus 0
		// or below. The top margin grows as the level drops: 24, 36, 48, 60 and then 66 dp. For
		// example, 60% on a density of 2 takes this second branch with a margin of 72 px. Levels
		// above 25 are shown in green and the rest in red.
		if (75 < battery) {
			tv_desc.setVisibility(View.VISIBLE);
			tv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.VISIBLE);

			layoutParams.setMargins(0, (int) (24 * density), 0, 0);
			tv_battery.setTextColor(Color.parseColor("#00AA00"));
			iv_battery.setImageResource(R.drawable.ic_battery_4);
		} else if (50 < battery) {
			tv_desc.setVisibility(View.VISIBLE);
			tv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.VISIBLE);

			layoutParams.setMargins(0, (int) (36 * density), 0, 0);
			tv_battery.setTextColor(Color.parseColor("#00AA00"));
			iv_battery.setImageResource(R.drawable.ic_battery_3);
		} else if (25 < battery) {
			tv_desc.setVisibility(View.VISIBLE);
			tv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.VISIBLE);

			layoutParams.setMargins(0, (int) (48 * density), 0, 0);
			tv_battery.setTextColor(Color.parseColor("#00AA00"));
			iv_battery.setImageResource(R.drawable.ic_battery_2);
		} else if (battery > 0) {
			tv_desc.setVisibility(View.VISIBLE);
			tv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.VISIBLE);

			layoutParams.setMargins(0, (int) (60 * density), 0, 0);
			tv_battery.setTextColor(Color.parseColor("#D20001"));
			iv_battery.setImageResource(R.drawable.ic_battery_1);
		} else if (battery <= 0) {

			tv_desc.setVisibility(View.VISIBLE);
			tv_battery.setVisibility(View.VISIBLE);
			iv_battery.setVisibility(View.VISIBLE);
			layoutParams.setMargins(0, (int) (66 * density), 0, 0);
			tv_battery.setTextColor(Color.parseColor("#D20001"));
			iv_battery.setImageResource(R.drawable.ic_battery_0);
		}

		// Freshly built RelativeLayout params carry no layout rules, so only this top margin and
		// wrap_content sizing apply to the label.
		tv_battery.setLayoutParams(layoutParams);
	}
}
