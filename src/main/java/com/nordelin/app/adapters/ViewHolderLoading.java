/*
 * Holds the view of a loading row for a RecyclerView, with no fields or binding of its own.
 */
package com.nordelin.app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ViewHolderLoading extends RecyclerView.ViewHolder {
    public ViewHolderLoading(View itemView) {
        super(itemView);
    }
}
