/*
 * Exposes the GestureController from the gestures library that drives a view.
 */
package com.landarix.base.view.gesture.view.interfaces;

import com.alexvasilkov.gestures.GestureController;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface GestureView {
  GestureController getController();
}
