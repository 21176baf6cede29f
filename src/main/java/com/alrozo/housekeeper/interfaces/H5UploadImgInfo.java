/*
 * Holds a JavaScript callback method name, a callback type and a NativeH5Interface; the
 * constructor leaves currentPath null, so it must be assigned separately.
 */
package com.alrozo.housekeeper.interfaces;

import com.alrozo.housekeeper.other.NativeH5Interface;

public class H5UploadImgInfo {

    public String callbackJSMethod;
    public String callbackType;
    public NativeH5Interface h5Interface;
    public String currentPath;

    public H5UploadImgInfo(String callbackJSMethod, String callbackType, NativeH5Interface h5Interface) {
        this.callbackJSMethod = callbackJSMethod;
        this.callbackType = callbackType;
        this.h5Interface = h5Interface;
    }
}
