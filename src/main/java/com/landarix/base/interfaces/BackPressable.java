/*
 * Lets a component say whether it consumed a back press by returning true.
 */
package com.landarix.base.interfaces;

public interface BackPressable {
    boolean onBackPressed();
}
