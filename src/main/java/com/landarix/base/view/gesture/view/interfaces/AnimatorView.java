/*
 * Exposes a view's ViewPositionAnimator from the gestures library to callers.
 */
package com.landarix.base.view.gesture.view.interfaces;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;

public interface AnimatorView {
  ViewPositionAnimator getPositionAnimator();
}
