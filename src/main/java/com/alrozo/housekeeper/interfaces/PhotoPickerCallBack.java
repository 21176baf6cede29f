/*
 * Abstract DlgCallback holding two ValueCallback slots, one for a single Uri and one for a Uri
 * array, both initially null.
 */
package com.alrozo.housekeeper.interfaces;

import android.net.Uri;
import android.webkit.ValueCallback;

public abstract class PhotoPickerCallBack implements DlgCallback {
    public ValueCallback<Uri> uploadMsg = null;
    public ValueCallback<Uri[]> newUploadMsg = null;
}
