/*
 * Two ways a session can end are tested here: confirming the exit dialog on the Mine tab, and the
 * server refusing a stored token. Both must open LoginActivity and leave UserManager empty, which
 * assertLoggedOut checks field by field, including a null userInfo id. The first test also binds
 * the device on the server beforehand, so it can show that the confirmed logout unbound it.
 */
package com.alrozo.housekeeper.main.mine;

import static com.alrozo.housekeeper.main.mine.MineScreens.post;
import static com.alrozo.housekeeper.main.mine.MineScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.dialog.ExitAccountDialog;
import com.alrozo.housekeeper.main.frag.MineFrag;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.start.LoginActivity;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.Global;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static Dialog exitDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ExitAccountDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        // Throwing instead of returning null fails the caller at once, with a message naming the
        // missing dialog.
        throw new AssertionError("no exit dialog shown");
    }

    private static void assertLoggedOut() {
        assertEquals("", UserManager.getId());
        assertEquals("", UserManager.getName());
        assertEquals("", UserManager.token());
        assertEquals("", UserManager.getAccountName());
        assertNull(UserManager.userInfo().id);
    }

    @Test
    public void logoutAfterConfirmingUnbindsDeviceClearsUserAndOpensLogin() throws Exception {
        MineFrag frag = MineScreens.openMineTab("13800138001", "S001");
        Activity main = frag.getActivity();
        View exit = frag.getView().findViewById(R.id.layout_exit);
        String token = UserManager.token();
        String deviceId = DeviceUtil.getDeviceId(main);
        // handleType=1 binds this device's id to the user before logout, and the reply echoes the
        // bound androidId.
        JSONObject bound = new JSONObject(post("updateDeviceInfo?handleType=1&androidId=" + deviceId, token));
        assertEquals(deviceId, bound.getJSONObject("data").getString("androidId"));

        TestSupport.click(exit);
        // Cancelling must leave the main screen open and the user, id 10001, still logged in.
        exitDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(main.isFinishing());
        assertEquals("10001", UserManager.getId());

        TestSupport.click(exit);
        exitDialog().findViewById(R.id.tv_sure).performClick();
        TestSupport.idleUntil(main::isFinishing);
        assertNotNull(started(main, LoginActivity.class));
        assertLoggedOut();
        // Unbinding another id changes nothing and answers the device still bound to the user.
        bound = new JSONObject(post("updateDeviceInfo?handleType=2&androidId=none", token));
        assertEquals("", bound.getJSONObject("data").getString("androidId"));
    }

    @Test
    public void tokenRefusedByServerEndsSessionTheSameWay() {
        TestSupport.login("13800138001", "S001");
        // Storing a bad token makes the next server request be refused.
        UserManager.saveToken("bad");
        // MineAboutActivity is opened only so that some request runs with the bad token.
        Robolectric.buildActivity(MineAboutActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the polling lambda store the found intent for the assertions
        // after it.
        Intent[] login = new Intent[1];
        TestSupport.idleUntil(() -> (login[0] = started(app, LoginActivity.class)) != null);
        // Masking with both flags and comparing to their union requires that both NEW_TASK and
        // CLEAR_TASK are set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login[0].getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("登录信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(Global.getInstance(app).isLogin());
        assertLoggedOut();
    }
}
