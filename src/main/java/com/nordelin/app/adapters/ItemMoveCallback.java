/*
 * Lets the user reorder rows of a RecyclerView by long-press drag along the vertical axis, with
 * swiping turned off. When a drag starts, moves and ends, the callback reports through
 * ItemTouchHelperContract: onRowSelected, onRowMoved for each step, then onRowClear. The contract
 * implementation owns the data and must reorder it and notify the adapter itself. Selection and
 * clearing are reported only for holders of type ArticleImageRecyclerViewAdapter.ViewHolder.
 */
package com.nordelin.app.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0; //Disable Swipe

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Passes both adapter positions to the contract to swap or move the data; returning true
        // tells ItemTouchHelper the move happened, so dragging goes on from the target's position.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // disable swipe
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Disable swipe
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press for Dragging enabled.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, the state is IDLE and viewHolder can be null; the instanceof check
        // below is also false for null, so no cast fails.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ArticleImageRecyclerViewAdapter.ViewHolder) {
                ArticleImageRecyclerViewAdapter.ViewHolder imageViewHolder = (ArticleImageRecyclerViewAdapter.ViewHolder) viewHolder;
                mAdapter.onRowSelected(imageViewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs after the drag is released and its settle animation ends, letting the contract
        // reset the row's look.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof ArticleImageRecyclerViewAdapter.ViewHolder) {
            ArticleImageRecyclerViewAdapter.ViewHolder imageViewHolder = (ArticleImageRecyclerViewAdapter.ViewHolder) viewHolder;
            mAdapter.onRowClear(imageViewHolder);
        }

    }

    /**
     * Implemented by the adapter that owns the rows; from and to are adapter positions, and each
     * move during one drag arrives as a separate call.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int from, int to);

        void onRowSelected(ArticleImageRecyclerViewAdapter.ViewHolder myViewHolder);

        void onRowClear(ArticleImageRecyclerViewAdapter.ViewHolder myViewHolder);

    }
}
