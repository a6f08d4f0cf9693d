/*
 * Lets the user pan and pinch-zoom an image behind a fixed crop rectangle, then renders that
 * rectangle into a 300-pixel avatar bitmap. onSizeChanged builds the crop rectangle and a dimming
 * mask with a hole cut in it. onLayout derives the minimum scale from that rectangle, so it relies
 * on onSizeChanged having run first. Each touch event reads the image matrix into mValues, a move
 * helper computes a new translation and scale, and handel clamps them and writes them back. onDraw
 * paints the mask over the image, and getCroppedImage redraws the whole view into the output
 * bitmap.
 */
package com.landarix.base.view.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.landarix.base.R;
import com.landarix.base.util.ScreenUtil;

/**
 * 用于头像裁剪的控件，可实现单点移动、双点平移、缩放、裁剪合成
 * 步骤：在xml中引入该控件并设置src，然后调用getCroppedImage()获取裁剪后的图片
 */
@SuppressLint("AppCompatCustomView")
public class AvatarCropView extends AppCompatImageView {

    /**
     * Side length in pixels of the bitmap returned by getCroppedImage.
     */
    private static final int AVATAR_SIZE = 300;

    /**
     * Reference point for the next move: the single finger, or the midpoint of the first two
     * pointers. An x of -1 marks it invalid, so the next move only re-anchors.
     */
    private PointF mLastPoint = new PointF();
    /**
     * Distance between the first two pointers at the last event; the new distance divided by it
     * gives the zoom factor for a pinch step.
     */
    private float mLastDistance = 0;

    /**
     * Crop window in view coordinates, set in onSizeChanged; its edges lie on the centre line of
     * the border stroke.
     */
    private RectF mSelectedRect;
    private Paint mPaint;
    private Paint mPaintBorder;
    private float mBorderWidth;
    /**
     * View-sized overlay: translucent black with the crop window cleared and outlined.
     */
    private Bitmap mMask;

    /**
     * Smallest image scale at which the drawable's shorter side still spans the crop window's
     * width; pinch zoom never goes below it.
     */
    private float mMinScale;

    /**
     * Reused buffer for the 3x3 image matrix, refilled on every touch event before the move
     * helpers read it.
     */
    private float[] mValues = new float[9];

    public AvatarCropView(Context context) {
        super(context);
        init();
    }

    public AvatarCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBorderWidth = ScreenUtil.dp2px( 2);

        mPaint = new Paint();
        // DST_OUT removes the destination wherever this paint draws, in proportion to the source
        // alpha; the opaque white gives full alpha, so the crop window becomes fully transparent
        // in the mask.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPaint.setColor(Color.WHITE);

        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        mPaintBorder.setStrokeWidth(mBorderWidth);

