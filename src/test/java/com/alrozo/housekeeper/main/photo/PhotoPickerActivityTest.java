/*
 * A single Robolectric test walks the photo picker. FakeMediaProvider.install lists two written
 * files as the device's pictures, each holding a text unique to this run. The back arrow is shown
 * to close the screen with no toast, and confirming with nothing chosen is refused with a toast.
 * After tv_take_photo the list holds two items; confirming then uploads them, and the test polls
 * the server's upload folder until both texts appear.
 */
package com.alrozo.housekeeper.main.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.other.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    /** The texts of the files the server stand-in keeps as uploads. */
    private static Set<String> uploads() throws Exception {
        Set<String> texts = new HashSet<>();
        // The folder is resolved under the basedir property, or "." when it is unset; listFiles
        // gives null for a missing folder, which is read as no uploads.
        File[] files = new File(System.getProperty("basedir", "."), "target/stub-server/uploads").listFiles();
        for (File file : files == null ? new File[0] : files) {
            texts.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return texts;
    }

    @Test
    public void chosenPhotosAreUploadedAndAnEmptyChoiceRefused() throws Exception {
        TestSupport.login("13800138001", "S001");
        // The nanoTime suffix makes each content unique, so uploads left by earlier runs cannot
        // satisfy the final check.
        String a = "pick-a-" + System.nanoTime();
        String b = "pick-b-" + System.nanoTime();
        FakeMediaProvider.install(FakeMediaProvider.file("pick_a.jpg", a), FakeMediaProvider.file("pick_b.jpg", b));
        // the back arrow only closes the screen
        PhotoPickerActivity left = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        TestSupport.click(left.findViewById(R.id.tv_left));
        assertTrue(left.isFinishing());
        // No toast means the close was not taken as a refused empty choice.
        assertNull(ShadowToast.getTextOfLatestToast());

        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();

        TestSupport.click(activity.findViewById(R.id.tv_sure));
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        TestSupport.click(activity.findViewById(R.id.tv_take_photo));
        // Both provider pictures are now in the list, so the next tap has something to upload.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_photo)).getAdapter().getItemCount());
        TestSupport.click(activity.findViewById(R.id.tv_sure));
        // uploads() rereads the folder on every poll, because the upload finishes in the
        // background.
        TestSupport.idleUntil(() -> uploads().contains(a) && uploads().contains(b));
    }
}
