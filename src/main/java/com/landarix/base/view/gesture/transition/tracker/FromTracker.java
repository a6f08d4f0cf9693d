/*
 * Declares a tracker type that adds nothing to the inherited view and position lookups.
 */
package com.landarix.base.view.gesture.transition.tracker;

@SuppressWarnings("unused")
public interface FromTracker<ID> extends AbstractTracker<ID> {
}
