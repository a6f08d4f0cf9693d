/*
 * View callbacks for loading, empty, error and final result states, the result typed I.
 */
package com.landarix.base.interfaces;

public interface ViewContract<I> {
    void showLoading();
    void hideLoading();

    void showEmptyState();
    void showError(String message, boolean networkError);

    void handleResult(I result);
}
