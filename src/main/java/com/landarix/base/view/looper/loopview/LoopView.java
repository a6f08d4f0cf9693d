package com.landarix.base.view.looper.loopview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts. The middle row is the selected one; a drag or fling settles on a row
 * and reports its position. The selected text is also the view's content description.
 */
public class LoopView extends View {
    private static final int OUTER_TEXT_COLOR = 0xFFAAAAAA;
    /**
     * A fling travels as far as its release speed would go in this many seconds.
     */
    private static final float FLING_SECONDS = 0.25f;

    private final List<String> mItems = new ArrayList<>();
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mLoopEnable;
    /**
     * Rows shown above and below the middle one.
     */
    private int mItemsVisibleCount = 2;
    /**
     * Row in the middle, fractional while dragging or settling. On a looping wheel it may run
     * past either end and is wrapped when read.
     */
    private float mScroll;
    private float mLastY;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private LoopScrollListener mListener;

    public LoopView(Context context) {
        super(context);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setColor(Color.BLACK);
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setColor(OUTER_TEXT_COLOR);
        setTextSize(16);
    }

    /**
     * The texts are copied. The selected row is kept, or moved to the last row if the new list
     * is shorter.
     */
    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        if (!isLooping()) {
            mScroll = Math.max(0, Math.min(mItems.size() - 1, mScroll));
        }
        updateDescription();
        invalidate();
    }

    /**
     * Moves to the row at once, without reporting it. A looping wheel wraps a position outside
     * the list (-1 is the last row); otherwise it is clamped to the list.
     */
    public void setCurrentPosition(int position) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mScroll = mItems.isEmpty() ? 0 : indexOf(position);
        updateDescription();
        invalidate();
    }

    /**
     * Looping only takes effect while the list has more texts than rows on screen.
     */
    public void setLoopEnable(boolean loopEnable) {
        mLoopEnable = loopEnable;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        mItemsVisibleCount = count;
        invalidate();
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mCenterPaint.setTextSize(px);
        mOuterPaint.setTextSize(px);
        invalidate();
    }

    public void setTexBold(boolean bold) {
        Typeface typeface = bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        mCenterPaint.setTypeface(typeface);
        mOuterPaint.setTypeface(typeface);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        mCenterPaint.setColor(color);
        invalidate();
    }

    /**
     * Null stops the reports.
     */
    public void setListener(LoopScrollListener listener) {
        mListener = listener;
    }

    private boolean isLooping() {
        return mLoopEnable && mItems.size() > mItemsVisibleCount * 2 + 1;
    }

    /**
     * Index in the list of the given row.
     */
    private int indexOf(int row) {
        int size = mItems.size();
        if (isLooping()) {
            return ((row % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, row));
    }

    private float getItemHeight() {
        return getHeight() / (mItemsVisibleCount * 2 + 1f);
    }

    private void updateDescription() {
        setContentDescription(mItems.isEmpty() ? null : mItems.get(indexOf(Math.round(mScroll))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty()) {
            return;
        }
        float itemHeight = getItemHeight();
        int center = Math.round(mScroll);
        float centerY = getHeight() / 2f - (mScroll - center) * itemHeight;
        // One extra row on each side fills the edges while the wheel moves.
        for (int i = -mItemsVisibleCount - 1; i <= mItemsVisibleCount + 1; i++) {
            int row = center + i;
            if (!isLooping() && (row < 0 || row >= mItems.size())) {
                continue;
            }
            Paint paint = i == 0 ? mCenterPaint : mOuterPaint;
            float baseline = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(mItems.get(indexOf(row)), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent, such as the list holding this wheel, from taking the
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up brings the following rows into the middle.
                mScroll += (mLastY - event.getY()) / getItemHeight();
                if (!isLooping()) {
                    mScroll = Math.max(0, Math.min(mItems.size() - 1, mScroll));
                }
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                float target = mScroll;
                if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    target -= velocity * FLING_SECONDS / getItemHeight();
                }
                settle(Math.round(target));
                break;
        }
        return true;
    }

    /**
     * Glides to the row, then reports its position in the list. A new touch or
     * setCurrentPosition stops the glide without a report.
     */
    private void settle(int row) {
        if (!isLooping()) {
            row = indexOf(row);
        }
        final int target = row;
        mAnimator = ValueAnimator.ofFloat(mScroll, target);
        mAnimator.setDuration((long) (200 + 40 * Math.min(10, Math.abs(target - mScroll))));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mScroll = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                int position = indexOf(target);
                mScroll = position;
                updateDescription();
                invalidate();
                if (mListener != null) {
                    mListener.onItemSelect(position);
                }
            }
        });
        mAnimator.start();
    }

    public interface LoopScrollListener {
        void onItemSelect(int position);
    }
}
