package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.dealer.Dealership;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Dealership}.
 */
public class DealersRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType. TYPE_LOADING is only ever given to the single
     * extra row that follows the last dealer.
     */
    private static final int TYPE_DEALER = 0;
    private static final int TYPE_LOADING = 1;

    private LayoutInflater mInflater;
    private List<Dealership> mData;
    private CustomClickListener listener;
    private Context context;

    /**
     * When true, getItemCount reports one row more than mData holds, and that last position gets
     * TYPE_LOADING. For example, 10 dealers with hasMore gives 11 rows, and position 10 is the
     * loading row.
     */
    boolean hasMore = false;

    public DealersRecyclerviewAdapter(Context context, List<Dealership> items, CustomClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mData = items;
        this.listener = listener;
        this.context = context;
    }

    /**
     *  Inflate the item layout and create the holder
     *
     * @param parent   the parent view group
     * @param viewType dealer or loading row
     * @return the created holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        switch (viewType) {
            case TYPE_DEALER:
                view = mInflater.inflate(R.layout.service_shop_listview_item, parent, false);
                vh = new DealerViewHolder(view);
                break;
            case TYPE_LOADING:
                view = LayoutInflater.from(context).inflate(R.layout.list_element_loading, parent, false);
                vh = new ViewHolderLoading(view);
                break;
            // An unknown view type falls back to a dealer row, so a holder is always returned.
            default:
                view = mInflater.inflate(R.layout.service_shop_listview_item, parent, false);
                vh = new DealerViewHolder(view);
        }
        return vh;
    }

    /**
     *  Set the data to bind to the views and bind  them (apply logic, click listeners, etc)
     *
     * @param holder   the holder to bind
     * @param position the adapter position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_DEALER:
                DealerViewHolder dealerHolder = (DealerViewHolder) holder;
                // Only positions below mData.size() are typed TYPE_DEALER, so this index is always
                // within the list.
                Dealership dealer = mData.get(position);
                dealerHolder.titleTV.setText(dealer.getDealerName());
                dealerHolder.descTV.setText(dealer.getDescription());
                dealerHolder.locationTV.setText(dealer.getCity());
                // The %d conversion needs an integral value from getActiveItems(). The result
                // reads as the label, a colon and the count, for example "label: 5".
                dealerHolder.countTV.setText(String.format("%s: %d", context.getString(R.string.active_articles), dealer.getActiveItems()));
                // Load the image with Glide, cross-fading in and showing a placeholder on error
                Glide.with(context)
                        .load(dealer.getMainImageUrl())
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .error(R.drawable.placeholder)
                        .into(dealerHolder.imageView);

                // set an OnClickListener to send the clicked item position to the listener
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time instead of captured at bind time, so
                        // it follows later inserts and moves. It is RecyclerView.NO_POSITION (-1)
                        // if the row was removed before the click was handled.
                        listener.onItemClick(holder.getBindingAdapterPosition());
                    }
                });

                break;
            default:
                // Do nothing
                break;
        }
    }

    /**
     * Return the total number of rows in the data set
     *
     * @return total number of rows
     */
    @Override
    public int getItemCount() {
        if (hasMore) {
            return mData.size() + 1;
        } else {
            return mData.size();
        }
    }

    // convenience method for getting an item
    Dealership getItem(int position) {
        return mData.get(position);
    }

    /**
     * hasMore is replaced before the refresh, so the loading row appears or disappears in the same
     * pass as the new items. mData is the list given to the constructor, so the caller's list
     * grows too.
     */
    public void addData(List<Dealership> data, boolean hasMore) {
        this.hasMore = hasMore;
        int oldSize = mData.size();
        mData.addAll(data);
        if (oldSize == 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Clear data.
     */
    public void clearList() {
        // This empties the caller's list in place. No notify call is made here, so the caller
        // triggers the refresh.
        mData.clear();
    }

    /**
     * Get the cached data.
     *
     * @return the data.
     */
    public List<Dealership> getData() {
        // Returns the live backing list, not a copy. Changes made through it are not seen by the
        // RecyclerView until a notify call.
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Add progress view.
        if (hasMore && position == mData.size()) {
            return TYPE_LOADING;
        }
        return TYPE_DEALER;
    }

    /**
     * Stores and recycles views as they are scrolled off screen
     */
    public class DealerViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView locationTV;
        TextView descTV;
        TextView countTV;
        AppCompatImageView imageView;

        DealerViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            locationTV = itemView.findViewById(R.id.locationTV);
            descTV = itemView.findViewById(R.id.descTV);
            countTV = itemView.findViewById(R.id.countTV);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
