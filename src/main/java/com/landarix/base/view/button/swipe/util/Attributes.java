/*
 * Holds the Mode enum, whose two values are Single and Multiple.
 */
package com.landarix.base.view.button.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple;
    }
}
