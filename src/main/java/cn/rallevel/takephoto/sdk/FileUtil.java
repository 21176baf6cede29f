/*
 * Builds the absolute path for a camera photo file and creates the folders that will hold it.
 * getCameraPath gets a base folder from getBasePath, adds the fixed photo subfolder and the file
 * name, then calls makeSureFolderExist on the parent. getBasePath uses external storage when
 * externalStorageWriteable reports it mounted, and the app cache directory otherwise. Exceptions
 * are caught and printed, not thrown.
 */
package cn.rallevel.takephoto.sdk;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 *
 */
public class FileUtil {
	public static final String PATH_CAMERA_IMAGE = "/images/photo_camera/";

	// 访问图片拍照所在目录
	public static String getCameraPath(Context mContext, String fileName, String baseDir) {
		File cameraFile = null;
		try {
			// PATH_CAMERA_IMAGE begins with a slash, so the joined string holds a double
			// separator, as in base + "//images/photo_camera/a.jpg"; File treats this as a single
			// separator.
			cameraFile = new File(getBasePath(mContext, baseDir) + File.separator + PATH_CAMERA_IMAGE + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays empty only if building the File threw.
		String cameraPath = "";
		if (cameraFile != null) {
			makeSureFolderExist(cameraFile.getParent());
			cameraPath = cameraFile.getAbsolutePath();
		}
		return cameraPath;
	}

	/**
	 * 创建文件夹
	 *
	 */
	private static void makeSureFolderExist(String path) {
		try {
			File file_path = new File(path);
			// A plain file sitting on the folder path is deleted first, or mkdirs could not create
			// the directory there.
			if (file_path.isFile()) {
				file_path.delete();
			}
			if (!file_path.exists()) {
				file_path.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Gets the app base path: on external storage when it is mounted, otherwise in the cache directory.
	 */
	private static String getBasePath(Context mContext, String baseDir) {
		String fullpath;
		try {
			if (!externalStorageWriteable()) {
				fullpath = mContext.getCacheDir().getAbsolutePath() + File.separator + baseDir;
			} else {
				fullpath = Environment.getExternalStorageDirectory() + File.separator + baseDir;
			}
		} catch (Exception e) {
			fullpath = null;
			e.printStackTrace();
		}
		return fullpath;
	}

	private static boolean externalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
