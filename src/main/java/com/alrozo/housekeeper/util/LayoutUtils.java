package com.alrozo.housekeeper.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LayoutParams helpers
 */
public class LayoutUtils {

    /**
     * The view's own LayoutParams with the width set to width px (new LinearLayout params, wrap
     * height, when the view has none yet).
     */
    public static ViewGroup.LayoutParams getParamL_W(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        return params;
    }
}
