/*
 * Robolectric tests cover the lock tab inside MainActivity: paging by pulling up, refreshing by
 * pulling down, the filter panels, the keyword search through SearchActivity's result, and opening
 * a lock's detail. Each test calls openLockTab, which logs in, builds MainActivity, switches to
 * the lock tab and waits for a first page of eight rows. It also sets the shared main and frag
 * fields that every helper reads, and close tears main down after each test. Gestures go through
 * drag, which feeds synthetic touch events to the refresh layout. Rows are read back by suites,
 * which scrolls to each position and keeps the address's last word.
 */
package com.alrozo.housekeeper.main.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.main.frag.LockFrag;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockFragTest {

    /**
     * Set only by openLockTab. It stays null if a test fails before building the activity, which
     * is why close checks it.
     */
    private ActivityController<MainActivity> main;
    private View frag;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void close() {
        if (main != null) {
            // Walking the activity through pause, stop and destroy ends it within the test that
            // built it.
            main.pause().stop().destroy();
        }
    }

    /** Logs in with shop S001, opens the lock tab and waits for its first page. */
    private RecyclerView openLockTab() {
        TestSupport.login("13800138001", "S001");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.click(main.get().findViewById(R.id.tv_lock));
        // The fragment is added only after the tab click, and its view exists later still, so both
        // are awaited.
        TestSupport.idleUntil(() -> lockFrag() != null && lockFrag().getView() != null);
        frag = lockFrag().getView();
        RecyclerView rv = frag.findViewById(R.id.rv_lock);
        // A full first page holds eight rows here, which later lets a three-row page be recognised
        // as the last.
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 8);
        return rv;
    }

    private LockFrag lockFrag() {
        // The fragment is found by type because the manager may hold fragments of other tabs too.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LockFrag) {
                return (LockFrag) f;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The suite numbers the rows show, scrolling through the list. */
    private static List<String> suites(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // A missing holder is recorded as an empty string, so output indices stay aligned with
            // adapter positions.
            if (holder == null) {
                out.add("");
                continue;
            }
            String address = ((TextView) holder.itemView.findViewById(R.id.tv_item_lock_address)).getText().toString();
            // The text after the last space is kept, so an address such as "… 2单元 401" gives
            // "401". An address with no space gives the whole string, because lastIndexOf returns
            // -1.
            out.add(address.substring(address.lastIndexOf(' ') + 1));
        }
        return out;
    }

    /** Drags a finger over the refresh layout from fromY to toY. */
    private void drag(float fromY, float toY) {
        View layout = frag.findViewById(R.id.refreshlayout_lock);
        // The gesture is a down at t, ten moves 16 ms apart, and an up at t+200. From 250 to 30
        // the moves pass y = 228, 206, and so on down to 30, which is an upward pull that loads
        // more. From 30 to 250 the gesture is a downward pull that refreshes.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /** Opens the filter panel and picks the option at index. */
    private void pick(int header, int panel, int index) {
        TestSupport.click(frag.findViewById(header));
        RecyclerView options = frag.findViewById(panel);
        // Idling lets the options panel lay out its rows, so the holder at index exists before the
        // click.
        idle();
        TestSupport.click(options.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.tv_item_title));
    }

    @Test
    public void listPagesLoadsMoreRefreshesAndOpensDetail() {
        RecyclerView rv = openLockTab();
        assertEquals(Arrays.asList("401", "401-A", "202", "202-B", "101", "101-A", "603", "603-C"), suites(rv));
        TextView brand = rv.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.tv_item_lock_brand);
        assertEquals("凯迪仕", brand.getText().toString());

        // pull up while offline: nothing comes, and page 2 is still the next one
        ConnectivityManager manager = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The pull-up that follows must add
        // nothing, and page 2 stays the next page to load.
        network.setActiveNetworkInfo(null);
        drag(250, 30);
        assertEquals(8, rv.getAdapter().getItemCount());
        network.setActiveNetworkInfo(online);
        // Advancing the clock two seconds after restoring the network lets the refresh layout
        // settle before the next drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // pull up at the end of the list: page 2 is appended
        drag(250, 30);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 11);
        // Page 2 holds three rows, fewer than the eight of a full page, so it is the last one.
        assertEquals(Arrays.asList("1102", "1102-A", "301"), suites(rv).subList(8, 11));
        // the short last page ends loading more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(250, 30);
        // A third pull answers with the all-loaded toast and adds no rows.
        assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rv.getAdapter().getItemCount());

        // pull down at the top: the first page again
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(30, 250);
        // A pull-down at the top replaces the list with the first page, bringing the count back
        // from 11 to 8.
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 8);

        TestSupport.click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_item));
        // getNextStartedActivity returns the intent fired by the row click, which must target
        // LockDetailActivity with that row's lockId.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LockDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("lockId"));
    }

    @Test
    public void filtersReloadWithMatchingLocksAndClearDropsThem() {
        RecyclerView rv = openLockTab();
        // battery below 5%: 3% and 0%, the unknown battery is left out
        pick(R.id.layout_select_battery, R.id.rv_lock_select_battery, 1);
        // Filter changes reload the list asynchronously, so the test polls the whole suite list
        // instead of asserting at once.
        TestSupport.idleUntil(() -> suites(rv).equals(Arrays.asList("401-A", "301")));
        assertEquals("低于5%", ((TextView) frag.findViewById(R.id.tv_select_battery)).getText().toString());
        // with the room-door type as well
        pick(R.id.layout_select_lock, R.id.rv_lock_select_type, 2);
        TestSupport.idleUntil(() -> suites(rv).equals(Arrays.asList("401-A")));
        // battery back to any, status "not authorised": room doors without keys
        pick(R.id.layout_select_battery, R.id.rv_lock_select_battery, 0);
        pick(R.id.layout_select_status, R.id.rv_lock_select_status, 1);
        TestSupport.idleUntil(() -> suites(rv).equals(Arrays.asList("1102-A")));
        // a combination without locks shows the no-data views
        pick(R.id.layout_select_battery, R.id.rv_lock_select_battery, 1);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(frag.findViewById(R.id.tv_nodata).isShown());

        // a search keyword shows the clear button, which drops every filter
        ((TextView) frag.findViewById(R.id.tv_search)).setText("x");
        TestSupport.click(frag.findViewById(R.id.layout_clear_input));
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 8);
        assertEquals("状态", ((TextView) frag.findViewById(R.id.tv_select_status)).getText().toString());
        assertFalse(frag.findViewById(R.id.tv_nodata).isShown());
        assertFalse(frag.findViewById(R.id.layout_clear_input).isShown());
    }

    @Test
    public void searchKeywordFiltersByCommunity() {
        RecyclerView rv = openLockTab();
        TestSupport.click(frag.findViewById(R.id.tv_search));
        // The search opens for a result, so the test builds SearchActivity itself from the
        // recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), asked.intent.getComponent().getClassName());

        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup();
        EditText box = search.get().findViewById(R.id.et_search);
        box.setText("文新");
        // Pressing Enter in the box makes SearchActivity finish with a result holding the keyword.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(search.get().isFinishing());
        ShadowActivity result = shadowOf(search.get());
        search.destroy();

        // The finished activity's code and data are handed back to main, which routes them to the
        // lock fragment as an activity result.
        shadowOf(main.get()).receiveResult(asked.intent, result.getResultCode(), result.getResultIntent());
        TestSupport.idleUntil(() -> suites(rv).equals(Arrays.asList("1102", "1102-A", "301")));
        assertEquals("文新", ((TextView) frag.findViewById(R.id.tv_search)).getText().toString());
    }
}
