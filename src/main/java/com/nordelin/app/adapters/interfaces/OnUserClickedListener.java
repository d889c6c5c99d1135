/*
 * Callback that passes the identifier of a clicked user as a boxed Long.
 */
package com.nordelin.app.adapters.interfaces;

public interface OnUserClickedListener {
    void onUserClicked(Long userId);
}
