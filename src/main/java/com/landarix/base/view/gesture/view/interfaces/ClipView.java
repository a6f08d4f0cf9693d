/*
 * Declares a callback that takes clip bounds together with a float progress value.
 */
package com.landarix.base.view.gesture.view.interfaces;

import android.graphics.RectF;

@SuppressWarnings("unused")
public interface ClipView {
  void clipView(RectF clipBounds, float progress);
}
