/*
 * Keeps one Context in a static field set by init, and getContext returns null until init has run.
 */
package com.landarix.base;

import android.content.Context;

public class LibraryKit {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
