/*
 * Shows ServiceShopItem names as a checklist, using the same row layout as the specification list:
 * name text, a checkbox icon from getSelected, and alternating backgrounds. Taps report the row's
 * current adapter position to the listener. setData swaps the list and rebinds all rows.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.service.ServiceShopItem;

import java.util.List;

public class ServiceItemRecyclerViewAdapter extends RecyclerView.Adapter<ServiceItemRecyclerViewAdapter.ViewHolder> {

    private List<ServiceShopItem> mData;
    private CustomClickListener listener;
    private Context context;
    private LayoutInflater mInflater;


    public ServiceItemRecyclerViewAdapter(Context context, List<ServiceShopItem> data, CustomClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares select_specification_listview_item, so that layout must provide the valueTV text
        // view and an image view with id image.
        View view = mInflater.inflate(R.layout.select_specification_listview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ServiceShopItem item = mData.get(position);
        holder.valueTV.setText(item.getName());

        // Even positions get the light gray background and odd ones white; for example, the third
        // row, at position 2, is gray. Each bind sets one of the two so recycled rows lose their
        // old color.
        if(holder.getAdapterPosition() % 2 == 0){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_transparent));
        }else{
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // The icon is set on every bind, which is the only place the checkbox is updated, so a
        // change to getSelected shows once the row is rebound.
        if(item.getSelected()){
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked));
        }else{
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_unchecked));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens so that moves since binding are
                // reflected; a removed row gives NO_POSITION (-1).
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(List<ServiceShopItem> data){
        mData = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView valueTV;
        AppCompatImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            valueTV = itemView.findViewById(R.id.valueTV);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
