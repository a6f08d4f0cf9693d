/*
 * Looks up a tracked item's view and list position from its identifier.
 */
package com.landarix.base.view.gesture.transition.tracker;

import android.view.View;

interface AbstractTracker<ID> {
  @SuppressWarnings("unused")
  int NO_POSITION = -1;

  View getViewById(ID id);

  int getPositionById(ID id);
}
