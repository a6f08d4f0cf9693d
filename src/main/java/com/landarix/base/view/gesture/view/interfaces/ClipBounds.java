/*
 * Declares a callback that receives a rectangle of bounds to clip to.
 */
package com.landarix.base.view.gesture.view.interfaces;

import android.graphics.RectF;

@SuppressWarnings("unused")
public interface ClipBounds {
  void clipBounds(RectF bounds);
}
