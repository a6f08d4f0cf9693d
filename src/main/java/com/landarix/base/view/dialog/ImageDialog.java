/*
 * Preview dialog that shows a remote image in a GestureImageView with pan, pinch and double-tap
 * zoom, and closes on a tap. The constructor inflates the layout, stretches the window to full
 * width and configures the gesture view. setImage then loads a URL into it with Glide at original
 * size.
 */
package com.landarix.base.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.landarix.base.R;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.alexvasilkov.gestures.views.interfaces.GestureView;

/**
 * 图片预览的dialog
 */
public class ImageDialog extends BasicDialog {

    private GestureImageView gestureImageView;
    private ViewsTransitionAnimator animator;

    public ImageDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_image);
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        gestureImageView = findViewById(R.id.gestureView);
        initGestureView(gestureImageView);
        // Resets the controller after the settings change so the view starts from a state built
        // with them.
        gestureImageView.getController().resetState();
        //点击隐藏
        gestureImageView.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initGestureView(GestureView gestureView) {

        // The transition animator runs from the view into the same view; its listener hides the
        // view while the transition is leaving and shows it otherwise.
        animator = GestureTransitions.from(gestureImageView).into(gestureImageView);
        animator.addPositionUpdateListener((position, isLeaving) -> gestureImageView.setVisibility(isLeaving ? View.INVISIBLE : View.VISIBLE));

        gestureView.getController().getSettings()
                .setPanEnabled(true)        //平移
                .setZoomEnabled(true)       //缩放
                .setDoubleTapEnabled(true)  //双击
                .setOverscrollDistance(getContext(), 32f, 32f)
                .setOverzoomFactor(2f)      //超过基本规格
                .setMinZoom(0.5f)
                .setFillViewport(true)
                .setFitMethod(Settings.Fit.INSIDE)
                .setBoundsType(Settings.Bounds.NORMAL)
                .setGravity(Gravity.CENTER)
                .setAnimationsDuration(300);
    }


    @Override
    public void show() {
        super.show();

    }

    public void setImage(String url) {
        if (gestureImageView != null) {
            Glide.with(gestureImageView.getContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.mipmap.placeholder_loading).override(Target.SIZE_ORIGINAL))
                    .into(gestureImageView);
        }
    }

    /**
     * Writes to tv_title, so the dialog layout must contain that view.
     */
    @Override
    public void setTitle(int titleRes) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleRes);
    }
}
