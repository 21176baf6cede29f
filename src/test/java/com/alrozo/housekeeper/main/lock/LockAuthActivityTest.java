/*
 * Tests granting a lock key: from the lock detail screen to the auth form, picking start and end
 * in DateDialog, entering tenant name and phone, sending, and then finding the new key both in the
 * detail list and on the stub server. The second test walks the form's checks in order, from
 * missing dates through reversed dates to a bad name and a bad phone, and confirms the server
 * holds no key for that lock afterwards. Screens are opened through the OpenedScreens rule and the
 * server is started once per class.
 */
package com.alrozo.housekeeper.main.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alrozo.housekeeper.OpenedScreens;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.dialog.DateDialog;
import com.alrozo.housekeeper.dialog.LockAuthDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockAuthActivityTest {

    /** A year the keys are still valid in, whatever the clock says. */
    private static final int YEAR = 2035;

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Returns the activity the rule created for this class and intent.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return screens.open(type, intent).get();
    }

    private static Dialog shown(Class<?> type) {
        // The list keeps dialogs shown earlier in the test, so isShowing picks out the live one;
        // null when none of that type is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static String text(LockAuthActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the date field's DateDialog, sets day and time and confirms. */
    private static void pickDate(LockAuthActivity activity, int field, int month, int day, int hour) {
        TestSupport.click(activity.findViewById(field));
        Dialog dialog = shown(DateDialog.class);
        assertNotNull(dialog);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(YEAR, month, day);
        TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setHour(hour);
        // The minute is always 30, so every picked time reads hh:30:00.
        time.setMinute(30);
        TestSupport.click(dialog.findViewById(R.id.tv_sure));
        // The dialog closes on confirm even when the activity then refuses the date, as the second
        // test shows.
        assertFalse(dialog.isShowing());
    }

    /** Taps the confirm button and checks the toast it gives. */
    private static void sureGives(LockAuthActivity activity, String toast) {
        TestSupport.click(activity.findViewById(R.id.tv_lock_sure));
        // Idling 50 ms lets the toast posted by the tap appear before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refused form stays open.
        assertFalse(activity.isFinishing());
    }

    private static JSONArray serverKeys(String lockId) throws Exception {
        // The server's key list for the lock, used to compare counts and to read the stored key.
        return new JSONObject(TestSupport.get("lock/detail/" + lockId, null)).getJSONObject("data").getJSONArray("userList");
    }

    @Test
    public void authorisedKeyIsCreatedAndDetailShowsDialogAndUser() throws Exception {
        TestSupport.login("13800138001", "S001");
        LockDetailActivity detail = open(LockDetailActivity.class, new Intent().putExtra("lockId", "1001"));
        RecyclerView users = detail.findViewById(R.id.rv_lock);
        int before = serverKeys("1001").length();
        // The detail list must first show every key the server already holds, so the later count
        // of before + 1 means exactly one new key.
        TestSupport.idleUntil(() -> users.getAdapter().getItemCount() == before);
        TestSupport.click(detail.findViewById(R.id.tv_lock_auth));
        // The intent the detail screen starts is reused as is, so the form gets whatever extras
        // the detail screen gave it.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(LockAuthActivity.class.getName(), next.getComponent().getClassName());

        LockAuthActivity auth = open(LockAuthActivity.class, next);
        // Without a type extra the type field shows one name; with type 1 in the second test it
        // shows another.
        assertEquals("大门", text(auth, R.id.et_lock_type));
        pickDate(auth, R.id.layout_lock_date_start, 0, 10, 12);
        assertEquals(YEAR + "-01-10 12:30:00", text(auth, R.id.et_lock_date_start));
        pickDate(auth, R.id.layout_lock_date_end, 5, 10, 18);
        assertEquals(YEAR + "-06-10 18:30:00", text(auth, R.id.et_lock_date_end));
        ((TextView) auth.findViewById(R.id.et_lock_name)).setText("刘洋");
        ((TextView) auth.findViewById(R.id.et_lock_phone)).setText("13911112222");
        TestSupport.click(auth.findViewById(R.id.tv_lock_sure));
        // The form finishes once the server has accepted the key.
        TestSupport.idleUntil(auth::isFinishing);

        // Back on the detail screen a LockAuthDialog shows and the list grows by one.
        TestSupport.idleUntil(() -> shown(LockAuthDialog.class) != null && users.getAdapter().getItemCount() == before + 1);
        // Scrolling to the new row makes the list bind it, so its view holder can be read after
        // the looper runs.
        users.scrollToPosition(before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView name = users.findViewHolderForAdapterPosition(before).itemView.findViewById(R.id.tv_item_lock_name);
        assertEquals("刘洋", name.getText().toString());
        JSONObject key = serverKeys("1001").getJSONObject(before);
        assertEquals("13911112222", key.getString("mobile"));
        // The server stores dates without seconds: the form's 12:30:00 is saved as 12:30.
        assertEquals(YEAR + "-01-10 12:30", key.getString("startDate"));
        assertEquals(YEAR + "-06-10 18:30", key.getString("endDate"));
    }

    @Test
    public void emptyOrWrongFieldsAndBadDatesAreRefusedAndNothingIsSent() throws Exception {
        TestSupport.login("13800138001", "S001");
        // Lock 1003 with type 1; nothing may reach the server for it in this test.
        LockAuthActivity auth = open(LockAuthActivity.class,
                new Intent().putExtra("lockId", "1003").putExtra("type", 1));
        assertEquals("房间", text(auth, R.id.et_lock_type));
        // With nothing filled in, the start date is the first field checked.
        sureGives(auth, "请选择有效期起始时间");
        pickDate(auth, R.id.layout_lock_date_start, 3, 1, 12);
        sureGives(auth, "请选择有效期结束时间");

        // an end before the start, and then a start after the end, are refused
        pickDate(auth, R.id.layout_lock_date_end, 2, 1, 12);
        assertEquals("结束时间应大于起始时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(auth, R.id.et_lock_date_end));
        pickDate(auth, R.id.layout_lock_date_end, 4, 1, 12);
        // With the end now on May 1, a start on May 2 is refused and the start keeps April 1.
        pickDate(auth, R.id.layout_lock_date_start, 4, 2, 12);
        assertEquals("起始时间应小于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(YEAR + "-04-01 12:30:00", text(auth, R.id.et_lock_date_start));

        sureGives(auth, "请输入租客姓名");
        TextView name = auth.findViewById(R.id.et_lock_name);
        // A name with a digit is refused while it is typed: a toast shows and the field is cleared
        // at once.
        name.setText("张三3");
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        name.setText("张三");
        sureGives(auth, "请输入租客电话");
        ((TextView) auth.findViewById(R.id.et_lock_phone)).setText("1391111");
        sureGives(auth, "请输入正确的手机号");
        // None of the refused attempts created a key on the server.
        assertEquals(0, serverKeys("1003").length());
    }
}
