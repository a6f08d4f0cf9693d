/*
 * Stand-in for com.zhihu.matisse.Matisse and its SelectionCreator (the Matisse image picker
 * library, served by no registry here), with only the members the app calls. forResult opens
 * MatisseActivity, which lets the user pick through the system's picker, copies the pick to a file
 * and returns its path under EXTRA_RESULT_SELECTION_PATH; after toActivity it first hands that
 * file to the given screen and returns that screen's result instead.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

public final class Matisse {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    static final String EXTRA_MIME_TYPES = "matisse_mime_types";
    static final String EXTRA_MAX_SELECTABLE = "matisse_max_selectable";
    static final String EXTRA_TARGET_CLASS = "matisse_target_class";
    static final String EXTRA_TARGET_REQUEST_CODE = "matisse_target_request_code";
    static final String EXTRA_POSITION = "matisse_position";

    private final Activity activity;
    private String[] mimeTypes;
    private int maxSelectable = 1;
    private Class<?> targetClass;
    private int targetRequestCode;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public Matisse choose(Set<MimeType> mimeTypeSet) {
        mimeTypes = new String[mimeTypeSet.size()];
        int i = 0;
        for (MimeType mimeType : mimeTypeSet) {
            mimeTypes[i++] = mimeType.getMimeTypeName();
        }
        return this;
    }

    /**
     * The system's picker lists only the chosen types anyway, so this changes nothing.
     */
    public Matisse showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * The system's picker draws its own thumbnails, so this changes nothing.
     */
    public Matisse thumbnailScale(float scale) {
        return this;
    }

    /**
     * The picked file goes to cls (started with requestCode) as extra "Photo_Path", with the
     * position given to forResult as "key_image_position"; cls's result goes back to the caller.
     */
    public Matisse toActivity(Class<?> cls, int requestCode) {
        targetClass = cls;
        targetRequestCode = requestCode;
        return this;
    }

    public void forResult(int requestCode) {
        forResult(requestCode, -1);
    }

    public void forResult(int requestCode, int position) {
        Intent intent = new Intent(activity, MatisseActivity.class);
        intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(EXTRA_MAX_SELECTABLE, maxSelectable);
        if (targetClass != null) {
            intent.putExtra(EXTRA_TARGET_CLASS, targetClass.getName());
            intent.putExtra(EXTRA_TARGET_REQUEST_CODE, targetRequestCode);
            intent.putExtra(EXTRA_POSITION, position);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
