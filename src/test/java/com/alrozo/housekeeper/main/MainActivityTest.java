/*
 * Tests MainActivity's tab bar and its event handling: the start on the home tab, the first-run
 * guide, the work-to-do red point filled from the server, back presses returning to home, the exit
 * warning, and EventBus events that switch tabs, toggle the red point or open a notice page. Each
 * test builds a MainScreen for the seed user, whose constructor waits for the home menu, and
 * closes it afterwards.
 */
package com.alrozo.housekeeper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.main.frag.HomeFrag;
import com.alrozo.housekeeper.main.frag.HouseFrag;
import com.alrozo.housekeeper.main.frag.LockFrag;
import com.alrozo.housekeeper.main.frag.MineFrag;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.other.H5NativeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The fixed screen size gives the tab views and the guide overlay a real layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {

    private MainScreen screen;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void close() {
        if (screen != null) {
            screen.close();
        }
    }

    private View view(int id) {
        return screen.activity.findViewById(id);
    }

    /**
     * Checks that the one visible fragment is of the expected class and that only the matching tab
     * label is selected, so a stale selection on another tab also fails.
     */
    private void assertTab(Class<?> frag, int tab) {
        assertTrue(frag.isInstance(screen.shown()));
        for (int id : new int[]{R.id.tv_home, R.id.tv_house, R.id.tv_lock, R.id.tv_mine}) {
            assertEquals(id == tab, view(id).isSelected());
        }
    }

    @Test
    public void opensOnHomeWithGuideAndRedPointTabsAndBackReturnHome() {
        screen = new MainScreen("13800138001", "S001");
        assertTab(HomeFrag.class, R.id.tv_home);
        // first run: the guide covers the screen until tapped, and stays away afterwards
        assertEquals(View.VISIBLE, view(R.id.layout_home_lead).getVisibility());
        // A tap on the guide hides it and clears the saved first-run flag, so the guide does not
        // show on a later start.
        TestSupport.click(view(R.id.layout_home_lead));
        assertEquals(View.GONE, view(R.id.layout_home_lead).getVisibility());
        assertFalse(UserManager.getFirstRunMain());
        // zhangwei has work to do in user/myApprove
        TestSupport.idleUntil(() -> view(R.id.iv_point_worktodo).getVisibility() == View.VISIBLE);

        TestSupport.click(view(R.id.tv_house));
        assertTab(HouseFrag.class, R.id.tv_house);
        // Back from a tab other than home returns to home instead of leaving the screen.
        screen.activity.onBackPressed();
        assertTab(HomeFrag.class, R.id.tv_home);
        TestSupport.click(view(R.id.tv_lock));
        assertTab(LockFrag.class, R.id.tv_lock);
        TestSupport.click(view(R.id.tv_mine));
        assertTab(MineFrag.class, R.id.tv_mine);
        screen.activity.onBackPressed();
        assertTab(HomeFrag.class, R.id.tv_home);

        // first back on home only warns (a second one within 2 s would end the process)
        screen.activity.onBackPressed();
        // The warning uses the msg_exit_message string, and the activity keeps running.
        assertEquals(screen.activity.getString(R.string.msg_exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void eventsSwitchTabsOpenPageAndToggleRedPoint() {
        screen = new MainScreen("13800138001", "S001");
        // Waiting for the server's red point first keeps its late answer from changing the point
        // during the cancel and show checks below.
        TestSupport.idleUntil(() -> view(R.id.iv_point_worktodo).getVisibility() == View.VISIBLE);
        EventBus bus = EventBus.getDefault();

        // Index 3 selects the fourth tab, mine, in the order the tab labels are checked in
        // assertTab.
        bus.post(new UpdateTypeModel(UpdateType.TO_POSITION, 3));
        assertTab(MineFrag.class, R.id.tv_mine);
        // Each tab event switches to its tab straight away; assertTab idles the looper, so a
        // pending fragment switch is finished before the check.
        bus.post(new UpdateTypeModel(UpdateType.TAB_HOUSE));
        assertTab(HouseFrag.class, R.id.tv_house);
        bus.post(new UpdateTypeModel(UpdateType.TAB_LOCK));
        assertTab(LockFrag.class, R.id.tv_lock);
        bus.post(new UpdateTypeModel(UpdateType.TAB_MINE));
        assertTab(MineFrag.class, R.id.tv_mine);
        bus.post(new UpdateTypeModel(UpdateType.TAB_HOME));
        assertTab(HomeFrag.class, R.id.tv_home);

        bus.post(new UpdateTypeModel(UpdateType.CANCEL_RED_POINT));
        // Cancelling makes the point INVISIBLE rather than GONE, so the tab layout keeps its
        // space.
        assertEquals(View.INVISIBLE, view(R.id.iv_point_worktodo).getVisibility());
        bus.post(new UpdateTypeModel(UpdateType.SHOW_RED_POINT));
        assertEquals(View.VISIBLE, view(R.id.iv_point_worktodo).getVisibility());

        shadowOf(screen.activity).clearNextStartedActivities();
        // The notice event's URL is handed to H5NativeActivity unchanged as its url extra.
        bus.post(new UpdateTypeModel(UpdateType.NOTICE_START_WEBVIEW, "https://app.example/h5/#/notice?id=9"));
        Intent page = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(H5NativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/h5/#/notice?id=9", page.getStringExtra("url"));
    }
}
