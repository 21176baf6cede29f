/*
 * A phone-number and SMS-code login screen. Pressing the send-code button validates the phone,
 * looks up the username for that phone, then requests an SMS and starts a resend countdown.
 * Pressing login validates phone and code, sends username, phone and code, saves the returned
 * user, binds a push alias and device id, and opens MainActivity. The fields phone, code and
 * account carry values between these steps, and each request refills the inherited params map
 * after clearing it. When an account name is already stored, the screen forwards straight to
 * MainActivity.
 */
package com.alrozo.housekeeper.start;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UserInfo;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.SecondsTimer;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.alrozo.housekeeper.view.CleanEditText;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private Button btn_login, btn_send_code;
    private CleanEditText cet_phone, cet_code;
    private SecondsTimer secondsTimer;

    /**
     * account is filled only by the username lookup in getCodeAccount, so logging in without first
     * fetching a code sends an empty username.
     */
    private String phone = "", code = "", account = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        btn_send_code = $(R.id.btn_login_getcode);
        btn_login = $(R.id.login_next_btn);

        cet_phone = $(R.id.et_login_phone);
        cet_code = $(R.id.et_login_code);

        UserManager.setShowLog(true);

        // Each permission uses its own request code so the two results can be told apart.
        queryPession(Manifest.permission.READ_PHONE_STATE, 10103, "应用需要访问手机状态权限，是否允许应用访问该权限");
        queryPession(Manifest.permission.ACCESS_FINE_LOCATION, 10104, "应用需要访问位置权限，是否允许应用访问该权限");

        registerOnClickListener(this, btn_send_code, btn_login);

        cet_phone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Key events arrive for both press and release, so the keyboard may be hidden
                // twice; returning false lets the edit text still handle the key normally.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(cet_phone.getWindowToken(), 0);
                }
                return false;
            }
        });

        cet_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(cet_code.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    @Override
    public void initDataAfterOnCreate() {
        setTitleStr("登录");

        // The timer is bound to the send-code button here, started only after a successful SMS
        // send and cancelled in onDestroy.
        secondsTimer = Utils.countTimer(btn_send_code, "重新发送(%1$s)", "重新获取");

        // A second instance launched on top of an existing task closes at once; only the root
        // instance checks for a saved account name and skips the login form.
        if (!isTaskRoot()) {
            finish();
        } else {
            String accountName = UserManager.getAccountName();
            if (!TextUtils.isEmpty(accountName)) {
                Intent intent = new Intent();
                intent.setClass(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 用户登录
     */
    private void login() {

        // The && short-circuits, so the code field is neither read nor checked while the phone is
        // invalid.
        if (validPhone() && validCode()) {

            params.clear();
            params.put("username", account);
            params.put("phone", phone);
            params.put("code", code);

            requestData("index/code/login", "正在登录...", new TRequestRawCallBack() {
                @Override
                public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                    // optInt yields 0 when errorCode is absent, so a response without that key is
                    // handled as a success.
                    int errorCode = jData.optInt("errorCode");

                    if (errorCode == 0) {
                        JSONObject data = jData.optJSONObject("data");
                        if (data != null) {
                            JSONObject user = data.optJSONObject("user");
                            if (user != null) {
                                UserInfo userinfo = new Gson().fromJson(user.toString(), UserInfo.class);
                                UserManager.saveUserInfo(userinfo);

                                // The device id is preferred for binding and the user id is the
                                // fallback; if both are empty, no binding happens.
                                String deviceId = DeviceUtil.getDeviceId(mContext);
                                if (!TextUtils.isEmpty(deviceId)) {
                                    bindDevice(deviceId);
                                } else if (!TextUtils.isEmpty(userinfo.id)) {
                                    bindDevice(userinfo.id);
                                }
                            }
                        }

                        // MainActivity opens on errorCode 0 even when data or user is missing and
                        // nothing was saved.
                        Intent intent = new Intent();
                        intent.setClass(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        String errorMsg = jData.optString("errorMsg");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            WeToast.showToast(errorMsg);
                            // The field to flag is picked by keywords in the server message,
                            // checked in order. A message that mentions both the verification code
                            // and the phone flags only the code field.
                            if (errorMsg.contains("验证码")) {
                                cet_code.showWarnInfo();
                            } else if (errorMsg.contains("手机")) {
                                cet_phone.showWarnInfo();
                            }
                        }
                    }

                }
            }, RequestMethod.GET);
        }

    }

    /**
     * 绑定设备ID
     */
    private void bindDevice(String androidId) {
        // The push alias is set with sequence 0 before the device info request, and that request's
        // reply is only logged.
        JPushInterface.setAlias(mContext, 0, androidId);

        // bindDevice runs inside the login callback while params still holds username, phone and
        // code, so it is cleared first.
        params.clear();
        params.put("handleType", "1");
        params.put("androidId",  androidId);
        requestJsonData("updateDeviceInfo", "", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                AlrozoLog.info(jData.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped, so a double tap does not send
        // two requests.
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login_getcode:
                dismissInput();

                getCodeAccount();
                break;

            case R.id.login_next_btn:
                dismissInput();
                login();
                break;
        }
    }

    /**
     * 隐藏输入法
     */
    private void dismissInput() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(cet_phone.getWindowToken(), 0);
        inputmanger.hideSoftInputFromWindow(cet_code.getWindowToken(), 0);
    }

    /**
     * 通过手机号码去获取用户名
     */
    private void getCodeAccount() {

        if (validPhone()) {
            // Clearing account first means a failed or empty lookup cannot leave an earlier
            // username for sendCode or login to use.
            account = "";

            params.clear();
            params.put("phone", phone);

            requestData("index/getUsernameByPhone", "", new TRequestRawCallBack() {
                @Override
                public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                    int errorCode = jData.optInt("errorCode");

                    if (errorCode == 0) {
                        JSONObject dataObject = jData.optJSONObject("data");
                        if (dataObject != null) {
                            account = dataObject.optString("username");
                            // An empty username sends no SMS and shows no message.
                            if (!TextUtils.isEmpty(account)) {
                                sendCode();
                            }
                        }
                    } else {
                        // Any nonzero errorCode is shown as a missing username, whatever the
                        // server's message says.
                        cet_phone.showWarnInfo();
                        WeToast.showToast("用户名不存在");
                    }
                }
            }, RequestMethod.GET);
        }
    }

    /**
     * 发送短信
     */
    private void sendCode() {
        params.clear();
        params.put("username", account);
        params.put("phone", phone);

        requestData("index/login/sms", "正在获取验证码...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                int errorCode = jData.optInt("errorCode");

                if (errorCode == 0) {
                    WeToast.showToast("验证码已发送");
                    // The countdown starts only when the server confirms the send, and focus moves
                    // to the code field for input.
                    secondsTimer.start();
                    cet_code.requestFocus();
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
     * phone is updated on every call, even when it then fails validation, and login and sendCode
     * send that value.
     */
    private boolean validPhone() {
        boolean valid = false;
        phone = cet_phone.getContentText();

        if (TextUtils.isEmpty(phone)) {
            WeToast.showToast("请输入手机号");
        } else if (!cet_phone.showRegexInfo()) {
            valid = true;
        }

        return valid;
    }

    private boolean validCode() {
        boolean valid = false;
        code = cet_code.getContentText();

        if (TextUtils.isEmpty(code)) {
            WeToast.showToast("请输入短信验证码");
        } else if (!cet_code.showRegexInfo()) {
            valid = true;
        }

        return valid;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the base teardown so its countdown stops once the activity
        // is destroyed.
        secondsTimer.cancel();
        super.onDestroy();
    }
}
