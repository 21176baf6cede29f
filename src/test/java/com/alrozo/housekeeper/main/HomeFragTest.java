/*
 * Tests MainActivity's home tab: the shop and user names shown after login, the menu grid built
 * from the server's answer, what tapping a menu cell starts or shows, switching shops from the tag
 * panel, and the wait row that appears when the menu is short. Each test builds a MainScreen for a
 * seed user against the stub server, which is started once per class, and the screen is closed
 * after each test.
 */
package com.alrozo.housekeeper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.main.mine.MineSourceActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.other.H5NativeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.tallatia.soltag.TagContainerLayout;

/**
 * The fixed 360 by 800 dp screen gives the menu RecyclerView a real size, so it lays out its cells
 * as children and tapMenu can find them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeFragTest {

    private MainScreen screen;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void close() {
        // screen stays null when the MainScreen constructor threw, for example when login failed.
        if (screen != null) {
            screen.close();
        }
    }

    private View view(int id) {
        return screen.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the menu cell with this title and returns the screen it started, if any. */
    private Intent tapMenu(String title) {
        // Only cells that are laid out as children are searched, so a title lying outside the
        // laid-out part of the grid ends in the AssertionError below.
        RecyclerView menu = screen.menu();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View cell = menu.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.tv_item_home_menu)).getText().toString())) {
                // Clearing the queue first makes the return value null when a tap starts no
                // screen, as with the cell that is checked only by its toast.
                shadowOf(screen.activity).clearNextStartedActivities();
                // TestSupport.click waits a second past the previous tap, so the app's double-tap
                // guard lets each menu tap through.
                TestSupport.click(cell.findViewById(R.id.layout_item));
                return shadowOf(screen.activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu cell " + title);
    }

    @Test
    public void homeShowsShopAndMenuWhoseItemsAct() {
        screen = new MainScreen("13800138001", "S001");
        // no saved shop name: the first shop of the answer becomes the shop
        assertEquals("西湖文三路店", text(R.id.tv_home_name));
        assertEquals("西湖文三路店", UserManager.getShopName());
        assertEquals("S001", UserManager.getShopID());
        assertEquals("张伟", text(R.id.tv_username));
        // This user gets eight menu cells and the wait row stays hidden; the user in the last test
        // gets five cells and the row is shown.
        assertEquals(8, screen.menu().getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.layout_home_wait).getVisibility());

        Intent page = tapMenu("房源录入");
        assertEquals(H5NativeActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the H5 base URL followed by the page path and a trailing question mark.
        assertEquals(WeApplication.apiH5BaseUrl() + "collect?", page.getStringExtra("url"));

        tapMenu("门店公告");
        assertEquals("本周六上午9点门店例会，请准时参加", ShadowToast.getTextOfLatestToast());

        Intent rentable = tapMenu("可租房源");
        assertEquals(MineSourceActivity.class.getName(), rentable.getComponent().getClassName());
        // The type extra tells the list screen which kind of list to show: 1 for this cell, and 4
        // for the cell tapped on the next line.
        assertEquals(1, rentable.getIntExtra("type", -1));
        assertEquals(4, tapMenu("欠租房源").getIntExtra("type", -1));
    }

    @Test
    public void pickingAnotherShopSavesIt() {
        screen = new MainScreen("13800138001", "S001");
        // Tapping the title opens the shop panel, whose tags list the user's shops.
        TestSupport.click(view(R.id.layout_home_title));
        assertEquals(View.VISIBLE, view(R.id.layout_home_store).getVisibility());
        TagContainerLayout tags = (TagContainerLayout) view(R.id.container_home_store);
        // This user has two shops, and the current one, S001, is the first tag and is selected.
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.getChildAt(0).isSelected());

        // Picking the second tag updates the title, saves both the shop id and the shop name,
        // closes the panel and moves the selection to that tag.
        TestSupport.click(tags.getChildAt(1));
        assertEquals("滨江江南店", text(R.id.tv_home_name));
        assertEquals("S002", UserManager.getShopID());
        assertEquals("滨江江南店", UserManager.getShopName());
        assertEquals(View.GONE, view(R.id.layout_home_store).getVisibility());
        assertTrue(tags.getChildAt(1).isSelected());
        assertFalse(tags.getChildAt(0).isSelected());
    }

    @Test
    public void savedShopNameStaysAndShortMenuShowsWaitRow() {
        // A shop name saved before the screen opens is kept in place of the first shop of the
        // answer, which the first test relies on.
        UserManager.saveShopName("滨江江南店");
        // lina sees five icons (no fit or approval rights)
        screen = new MainScreen("13800138002", "S002");
        assertEquals(5, screen.menu().getAdapter().getItemCount());
        // With fewer cells the wait row is shown below the menu.
        assertEquals(View.VISIBLE, view(R.id.layout_home_wait).getVisibility());
        assertEquals("滨江江南店", text(R.id.tv_home_name));
        TagContainerLayout tags = (TagContainerLayout) view(R.id.container_home_store);
        // The first tag shows the saved shop name and is the selected one.
        assertEquals("滨江江南店", ((TextView) tags.getChildAt(0)).getText().toString());
        assertTrue(tags.getChildAt(0).isSelected());
    }
}
