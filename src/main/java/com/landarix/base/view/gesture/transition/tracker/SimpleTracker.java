/*
 * Uses each integer position as its own identifier, so both mappings return the value unchanged
 * and view lookup goes to getViewAt, which subclasses supply.
 */
package com.landarix.base.view.gesture.transition.tracker;

import android.view.View;

public abstract class SimpleTracker implements FromTracker<Integer>, IntoTracker<Integer> {
  protected abstract View getViewAt(int position);

  @Override
  public Integer getIdByPosition(int position) {
    return position;
  }

  @Override
  public int getPositionById(Integer id) {
    return id;
  }

  @Override
  public View getViewById(Integer id) {
    return getViewAt(id);
  }
}
