/*
 * Callback that reports a clicked item with both its view and position.
 */
package com.nordelin.app.adapters.interfaces;

import android.view.View;

public interface ItemClickListener {
     void onItemClick(View view,int position);
}
