/*
 * Loads a typeface from the app's fonts/ asset folder, or returns the default typeface when no
 * font name is given.
 */
package co.tallatia.soltag;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;

public class helper {

    public static Typeface getTypface(@Nullable String font_name, Context mContext) {
        return font_name == null ? Typeface.DEFAULT
                : Typeface.createFromAsset(mContext.getAssets(), "fonts/" + font_name);
    }

}
