/*
 * Draws a partly transparent white grid over its whole area, using anti-aliased strokes 1dp wide.
 * Six evenly spaced vertical lines and two horizontal ones split the view into seven columns and
 * three rows.
 */
package com.zhihu.matisse.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.landarix.base.util.ScreenUtil;

/**
 * 自定义View: 显示网格线
 *
 */
public class GridLineView extends View {
    /* 画笔 */
    private Paint mPaint = new Paint();

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setStrokeWidth(ScreenUtil.dp2px(1f));//设置画笔宽度
        mPaint.setColor(Color.WHITE);//设置画笔颜色
        mPaint.setAlpha(102);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int wTimes = 6;//竖线条数
        // Dividing by the count plus one keeps lines off the edges; e.g. a 700px width gives a
        // 100px step and lines at 100 through 600.
        float wAdd = getWidth() / (wTimes + 1f);//间隔的像素
        float wStart = 0;
        for (int i = wTimes; i > 0; i--) {
            wStart += wAdd;
            canvas.drawLine(wStart, 0, wStart, getHeight(), mPaint); //画线
        }

        int hTimes = 2;//横线条数
        // For example, a 900px height gives a 300px step, with lines at 300 and 600.
        float hAdd = getHeight() / (hTimes + 1f);
        float hStart = 0;
        for (int i = hTimes; i > 0; i--) {
            hStart += hAdd;
            canvas.drawLine(0, hStart, getWidth(), hStart, mPaint); //画线
        }
    }
}
