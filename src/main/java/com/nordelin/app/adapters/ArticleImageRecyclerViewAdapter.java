/*
 * Shows an article's images as an editable list in which rows can be dragged to new positions,
 * deleted or rotated. It implements ItemMoveCallback's touch-helper contract. A row whose
 * ArticleImage has no bitmap yet fetches its URL as a bitmap and stores it on that item, then
 * loads the image into the view. A row whose item already has a bitmap shows that bitmap directly.
 * Moves reorder the list held by reference in place. Delete and rotate taps pass the row's current
 * adapter position to the two listeners given at construction. The row at position 0 gets its own
 * background color, and any move into or out of that slot clears the uploaded flag of the new
 * first item.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.article.ArticleImage;

import java.util.Collections;
import java.util.List;

public class ArticleImageRecyclerViewAdapter extends RecyclerView.Adapter<ArticleImageRecyclerViewAdapter.ViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {


    /**
     * The caller's list, held by reference: onRowMoved reorders it in place and getData returns
     * this same object, so the caller sees every move.
     */
    private List<ArticleImage> mData;
    private LayoutInflater mInflater;
    /**
     * Row taps reach this listener only when it is non-null.
     */
    private ItemClickListener mClickListener;
    /**
     * Receives the adapter position of the row whose delete icon was tapped; the rotate listener
     * below gets the same for the rotate icon.
     */
    private CustomClickListener onDeleteItemListener;
    private CustomClickListener onRotateItemListener;

    // data is passed into the constructor
    public ArticleImageRecyclerViewAdapter(Context context, List<ArticleImage> data, CustomClickListener onDeleteImageListener, CustomClickListener onRotateImageListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.onDeleteItemListener = onDeleteImageListener;
        this.onRotateItemListener = onRotateImageListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.article_image_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final ArticleImage articleImage = mData.get(position);

        // Both branches are needed because holders are recycled: without the reset to white, a
        // reused holder would keep the first-row color.
        if (holder.getAdapterPosition() == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#40097AD6"));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // No cached bitmap: load the URL as a Bitmap so it can be kept on the item, then display
        // it; later binds take the else branch.
        if (articleImage.getBitmap() == null) {

            // The loaded bitmap is stored on this row's item, wherever the list has moved it since.
            Glide.with(holder.image.getContext())
                    .asBitmap().load(articleImage.getImageUrl()).error(R.drawable.placeholder)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            articleImage.setBitmap(resource);
                            // After caching, the same URL is loaded again into the view, this time
                            // as a normal drawable request, unless the row shows another item by now.
                            int shownPosition = holder.getAdapterPosition();
                            if (shownPosition == RecyclerView.NO_POSITION || mData.get(shownPosition) != articleImage) {
                                return;
                            }
                            Glide.with(holder.image.getContext())
                                    .load(articleImage.getImageUrl()).error(R.drawable.placeholder)
                                    .into(holder.image);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                    });

        } else {
            // The bitmap already on the item is loaded directly, so the URL is not fetched again.
            Glide.with(holder.image.getContext())
                    .load(articleImage.getBitmap()).error(R.drawable.placeholder)
                    .into(holder.image);
        }


        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind, so it reflects
                // any moves made since; it is NO_POSITION (-1) while the row is being removed.
                onDeleteItemListener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.imageRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRotateItemListener.onItemClick(holder.getAdapterPosition());
            }
        });


    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Adjacent swaps carry the item step by step and shift the rows between. Example: from 1 to 3
     * swaps (1,2) then (2,3), so the item from 1 lands at 3 and the items from 2 and 3 move to 1
     * and 2.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }

        //reset uploaded, there can be no uploaded image on first position
        if (fromPosition == 0 || toPosition == 0) {
            mData.get(0).setUploaded(false);
        }

        // Only the single move is reported, so backgrounds such as the first-row color are not
        // redrawn until onRowClear rebinds every row.
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onRowSelected(final ViewHolder myViewHolder) {
        // Marks the row being dragged; onRowClear undoes this when the drag ends.
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);

        // The full rebind after a drag restores the first-row color, which the white set above
        // overrides, and rebinds click handlers in the new order.
        notifyDataSetChanged();

    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView image;
        AppCompatImageView deleteImage;
        AppCompatImageView moveImage;
        AppCompatImageView imageRotate;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            deleteImage = itemView.findViewById(R.id.imageDelete);
            moveImage = itemView.findViewById(R.id.imageMove);
            imageRotate = itemView.findViewById(R.id.imageRotate);
            // A tap anywhere on the row goes to this holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public void setData(List<ArticleImage> data) {
        // Replaces the reference without notifying the RecyclerView, so the caller must trigger a
        // refresh after calling this.
        this.mData = data;
    }

    public List<ArticleImage> getData() {
        return this.mData;
    }

}
