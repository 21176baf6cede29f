/*
 * Tests cover the Mine sub-screens (sources, approvals and feedback), each opened directly with
 * intent extras after a login before every test. assertSource opens the sources screen for one
 * type and waits for its two server-loaded counts. Row clicks are checked through the url extra of
 * the H5NativeActivity they start. The feedback test confirms delivery by reading the stub
 * server's log file.
 */
package com.alrozo.housekeeper.main.mine;

import static com.alrozo.housekeeper.main.mine.MineScreens.started;
import static com.alrozo.housekeeper.main.mine.MineScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.other.H5NativeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MineActivitiesTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void login() {
        TestSupport.login("13800138001", "S001");
    }

    /**
     * setup runs the activity through create, start and resume, so views and any initial requests
     * exist when it returns.
     */
    private static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    private static Intent intent(Class<?> clazz) {
        return new Intent(RuntimeEnvironment.getApplication(), clazz);
    }

    private static void assertSource(int type, String title, String whole, String join) {
        MineSourceActivity source = open(MineSourceActivity.class, intent(MineSourceActivity.class).putExtra("type", type));
        View root = source.getWindow().getDecorView();
        // Both counts arrive from the server, so the helper waits for the two of them together.
        // The title is asserted afterwards.
        TestSupport.idleUntil(() -> whole.equals(text(root, R.id.tv_source_whole)) && join.equals(text(root, R.id.tv_source_join)));
        assertEquals(title, text(root, R.id.tv_title));
    }

    @Test
    public void mySourceShowsCountsOfItsTypeAndShop() {
        assertSource(0, "我管理的房源", "3套", "3间");
        assertSource(1, "可租房源", "1套", "2间");
        assertSource(4, "欠租房源", "1套", "1间");
        // Switching the shop to S002 changes the counts for the same type 4, from 1套 and 1间 to 0套
        // and 2间.
        UserManager.saveShopID("S002");
        assertSource(4, "欠租房源", "0套", "2间");
    }

    @Test
    public void mySourceRowsOpenTheirPages() {
        MineSourceActivity source = open(MineSourceActivity.class, intent(MineSourceActivity.class).putExtra("type", 0));
        TestSupport.click(source.findViewById(R.id.layout_source_whole));
        // Each of the two rows starts H5NativeActivity with a page path under apiH5BaseUrl plus
        // fixed query parameters.
        assertEquals(WeApplication.apiH5BaseUrl() + "house/entirerent/manage?status=0&isOwner=1",
                started(source, H5NativeActivity.class).getStringExtra("url"));
        TestSupport.click(source.findViewById(R.id.layout_source_join));
        assertEquals(WeApplication.apiH5BaseUrl() + "house/sharerent/manage?status=0&isOwner=1",
                started(source, H5NativeActivity.class).getStringExtra("url"));
    }

    @Test
    public void approvalsShowAllowedRowsWithCounts() {
        // With both extras set to 1, both rows and the separator line show. With only
        // approveCollect, the fit row and the line are GONE.
        MineApproveActivity both = open(MineApproveActivity.class, intent(MineApproveActivity.class)
                .putExtra("approveCollect", 1).putExtra("approveFit", 1));
        View root = both.getWindow().getDecorView();
        TestSupport.idleUntil(() -> "2/10".equals(text(root, R.id.tv_approve_collect))
                && "1/4".equals(text(root, R.id.tv_approve_fit)));
        assertEquals(View.VISIBLE, both.findViewById(R.id.layout_approve_fit).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.view_line_approve).getVisibility());
        TestSupport.click(both.findViewById(R.id.layout_approve_fit));
        assertEquals(WeApplication.apiH5BaseUrl() + "decorationCheck?",
                started(both, H5NativeActivity.class).getStringExtra("url"));

        MineApproveActivity one = open(MineApproveActivity.class, intent(MineApproveActivity.class)
                .putExtra("approveCollect", 1));
        assertEquals(View.VISIBLE, one.findViewById(R.id.layout_approve_collect).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.layout_approve_fit).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.view_line_approve).getVisibility());
    }

    @Test
    public void feedbackReachesServerAndEmptyTextIsRefused() throws Exception {
        MineFeedBackActivity feedback = open(MineFeedBackActivity.class, intent(MineFeedBackActivity.class));
        // Submitting with an empty text must show a toast and keep the screen open.
        TestSupport.click(feedback.findViewById(R.id.btn_feedback_submit));
        assertEquals("请填写意见或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // The nanoTime suffix makes the text unique, so a matching log line cannot come from an
        // earlier run.
        String text = "门锁电量低时请提醒 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.et_content)).setText(text);
        TestSupport.click(feedback.findViewById(R.id.btn_feedback_submit));
        TestSupport.idleUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈，我们会认真查看并尽快处理！", ShadowToast.getTextOfLatestToast());
        // The log path is resolved under the basedir system property, or the working directory
        // when that property is unset.
        File log = new File(System.getProperty("basedir", "."), "target/stub-server/server.log");
        // The server logs each feedback as a [FEEDBACK] line that carries the sender's name before
        // the text.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("[FEEDBACK] 张伟: " + text));
    }
}
