// Stand-in for GalleryFinal's GalleryFinal (cn.finalteam.galleryfinal), not served here.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Hands back the device's pictures instead of showing a picker screen: the newest ones from
 * MediaStore, up to the config's limit.
 */
public class GalleryFinal {

    private static Context sContext;

    /**
     * Keeps the application context used to query MediaStore.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Answers at once on the calling thread: onHanlderSuccess with the pictures, or
     * onHanlderFailure when there is none or the gallery cannot be read.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (callback == null) return;
        if (sContext == null || config == null) {
            callback.onHanlderFailure(requestCode, "相册未初始化");
            return;
        }
        List<PhotoInfo> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext() && photos.size() < config.getMutiSelectMaxSize()) {
                    String path = column >= 0 ? cursor.getString(column) : null;
                    if (TextUtils.isEmpty(path)) continue;
                    PhotoInfo photo = new PhotoInfo();
                    photo.setPhotoPath(path);
                    photos.add(photo);
                }
            }
        } catch (RuntimeException e) {
            // A missing read permission or provider means no pictures can be offered.
            photos.clear();
        } finally {
            if (cursor != null) cursor.close();
        }
        if (photos.isEmpty()) {
            callback.onHanlderFailure(requestCode, "没有可选的图片");
        } else {
            callback.onHanlderSuccess(requestCode, photos);
        }
    }

    /**
     * The picker's answer.
     */
    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