        mSelectedRect = new RectF();
    }

    public Bitmap getCroppedImage() {
        Bitmap bitmap = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The border reaches half its width inside the rectangle on each side, so the clear width
        // is the rectangle width minus one border width. For example, view width 1080 and border 6
        // give a rectangle from 3 to 1077, a clear width of 1068 and a scale of 300/1068 ≈ 0.281.
        float scale = AVATAR_SIZE / (mSelectedRect.right - mSelectedRect.left - mBorderWidth);
        canvas.scale(scale, scale);
        // The translation is applied to each point before the scale, so the inner edge of the
        // border at (left + border/2, top + border/2) lands on the bitmap origin.
        canvas.translate(-mSelectedRect.left - mBorderWidth / 2, -mSelectedRect.top - mBorderWidth / 2);
        // Draws both the image and the mask; the mask is transparent inside the crop window, so
        // only the image shows there.
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Frees the previous mask's pixels before a new one of the new size replaces it.
        if (mMask != null) {
            mMask.recycle();
        }
        mMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMask);
        canvas.drawColor(0x66000000);
        // For example, w 1080, h 1920 and border 6 give left 3, top 420, right 1077 and bottom
        // 1500, so the rectangle spans the width and is centred vertically.
        mSelectedRect.left = mBorderWidth / 2;
        mSelectedRect.top = (h - w) / 2f;
        mSelectedRect.right = w - mBorderWidth / 2;
        mSelectedRect.bottom = mSelectedRect.top + w;
        // The hole is punched first and the border is then stroked over its edge.
        canvas.drawRect(mSelectedRect, mPaint);
        canvas.drawRect(mSelectedRect, mPaintBorder);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // For example, a rectangle width of 1074 and an 800x600 drawable give 1074/600 ≈ 1.79,
        // which makes the 600-pixel side fill the window.
        mMinScale = (mSelectedRect.right - mSelectedRect.left) / Math.min(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        // If the image is below the minimum, it is rescaled about the drawable's centre. Half the
        // intrinsic size times (scale - min), a negative value, shifts the translation so the
        // centre point stays put. The translation is not clamped here.
        if (scale < mMinScale) {
            float scaleDiff = scale - mMinScale;
            float deltaX = drawable.getIntrinsicWidth() / 2f * scaleDiff;
            float deltaY = drawable.getIntrinsicHeight() / 2f * scaleDiff;
            getImageMatrix().setTranslate(transX + deltaX, transY + deltaY);
            getImageMatrix().preScale(mMinScale, mMinScale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mMask, 0, 0, null);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refreshes mValues from the current matrix so every helper starts from the image's
        // present state.
        getImageMatrix().getValues(mValues);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //保存按下的点
                mLastPoint.x = event.getX();
                mLastPoint.y = event.getY();
                break;
            // Lifting one of several pointers invalidates the midpoint anchor; otherwise the next
            // one-finger move would jump by the gap between the old midpoint and the remaining
            // finger.
            case MotionEvent.ACTION_POINTER_UP:
                mLastPoint.x = -1;
                break;
            // Sets a baseline midpoint and spread so the first two-finger move has something to
            // compare against.
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastPoint.x = (event.getX(0) + event.getX(1)) / 2;
                mLastPoint.y = (event.getY(0) + event.getY(1)) / 2;
                mLastDistance = getTwoPointDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more pointers, only pointers 0 and 1 take part in the pinch.
                if (event.getPointerCount() == 1) {
                    singlePointMove(event);
                } else {
                    pluralPointMove(event);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void singlePointMove(MotionEvent event) {
        float scale = mValues[Matrix.MSCALE_X];
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        // With a -1 anchor the image does not move; this event only re-anchors.
        if (mLastPoint.x != -1) {
            handel(transX + event.getX() - mLastPoint.x, transY + event.getY() - mLastPoint.y, scale);
        }
        mLastPoint.x = event.getX();
        mLastPoint.y = event.getY();
    }

    private void pluralPointMove(MotionEvent event) {
        float scale = mValues[Matrix.MSCALE_X];
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        float centerX = (event.getX(0) + event.getX(1)) / 2;
        float centerY = (event.getY(0) + event.getY(1)) / 2;
        float distance = getTwoPointDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        if (mLastPoint.x != -1) {
            float deltaX = centerX - mLastPoint.x;
            float deltaY = centerY - mLastPoint.y;
            // The new scale is the old scale times the spread ratio, floored at mMinScale.
            float currentScale = Math.max(distance / mLastDistance * scale, mMinScale);
            float scaleDiff = 1 - currentScale / scale;
            // Keeps the image point under the midpoint fixed while scaling, then adds the
            // midpoint's travel. For example, scale 2, translation 0, midpoint 100 and spread
            // 100→150 give scale 3, scaleDiff -0.5 and translation -50; image point 50 still maps
            // to -50 + 50×3 = 100.
            handel(transX + (centerX - transX) * scaleDiff + deltaX, transY + (centerY - transY) * scaleDiff + deltaY, currentScale);
        }
        mLastPoint.x = centerX;
        mLastPoint.y = centerY;
        mLastDistance = distance;
    }

    /**
     * Clamps the translation so no image edge moves inside the crop rectangle while the image is
     * large enough to cover it. It then sets the matrix to translate with a pre-scale, so each
     * point is scaled first and then moved.
     */
    private void handel(float x, float y, float scale) {
        if (x > mSelectedRect.left) {
            x = mSelectedRect.left;
        }
        float currentImageWidth = getDrawable().getIntrinsicWidth() * scale;
        // For example, with rectangle 3..1077 and an 800-pixel-wide image at scale 1.5 (1200
        // wide), x = 50 becomes 3, and x = -200 becomes 1077 - 1200 = -123.
        if (x + currentImageWidth < mSelectedRect.right) {
            x = mSelectedRect.right - currentImageWidth;
        }
        if (y > mSelectedRect.top) {
            y = mSelectedRect.top;
        }
        float currentImageHeight = getDrawable().getIntrinsicHeight() * scale;
        if (y + currentImageHeight < mSelectedRect.bottom) {
            y = mSelectedRect.bottom - currentImageHeight;
        }
        getImageMatrix().setTranslate(x, y);
        getImageMatrix().preScale(scale, scale);
    }

    /**
     * Euclidean distance between the two points.
     */
    private float getTwoPointDistance(float x1, float y1, float x2, float y2) {
        float width = Math.abs(x1 - x2);
        float height = Math.abs(y1 - y2);
        return (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
    }
}
