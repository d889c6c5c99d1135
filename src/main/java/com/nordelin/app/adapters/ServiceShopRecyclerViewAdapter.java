/*
 * Shows a paged list of ServiceShop entries in a RecyclerView, with an optional loading row after
 * the last entry. addData appends a page of results and records in hasMore whether another page
 * exists. While it does, getItemCount adds one slot and getItemViewType marks that last slot as
 * the loading view. Service rows show name, description, city and a Glide-loaded main image, and
 * report taps by adapter position to the listener. The list passed in is held and changed in place
 * by addData and clearList.
 */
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
import com.nordelin.app.models.service.ServiceShop;

import java.util.List;

public class ServiceShopRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids for regular service rows and for the trailing loading row.
     */
    private static final int TYPE_SERVICE = 0;
    private static final int TYPE_LOADING = 1;
    /**
     * True when another page is expected; while true, it adds the loading row to the count.
     */
    boolean hasMore = false;

    private List<ServiceShop> mData;
    private LayoutInflater mInflater;
    private CustomClickListener listener;
    private Context context;


    public ServiceShopRecyclerViewAdapter(Context context, List<ServiceShop> data, CustomClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SERVICE:
                View defaultView = mInflater.inflate(R.layout.service_shop_listview_item, parent, false);
                return new ServiceViewHolder(defaultView);
            case TYPE_LOADING:
                View loadingView = LayoutInflater.from(context).inflate(R.layout.list_element_loading, parent, false);
                return new ViewHolderLoading(loadingView);
            // Unknown view types fall back to a service row, though getItemViewType returns only
            // the two known ones.
            default:
                View v = mInflater.inflate(R.layout.service_shop_listview_item, parent, false);
                return new ServiceViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only service rows bind data; the loading row is a static layout and needs nothing.
        if(holder.getItemViewType() == TYPE_SERVICE){
            ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
            ServiceShop service = mData.get(position);
            viewHolder.titleTV.setText(service.getServiceName());
            viewHolder.descTV.setText(service.getDescription());
            viewHolder.locationTV.setText(service.getCity());

            // Glide shows the placeholder drawable when the load fails, and loading into the same
            // ImageView replaces its pending request, so a recycled row does not end up with a
            // previous shop's image.
            Glide.with(context)
                    .load(service.getMainImageUrl())
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .error(R.drawable.placeholder)
                    .into(viewHolder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it stays correct as pages are appended;
                    // a removed row gives NO_POSITION (-1).
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

    ServiceShop getItem(int position) {
        return mData.get(position);
    }

    public void addData(List<ServiceShop> newData, boolean next) {
        // hasMore is set before the refresh so the new count includes the loading row only when
        // next is true.
        hasMore = next;
        int lastLoadedPosition = mData.size();
        // Appends in place, so the list given to the constructor must be modifiable; the same list
        // is what getData returns.
        mData.addAll(newData);

        if (lastLoadedPosition == 0)
            notifyDataSetChanged();
        else
            notifyDataSetChanged();
    }

    public List<ServiceShop> getData() {
        return mData;
    }

    public void clearList() {
        // Clears the shared list without notifying, so callers refresh the adapter afterwards, for
        // example through the notify in addData.
        mData.clear();
    }

    @Override
    public int getItemCount() {
        // For example, 10 shops with hasMore true give 11 items, with position 10 being the
        // loading row; with hasMore false the count is 10.
        return hasMore ? mData.size() + 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row can only be the slot just past the last shop, and it exists only while
        // hasMore is true.
        if (hasMore && position == mData.size())
            return TYPE_LOADING;
        return TYPE_SERVICE;
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView locationTV;
        TextView descTV;
        AppCompatImageView imageView;

        ServiceViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            locationTV = itemView.findViewById(R.id.locationTV);
            descTV = itemView.findViewById(R.id.descTV);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
