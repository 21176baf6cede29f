/*
 * Resolves and creates the app's storage folders, and measures or empties their contents.
 * getBasePath picks a root once, on external storage when it is mounted and otherwise in the app
 * cache directory. It keeps that root in the static rootPath, so every later call reuses it even
 * if the storage state changes. The path getters build paths under that root and create the needed
 * directory before returning. deleteFile, cleanCache and cleanImgPath empty folders recursively,
 * and computeCaheSize adds up the file lengths under the root.
 */
package com.alrozo.housekeeper.readwrite;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;

public class SDCardManager {
    private static final String BASE_DIR = "HouseKeeper_App";
    /**
     * Set by the first getBasePath call and never reset in this class, so it fixes the storage
     * root for the life of the process.
     */
    private static String rootPath;

    private static final String DATA_CACHE_PATH = "/caches/";
    private static final String LOGS_PATH = "/logs/";
    private static final String APK_PATH = "/apk/";
    private static final String IMAGE_PATH = "/image/";


    public static void initPath(Context mContext) {
        String path = getBasePath(mContext);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        initFolderPath(mContext);
    }

    private static void initFolderPath(Context mContext) {
        // Each folder constant already starts and ends with a slash, so the joined path has a
        // doubled separator. java.io.File collapses repeated separators into one.
        createFolder(getBasePath(mContext) + File.separator + DATA_CACHE_PATH);
        createFolder(getBasePath(mContext) + File.separator + LOGS_PATH);
        createFolder(getBasePath(mContext) + File.separator + APK_PATH);
        createFolder(getBasePath(mContext) + File.separator + IMAGE_PATH);
    }

    private static String getBasePath(Context mContext) {
        String path;
        if (!TextUtils.isEmpty(rootPath)) {
            path = rootPath;
        } else if (!externalStorageWriteable()) {
            path = mContext.getCacheDir().getAbsolutePath() + File.separator + BASE_DIR;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
        }
        rootPath = path;
        return rootPath;
    }

    private static void createFolder(String tmpPath) {
        File folderPath = new File(tmpPath);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
    }

    public static String getApkPath(Context mContext) {
        File file = new File(getBasePath(mContext) + File.separator + APK_PATH);
        createFolder(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static String getLogsPath(Context mContext, String path) {
        File file = new File(getBasePath(mContext) + File.separator + LOGS_PATH + path);
        // Only the parent is created, because path may hold subfolders and a file name. For path
        // "a/b.txt" the folder logs/a is made and the returned path points at b.txt inside it.
        createFolder(file.getParent());
        return file.getAbsolutePath();
    }

    public static String getImgPath(Context mContext, String path) {
        File file = new File(getBasePath(mContext) + File.separator + IMAGE_PATH + path);
        createFolder(file.getParent());
        return file.getAbsolutePath();
    }


    private static boolean externalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Deletes files at any depth but leaves every directory in place, including path itself. A
     * missing path or a plain file does nothing.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File tmpFile : files) {
                    if (tmpFile.isFile()) {
                        tmpFile.delete();
                    } else {
                        deleteFile(tmpFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    public static String computeCaheSize(Context mContext) {
        String path = getBasePath(mContext);

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                long size = computeFileSize(file);
                // An empty tree gives an empty string rather than a zero-size text, as does a
                // missing root below.
                return size == 0 ? "" : Formatter.formatFileSize(mContext, size);
            }
        }
        return "";
    }

    /**
     * Adds up lengths recursively. A folder holding a 1000-byte file and a subfolder with a
     * 500-byte file gives 1500.
     */
    private static long computeFileSize(File path) {
        long size = 0;
        File[] files = path.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    size += computeFileSize(file);
                }
            }
        }
        return size;
    }

    public static void cleanCache(Context mContext) {
        deleteFile(getBasePath(mContext) + File.separator + LOGS_PATH);
        deleteFile(getBasePath(mContext) + File.separator + DATA_CACHE_PATH);
        deleteFile(getBasePath(mContext) + File.separator + APK_PATH);
        deleteFile(getBasePath(mContext) + File.separator + IMAGE_PATH);
    }

    /**
     * Runs on a new thread so the recursive delete does not block the caller, which means this
     * method returns before the files are gone.
     */
    public static void cleanImgPath(final Context mContext) {
        new Thread() {
            @Override
            public void run() {
                deleteFile(getBasePath(mContext) + File.separator
                        + IMAGE_PATH);
                super.run();
            }
        }.start();
    }
}
