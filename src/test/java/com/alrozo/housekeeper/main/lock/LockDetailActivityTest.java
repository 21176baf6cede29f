/*
 * Robolectric tests drive the lock detail screen against a stub server that is started once per
 * class, and read labels, list cells and dialogs through small helpers. openDetail blocks until
 * the layout is shown and the key list has rows, so no assertion runs before the detail request
 * has answered. serverKeys reads the server's stored key rows, so each UI action can be checked
 * against real state as well as the screen. The dialog helpers find the showing dialog by class,
 * read or answer it, and assert that it closed. The second test depends on its step order, because
 * freeze, activate and delete change the same lock's keys one after another.
 */
package com.alrozo.housekeeper.main.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.OpenedScreens;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.dialog.ExitAccountDialog;
import com.alrozo.housekeeper.dialog.LockFrozenDialog;
import com.alrozo.housekeeper.dialog.LockPasswordDialog;
import com.alrozo.housekeeper.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockDetailActivityTest {

    /**
     * Every activity in these tests is opened through this rule rather than built directly with
     * Robolectric.
     */
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @BeforeClass
    public static void server() {
        // The stub server runs for the whole class, so every opened screen has something to load
        // from.
        StubServer.start();
    }

    private LockDetailActivity openDetail(String lockId) {
        LockDetailActivity activity = screens.open(LockDetailActivity.class, new Intent().putExtra("lockId", lockId)).get();
        // Both conditions are needed: the layout can be visible before the key list has been
        // filled by the detail request.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.layout_lock).isShown() && rows(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView rows(LockDetailActivity activity) {
        return activity.findViewById(R.id.rv_lock);
    }

    private static <T extends View> T cell(LockDetailActivity activity, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        // Scrolling first and idling the main looper for 50 ms lets the RecyclerView bind the row,
        // so the chained itemView call does not throw.
        rows(activity).scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rows(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static String text(Object from, int id) {
        // Dialog and Activity each have findViewById but share no type, hence the branch. Any
        // other object would fail the Activity cast.
        View v = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((android.app.Activity) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Key rows of a lock as the server holds them. */
    private static JSONArray serverKeys(String lockId) throws Exception {
        // The path is lock/detail/<id>, with null as the second argument of TestSupport.get, and
        // the key rows sit under data.userList in the reply.
        return new JSONObject(TestSupport.get("lock/detail/" + lockId, null)).getJSONObject("data").getJSONArray("userList");
    }

    /** The showing dialog of this class, or null. */
    private static Dialog shown(Class<?> type) {
        // getShownDialogs also keeps dialogs that were shown and then dismissed, so the isShowing
        // check skips those and only the open one is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Waits for a one-time password dialog and closes it through its button. */
    private static String takePassword() {
        // The password dialog appears only after a request completes, so the helper waits for it
        // before reading it.
        TestSupport.idleUntil(() -> shown(LockPasswordDialog.class) != null);
        Dialog dialog = shown(LockPasswordDialog.class);
        String pwd = text(dialog, R.id.tv_password);
        TestSupport.click(dialog.findViewById(R.id.tv_sure));
        // Asserting the dialog closed means a later takePassword call cannot pick up this same
        // dialog again.
        assertFalse(dialog.isShowing());
        return pwd;
    }

    /** Confirms or cancels the ExitAccountDialog showing this question. */
    private static void answer(String question, boolean sure) {
        Dialog dialog = shown(ExitAccountDialog.class);
        // Checking the question text ties the answer to the intended action, since freeze,
        // activate and delete all use the same dialog class.
        assertEquals(question, text(dialog, R.id.tv_content));
        TestSupport.click(dialog.findViewById(sure ? R.id.tv_sure : R.id.tv_cancel));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailShowsLockAndUsersAndOneTimePasswords() {
        TestSupport.login("13800138001", "S001");
        LockDetailActivity activity = openDetail("1001");
        assertEquals("翠苑一区 3幢 2单元 401", text(activity, R.id.tv_lock_address));
        assertEquals("耶鲁", text(activity, R.id.tv_lock_brand));
        assertEquals("大门", text(activity, R.id.tv_lock_type));
        assertEquals("D4:36:39:A1:10:01", text(activity, R.id.tv_lock_mac));
        assertEquals("86%", text(activity, R.id.tv_lock_battery));
        assertEquals("王芳", ((TextView) cell(activity, 0, R.id.tv_item_lock_name)).getText().toString());
        assertEquals("13900000001", ((TextView) cell(activity, 0, R.id.tv_item_lock_phone)).getText().toString());
        assertEquals("有效", ((TextView) cell(activity, 0, R.id.tv_item_lock_status)).getText().toString());

        // A password is taken from two entry points, the lock-level button and the first key row,
        // and each must be an eight-digit string.
        TestSupport.click(activity.findViewById(R.id.tv_lock_temp));
        assertTrue(takePassword().matches("\\d{8}"));
        TestSupport.click(cell(activity, 0, R.id.tv_item_lock_temp));
        assertTrue(takePassword().matches("\\d{8}"));
    }

    @Test
    public void keyActionsNeedConfirmChangeServerAndReloadListOnLeave() throws Exception {
        TestSupport.login("13800138001", "S001");
        // The main list is opened first, and row 4 is read before the detail screen changes
        // anything. The names view held here is later used to show when the list reloads.
        ActivityController<MainActivity> main = screens.open(MainActivity.class, null);
        TestSupport.click(main.get().findViewById(R.id.tv_lock));
        TestSupport.idleUntil(() -> main.get().findViewById(R.id.rv_lock) != null
                && ((RecyclerView) main.get().findViewById(R.id.rv_lock)).getAdapter().getItemCount() == 8);
        RecyclerView list = main.get().findViewById(R.id.rv_lock);
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView names = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_item_lock_name);
        assertEquals("周杰、吴敏", names.getText().toString());

        LockDetailActivity activity = openDetail("1005");
        // a cancelled freeze sends nothing
        TestSupport.click(cell(activity, 0, R.id.tv_item_lock_frozen));
        answer("确定要冻结该用户的钥匙吗?", false);
        // After a cancel, the first key's keyStatus is still 1 on the server.
        assertEquals(1, serverKeys("1005").getJSONObject(0).getInt("keyStatus"));

        // freeze: the server changes, LockFrozenDialog shows, the reloaded row reads frozen
        TestSupport.click(cell(activity, 0, R.id.tv_item_lock_frozen));
        answer("确定要冻结该用户的钥匙吗?", true);
        TestSupport.idleUntil(() -> shown(LockFrozenDialog.class) != null);
        TestSupport.click(shown(LockFrozenDialog.class).findViewById(R.id.tv_sure));
        // After the confirmed freeze, the same key's keyStatus reads 0 on the server.
        assertEquals(0, serverKeys("1005").getJSONObject(0).getInt("keyStatus"));
        // The row's label only changes once the detail has reloaded after the dialog closes, so
        // the test polls for it.
        TestSupport.idleUntil(() -> "激活钥匙".equals(((TextView) cell(activity, 0, R.id.tv_item_lock_frozen)).getText().toString()));
        assertEquals("已冻结", ((TextView) cell(activity, 0, R.id.tv_item_lock_status)).getText().toString());

        // a frozen key gets no temporary password
        TestSupport.click(cell(activity, 0, R.id.tv_item_lock_temp));
        // Idling lets the toast be posted before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("该用户的钥匙已被冻结，无法生成临时密码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shown(LockPasswordDialog.class));

        // activate again
        TestSupport.click(cell(activity, 0, R.id.tv_item_lock_frozen));
        answer("确定要激活该用户的钥匙吗？", true);
        TestSupport.idleUntil(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serverKeys("1005").getJSONObject(0).getInt("keyStatus"));
        TestSupport.idleUntil(() -> "冻结钥匙".equals(((TextView) cell(activity, 0, R.id.tv_item_lock_frozen)).getText().toString()));

        // delete the second key
        TestSupport.click(cell(activity, 1, R.id.iv_close));
        // Row 1's close icon targets the second key. Afterwards the adapter and the server each
        // hold one key.
        answer("确定要删除该用户的钥匙吗?", true);
        TestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && rows(activity).getAdapter().getItemCount() == 1);
        JSONArray keys = serverKeys("1005");
        assertEquals(1, keys.length());
        assertEquals("周杰", keys.getJSONObject(0).getString("name"));

        // the list reloads only once the changed detail is left
        assertEquals("周杰、吴敏", names.getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Each poll scrolls and idles again because the list reloads asynchronously after the
        // detail finishes, rebinding row 4 with the single remaining name.
        TestSupport.idleUntil(() -> {
            list.scrollToPosition(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView now = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_item_lock_name);
            return "周杰".equals(now.getText().toString());
        });
    }
}
