/*
 * Keeps keyboard and D-pad focus inside any open drawer. Children whose layout gravity is
 * NO_GRAVITY are treated as content, and every other child as a drawer. While a drawer is visible,
 * focus requests and focusable searches go only to visible drawers and the content is left out;
 * with none visible, the normal DrawerLayout behavior applies.
 */
package com.landarix.daviky.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

/**
 * DrawerLayout
 * 抽屉打开状态优先展示在焦点系统中
 */
public class FocusAwareDrawerLayout extends DrawerLayout {

    public FocusAwareDrawerLayout(Context context) {
        super(context);
    }

    public FocusAwareDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusAwareDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        boolean foundDrawer = false;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.gravity != Gravity.NO_GRAVITY/*抽屉*/ && isDrawerVisible(child)) {
                foundDrawer = true;
                if (child.requestFocus(direction, previouslyFocusedRect)) {
                    return true;
                }
            }
        }
        if (foundDrawer) {
            return false;/*抽屉模式下，内容屏蔽*/
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        View content = null;
        boolean foundDrawer = false;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            // If several children have NO_GRAVITY, the last one is used as content.
            if (params.gravity == Gravity.NO_GRAVITY) {
                content = child;
            } else if (isDrawerVisible(child)) {
                foundDrawer = true;
                child.addFocusables(views, direction, focusableMode);
            }
        }

        if (!foundDrawer && content != null) {
            content.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public void openDrawer(View drawerView, boolean animate) {
        super.openDrawer(drawerView, animate);
        // Focus moves into the drawer right after opening, so navigation starts inside it.
        drawerView.requestFocus(FOCUS_FORWARD);
    }

}
