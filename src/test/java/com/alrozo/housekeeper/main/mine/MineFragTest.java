/*
 * Robolectric tests of the mine tab. Each test logs in a seed user through
 * MineScreens.openMineTab, which opens MainActivity and taps the tab, then uses
 * TestSupport.idleUntil to wait for the server-backed fields before asserting. StubServer.start
 * runs once for the class, before any test, so the tab's requests get answers. The first user sees
 * every row and the update point, the second loses the rows its role menu denies, and the middle
 * test clicks each row and reads the intent it started.
 */
package com.alrozo.housekeeper.main.mine;

import static com.alrozo.housekeeper.main.mine.MineScreens.started;
import static com.alrozo.housekeeper.main.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.main.frag.MineFrag;
import com.alrozo.housekeeper.other.H5NativeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragTest {

    @BeforeClass
    public static void server() {
        // Runs once per class, before the first test, so every openMineTab call below finds the
        // server already listening.
        StubServer.start();
    }

    @Test
    public void mineTabShowsNameRowsCountsAndUpdatePoint() {
        View root = MineScreens.openMineTab("13800138001", "S001").getView();
        // The counts and the update point are filled in asynchronously, so the test idles until
        // both show before reading the other fields; reading earlier could find them unset.
        TestSupport.idleUntil(() -> "2/10".equals(text(root, R.id.tv_mine_examine1))
                && root.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE);
        assertEquals("张伟", text(root, R.id.tv_mine_name));
        assertEquals("1/4", text(root, R.id.tv_mine_examine2));
        assertEquals("3", text(root, R.id.tv_mine_waiting));
        // For this user every row the menu offers must be shown, including the waiting row that
        // the second user sees as INVISIBLE.
        for (int id : new int[]{R.id.layout_mine_house, R.id.layout_mine_decoration, R.id.layout_mine_examine1,
                R.id.layout_mine_examine2, R.id.layout_mine_waiting}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rowsOpenTheirPagesAndScreens() {
        MineFrag frag = MineScreens.openMineTab("13800138001", "S001");
        View root = frag.getView();
        // Clicking waits for the first count so the tab has finished loading before its rows are
        // used.
        TestSupport.idleUntil(() -> "2/10".equals(text(root, R.id.tv_mine_examine1)));
        int[] pageRows = {R.id.layout_mine_house, R.id.layout_mine_decoration, R.id.layout_mine_examine1,
                R.id.layout_mine_examine2, R.id.layout_mine_waiting};
        String[] pages = {"ownerCollect?", "decoration?isOwner=1", "collectExamine?", "decorationCheck?",
                "user/decoration/todo"};
        // Rows and pages pair by index: a click on the third row, layout_mine_examine1, must start
        // H5NativeActivity with url apiH5BaseUrl() + "collectExamine?". started skips any other
        // queued starts, so each pass consumes the queue up to its own match.
        for (int i = 0; i < pageRows.length; i++) {
            TestSupport.click(root.findViewById(pageRows[i]));
            Intent page = started(frag.getActivity(), H5NativeActivity.class);
            assertEquals(WeApplication.apiH5BaseUrl() + pages[i], page.getStringExtra("url"));
        }
        TestSupport.click(root.findViewById(R.id.layout_mine_source));
        // The source row passes type 0; the default -1 makes a missing extra fail instead of
        // reading as 0.
        assertEquals(0, started(frag.getActivity(), MineSourceActivity.class).getIntExtra("type", -1));
        TestSupport.click(root.findViewById(R.id.layout_mine_about));
        assertNotNull(started(frag.getActivity(), MineAboutActivity.class));
        TestSupport.click(root.findViewById(R.id.layout_mine_feedback));
        assertNotNull(started(frag.getActivity(), MineFeedBackActivity.class));
    }

    @Test
    public void rowsTheRoleMenuDeniesAreHidden() {
        View root = MineScreens.openMineTab("13800138002", "S002").getView();
        // For this user the waiting row is INVISIBLE with count "0" while the denied rows are
        // GONE, so the wait keys on both the row state and the text.
        TestSupport.idleUntil(() -> root.findViewById(R.id.layout_mine_waiting).getVisibility() == View.INVISIBLE
                && "0".equals(text(root, R.id.tv_mine_waiting)));
        assertEquals("李娜", text(root, R.id.tv_mine_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_mine_house).getVisibility());
        for (int id : new int[]{R.id.layout_mine_decoration, R.id.layout_mine_examine1, R.id.layout_mine_examine2}) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
    }
}
