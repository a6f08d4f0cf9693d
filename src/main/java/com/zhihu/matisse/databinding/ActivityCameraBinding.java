/*
 * Gives typed access to the views of layout activity_camera. inflate builds the view tree from the
 * layout with no parent, and the private constructor looks up each view once by its id and keeps
 * it in a final public field, so callers read fields rather than searching the tree again. getRoot
 * hands back that same tree to be set as the screen's content. A field is null when the layout
 * holds no view with its id, because findViewById returns null then.
 */
package com.zhihu.matisse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.cameraview.CameraView;
import com.zhihu.matisse.R;
import com.zhihu.matisse.camera.GridLineView;

/**
 * The binding of layout activity_camera, written by hand in the form data binding's generator
 * gives it (the generator runs only under the Android Gradle plugin): one field per view with an
 * id, named after the id.
 */
public final class ActivityCameraBinding {
    private final ConstraintLayout rootView;
    public final GridLineView gridLine;
    public final TextView tvGridLineHint;
    public final ImageView btnPhotoAlbum;
    public final ImageView btnSwitch;
    public final CheckBox cbFlashLamp;
    public final ImageView btnClose;
    public final CameraView cv;
    public final ImageView btnTack;
    public final ImageView ivResult;
    public final View vBottomBarBg;
    public final TextView tvRephotograph;
    public final TextView tvUsePictures;
    public final View viewBarBg;

    /**
     * All lookups run once, here. The generic findViewById casts to each field's type on
     * assignment, so a view of another class under one of these ids throws ClassCastException at
     * construction, not later at use.
     */
    private ActivityCameraBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        gridLine = rootView.findViewById(R.id.grid_line);
        tvGridLineHint = rootView.findViewById(R.id.tv_grid_line_hint);
        btnPhotoAlbum = rootView.findViewById(R.id.btn_photo_album);
        btnSwitch = rootView.findViewById(R.id.btn_switch);
        cbFlashLamp = rootView.findViewById(R.id.cb_flash_lamp);
        btnClose = rootView.findViewById(R.id.btn_close);
        cv = rootView.findViewById(R.id.cv);
        btnTack = rootView.findViewById(R.id.btn_tack);
        ivResult = rootView.findViewById(R.id.iv_result);
        vBottomBarBg = rootView.findViewById(R.id.v_bottom_bar_bg);
        tvRephotograph = rootView.findViewById(R.id.tv_rephotograph);
        tvUsePictures = rootView.findViewById(R.id.tv_use_pictures);
        viewBarBg = rootView.findViewById(R.id.view_bar_bg);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root element's own layout_ attributes are
        // not applied to any container. The cast requires the layout's root element to be a
        // ConstraintLayout.
        return new ActivityCameraBinding((ConstraintLayout) inflater.inflate(R.layout.activity_camera, null, false));
    }
}
