/*
 * Robolectric tests of the login screen against a stub server started once for the class. They
 * check that the form shows and records the screen size, that a saved account name skips straight
 * to the main screen, and that asking for an SMS code shows a toast and turns the button into a
 * countdown. Further tests cover the refusal of empty and unknown numbers, a correct code storing
 * the user and opening main, and a wrong code showing a toast and turning the code field red.
 * Replies from the server arrive asynchronously, so tests wait for the matching toast or state
 * with TestSupport.idleUntil.
 */
package com.alrozo.housekeeper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.view.CleanEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The number the stub server knows as an account; the unknown-number test uses another one and
     * expects a refusal.
     */
    private static final String PHONE = "13800138001";

    @BeforeClass
    public static void server() {
        // Started once before any test in the class, so every request from the screen reaches it.
        StubServer.start();
    }

    private LoginActivity start() {
        // setup takes the screen through creation to resumed and visible before it is returned.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private CleanEditText field(LoginActivity activity, int id) {
        return activity.findViewById(id);
    }

    private void askCode(LoginActivity activity, String phone) {
        field(activity, R.id.et_login_phone).setContentText(phone);
        TestSupport.click(activity.findViewById(R.id.btn_login_getcode));
    }

    private static boolean toastIs(String text) {
        // Comparing from the expected text means no toast yet (null) gives false instead of
        // throwing, so it can be polled.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static Intent startedMain(LoginActivity activity) {
        Intent next;
        // Drains started intents until one targets MainActivity; any before it are consumed, and
        // null means main was never started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void startShowsLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WeApplication);
        LoginActivity activity = start();
        assertTrue(activity.findViewById(R.id.et_login_phone).isShown());
        assertTrue(activity.findViewById(R.id.login_next_btn).isShown());
        assertFalse(activity.isFinishing());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The screen's width and height are expected to be stored in preferences at start; 0 is
        // the default if nothing was stored.
        assertEquals(metrics.widthPixels, PreferManager.getInt("screen_width", 0));
        assertEquals(metrics.heightPixels, PreferManager.getInt("screen_height", 0));
    }

    @Test
    public void savedAccountGoesStraightToMain() {
        // A saved account name before start should make the screen open main and finish without
        // showing the form.
        UserManager.saveAccountName("zhangwei");
        LoginActivity activity = start();
        assertNotNull(startedMain(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsCodeIsSentAndCountdownRuns() {
        LoginActivity activity = start();
        askCode(activity, PHONE);
        // Sending the code is asynchronous, so the test waits for the "code sent" toast before
        // looking at the button.
        TestSupport.idleUntil(() -> toastIs("验证码已发送"));
        Button button = activity.findViewById(R.id.btn_login_getcode);
        assertFalse(button.isEnabled());
        // The button label becomes the resend text with a running count in brackets.
        assertTrue(button.getText().toString().startsWith("重新发送("));
        // The stub server remembers the code it sent to this number.
        assertNotNull(StubServer.lastSmsCode(PHONE));
    }

    @Test
    public void emptyAndUnknownPhonesAreRefused() {
        LoginActivity activity = start();
        askCode(activity, "");
        // An empty number is refused without a server call, so the toast is checked at once; the
        // unknown number below needs the server's reply and is waited for.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        askCode(activity, "13811112222");
        TestSupport.idleUntil(() -> toastIs("用户名不存在"));
    }

    @Test
    public void codeLogsInSavesUserAndOpensMain() {
        LoginActivity activity = start();
        askCode(activity, PHONE);
        TestSupport.idleUntil(() -> toastIs("验证码已发送"));
        // Enters exactly the code the stub server recorded for PHONE.
        field(activity, R.id.et_login_code).setContentText(StubServer.lastSmsCode(PHONE));
        TestSupport.click(activity.findViewById(R.id.login_next_btn));
        // Login ends by finishing the screen, so that is the signal to wait for.
        TestSupport.idleUntil(activity::isFinishing);
        assertNotNull(startedMain(activity));
        // Id, name and account name must match the stub server's account for PHONE, and a
        // non-empty token must be stored.
        assertEquals("10001", UserManager.getId());
        assertEquals("张伟", UserManager.getName());
        assertEquals("zhangwei", UserManager.getAccountName());
        assertFalse(UserManager.token().isEmpty());
    }

    @Test
    public void wrongCodeIsRefusedAndMarksCodeField() {
        LoginActivity activity = start();
        askCode(activity, PHONE);
        TestSupport.idleUntil(() -> toastIs("验证码已发送"));
        CleanEditText code = field(activity, R.id.et_login_code);
        // Picks a code certain to differ from the sent one: 000000, or 111111 when 000000 was the
        // one sent.
        code.setContentText("000000".equals(StubServer.lastSmsCode(PHONE)) ? "111111" : "000000");
        TestSupport.click(activity.findViewById(R.id.login_next_btn));
        TestSupport.idleUntil(() -> toastIs("验证码错误"));
        assertFalse(activity.isFinishing());
        // A refused code must turn the code field's text to the theme red colour.
        assertEquals(ContextCompat.getColor(activity, R.color.theme_red), code.getEdit().getCurrentTextColor());
    }
}
