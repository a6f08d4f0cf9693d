package com.landarix.base.view.gesture.view.interfaces;

import com.landarix.base.view.gesture.GestureController;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface GestureView {
  // Implemented by views that expose their GestureController.
  GestureController getController();
}
