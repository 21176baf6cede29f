// Stand-in for JPush's JPushInterface (cn.jpush.android.api), a push service not served here.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Keeps the alias the app registers; no push service is contacted.
 */
public class JPushInterface {

    private static String sAlias;

    /**
     * Registers alias for this device; an empty alias clears it. sequence is not used.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
    }
}
