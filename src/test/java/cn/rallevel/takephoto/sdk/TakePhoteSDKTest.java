/*
 * A Robolectric test that drives TakePhoteSDK through its chooser dialog the way an app would.
 * ExampleActivity records the path handed to onActivityResult, whether that file existed, and then
 * calls deleteTakePhotoPic. The test picks the camera, then the album, then cancels the camera,
 * and checks which files survive each round. FakeMediaProvider maps the camera's output Uri to a
 * real file, so the test can write the photo before delivering the result.
 */
package cn.rallevel.takephoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.other.FakeMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TakePhoteSDKTest {

    /** The README's example, as written there; it keeps the path it was given. */
    public static class ExampleActivity extends Activity {
        String used;
        boolean existed;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            String path = TakePhoteSDK.onActivityResult(this, requestCode, resultCode, data);
            if (path != null) {
                // use the picture, then drop the camera's copy
                used = path;
                // Checked before deleting, so the test can tell the file was present when handed
                // over.
                existed = new File(path).isFile();
                // The test expects this call to remove a camera file but leave an album picture in
                // place.
                TakePhoteSDK.deleteTakePhotoPic(path);
            }
        }
    }

    private static File write(String path) throws Exception {
        File file = new File(path);
        // The parent folder may not exist yet in the test's file system.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Shows the choice and taps the button with this text. */
    private static ShadowActivity.IntentForResult choose(ExampleActivity activity, String button) {
        TakePhoteSDK.showChoseDialogNew(activity);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible text; if none matches, get(0) throws and the test fails.
        root.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The intent the tapped button launched for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void readmeExampleTakesUsesAndDropsTheCameraCopyButKeepsAlbumPictures() throws Exception {
        FakeMediaProvider.install();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        ShadowActivity.IntentForResult camera = choose(activity, "拍一张");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        TestSupport.leaveProcess(new Intent(camera.intent));
        // Writes a few bytes to the file behind EXTRA_OUTPUT, as a real camera would.
        File photo = write(FakeMediaProvider.fileOf(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera result carries no data, so the SDK must find the photo from its own output
        // Uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo.getAbsolutePath(), activity.used);
        assertTrue(activity.existed);
        assertFalse(photo.exists());
        // Choosing a button must also close the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowActivity.IntentForResult album = choose(activity, "选一张");
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picture = write(activity.getFilesDir() + "/album.jpg");
        // An album result carries the picked file as a file Uri in its data.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getAbsolutePath(), activity.used);
        assertTrue(picture.exists());

        // Reset, so the cancel round below is judged on its own.
        activity.used = null;
        camera = choose(activity, "拍一张");
        // A cancelled capture must give a null path, so nothing gets used or deleted.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(activity.used);
    }
}
