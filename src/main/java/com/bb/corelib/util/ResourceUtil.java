package com.bb.corelib.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the app's mipmap with this name, or 0 when there is none.
     */
    public static int getMipmapResId(String name, Context context) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
