/*
 * Adds to ViewContract a list footer loading flag and delivery of the next page, typed N.
 */
package com.landarix.base.interfaces;

public interface ListViewContract<I, N> extends ViewContract<I> {
    void showListFooter(boolean loading);
    void handleNextItems(N nextList);
}
