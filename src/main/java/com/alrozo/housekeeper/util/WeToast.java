/*
 * Shows short, centred toasts, using the top activity as Context when there is one and the
 * application otherwise.
 */
package com.alrozo.housekeeper.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alrozo.housekeeper.base.WeApplication;

public class WeToast {

    private static Context getContext() {
        return WeApplication.topActivity() != null ? WeApplication.topActivity() : WeApplication.getInstance();
    }

    private static Toast toast;

    public static void showToast(int resId) {
        showToast(getContext().getString(resId));
    }

    public static void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Only one toast is kept: cancelling the previous one makes a new message replace it
            // instead of waiting behind it. Null or empty text shows nothing.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
