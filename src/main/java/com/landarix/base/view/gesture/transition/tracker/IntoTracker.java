/*
 * Extends the view and position lookups with the reverse mapping, from a position back to an
 * identifier.
 */
package com.landarix.base.view.gesture.transition.tracker;

@SuppressWarnings("unused")
public interface IntoTracker<ID> extends AbstractTracker<ID> {
  ID getIdByPosition(int position);
}
