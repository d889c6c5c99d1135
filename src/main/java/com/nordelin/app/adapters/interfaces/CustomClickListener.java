/*
 * Callback that reports a clicked item by its position alone.
 */
package com.nordelin.app.adapters.interfaces;

public interface CustomClickListener {
     void onItemClick(int position);
}
