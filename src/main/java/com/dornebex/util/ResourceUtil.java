/*
 * Finds a string resource id by name in the app's package; gives 0 when none matches.
 */
package com.dornebex.util;

import android.content.Context;

public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
