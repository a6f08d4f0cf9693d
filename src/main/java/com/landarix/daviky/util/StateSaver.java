package com.landarix.daviky.util;

import android.content.Context;

import com.landarix.base.LibraryKit;

import java.io.File;

public class StateSaver {
    /**
     * Folder under the app's cache dir that holds saved state files.
     */
    private static final String CACHE_DIR_NAME = "state_cache";

    private StateSaver() {
    }

    /**
     * Deletes every file in the state folder. Does nothing before LibraryKit.init or when the
     * folder does not exist.
     */
    public static void clearStateFiles() {
        final Context context = LibraryKit.getContext();
        if (context == null) {
            return;
        }
        final File[] files = new File(context.getCacheDir(), CACHE_DIR_NAME).listFiles();
        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }
}
