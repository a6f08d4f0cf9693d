package com.landarix.base.util;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * Joins the parts with the file separator: ("/a", "b", "c.png") gives "/a/b/c.png".
     */
    public static String pathCombin(String... paths) {
        StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            if (builder.length() > 0) {
                builder.append(File.separator);
            }
            builder.append(path);
        }
        return builder.toString();
    }

    /**
     * Creates the folders above the file, not the file itself.
     */
    public static void mkDirsIfNotExist(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Deletes the folder with everything inside it.
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Returns a new list holding only the paths of existing files that decode as images.
     */
    public static List<String> removeNoImagePath(List<String> paths) {
        ArrayList<String> imagePaths = new ArrayList<>();
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            // Reads only the header for the size; no pixels are loaded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                imagePaths.add(path);
            }
        }
        return imagePaths;
    }
}
