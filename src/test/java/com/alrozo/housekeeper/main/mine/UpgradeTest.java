/*
 * Robolectric tests of the app upgrade flow. aboutWithDialog logs in, opens MineAboutActivity,
 * waits for its update point, taps check, and waits for an UpgradeDialog to be on screen. The
 * download tests delete App_1.1.apk first. With no file, the upgrade button downloads it and then
 * asks to install; with the file present, it installs it at once. nextInstall drains the
 * application's started activities until it meets an ACTION_VIEW with the apk MIME type. Global's
 * downloading flag is shared across tests, so each test that sets it clears it in a finally block.
 */
package com.alrozo.housekeeper.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.dialog.UpgradeDialog;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.Global;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * MIME type that the install intent must carry for nextInstall to accept it.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static UpgradeDialog shownUpgradeDialog() {
        // getShownDialogs can hold dialogs from earlier in the run, so only one that is still
        // showing counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpgradeDialog && dialog.isShowing()) {
                return (UpgradeDialog) dialog;
            }
        }
        return null;
    }

    /** Logs in, opens MineAboutActivity, waits for its update point and taps "check update". */
    private static MineAboutActivity aboutWithDialog() {
        TestSupport.login("13800138001", "S001");
        MineAboutActivity about = Robolectric.buildActivity(MineAboutActivity.class).setup().get();
        // The point shows once the version answer has arrived, so the tap below acts on a known
        // new version.
        TestSupport.idleUntil(() -> about.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE);
        TestSupport.click(about.findViewById(R.id.layout_about_check));
        TestSupport.idleUntil(() -> shownUpgradeDialog() != null);
        return about;
    }

    /** The next started ACTION_VIEW of an apk, skipping other starts; null if none. */
    private static Intent nextInstall() {
        Intent next;
        // Every non-matching start is consumed and dropped, so a later call never sees it again.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && APK_TYPE.equals(next.getType())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aboutFindsNewVersionDownloadsItAndAsksToInstall() throws Exception {
        MineAboutActivity about = aboutWithDialog();
        File apk = new File(SDCardManager.getApkPath(about), "App_1.1.apk");
        // Removing the file forces the download path; the second test covers the already-there
        // path.
        Files.deleteIfExists(apk.toPath());
        UpgradeDialog dialog = shownUpgradeDialog();
        assertEquals("安居助手1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The installed version code 1 is below the stand-in's forceBelow 2, so no cancel.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("按小区搜索"));

        dialog.findViewById(R.id.tv_upgrade).performClick();
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] install = new Intent[1];
        TestSupport.idleUntil(() -> (install[0] = nextInstall()) != null);
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        TestSupport.leaveProcess(install[0]);
        // A file larger than 256 * 1024 = 262144 bytes shows the whole body was written before the
        // install was asked for.
        assertTrue(apk.length() > 256 * 1024);
        // The downloading flag must be cleared once the download completes, or a later tap would
        // be refused.
        assertFalse(Global.getInstance(about).isDownloading());
        ProgressBar progress = dialog.findViewById(R.id.progressBar);
        TestSupport.idleUntil(() -> progress.getProgress() == 100);
    }

    @Test
    public void upgradeRefusesSecondDownloadAndInstallsAnApkAlreadyThere() throws Exception {
        MineAboutActivity about = aboutWithDialog();
        File apk = new File(SDCardManager.getApkPath(about), "App_1.1.apk");
        Files.deleteIfExists(apk.toPath());
        View upgrade = shownUpgradeDialog().findViewById(R.id.tv_upgrade);
        Global global = Global.getInstance(about);
        // With the flag set, the tap only toasts and starts nothing, as if another download were
        // running.
        global.setDownloading(true);
        try {
            upgrade.performClick();
            assertEquals("正在下载，请耐心等一会儿", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally because the Global instance outlives this test; a failed assert
            // would otherwise leave later downloads refused.
            global.setDownloading(false);
        }
        // A one-byte file already at the apk path must be installed as it is; its length staying 1
        // proves no download overwrote it.
        Files.write(apk.toPath(), new byte[]{1});
        upgrade.performClick();
        assertEquals(apk.getAbsolutePath(), nextInstall().getData().getPath());
        assertEquals(1, apk.length());
    }

    @Test
    public void mainScreenOffersTheNewVersionAtStart() {
        TestSupport.login("13800138001", "S001");
        // No tap is made: MainActivity checks the version on its own while starting, and the
        // dialog appears from that.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleUntil(() -> shownUpgradeDialog() != null);
        assertTrue(((TextView) shownUpgradeDialog().findViewById(R.id.tv_content)).getText().toString().contains("按小区搜索"));
    }

    @Test
    public void downloadReceiverClearsTheFlagOfItsDownload() {
        Global global = Global.getInstance(RuntimeEnvironment.getApplication());
        // The stored id is 42. A completion broadcast for id 7 must leave the flag set, and one
        // for 42 must clear it and store -1.
        PreferManager.setLong("download_id", 42);
        global.setDownloading(true);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
            // Broadcasts are delivered on the main looper, so it is idled before the flag is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(global.isDownloading());
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(global.isDownloading());
            // The default 0 differs from -1, so a pass proves -1 was actually written.
            assertEquals(-1, PreferManager.getLong("download_id", 0));
        } finally {
            global.setDownloading(false);
        }
    }
}
