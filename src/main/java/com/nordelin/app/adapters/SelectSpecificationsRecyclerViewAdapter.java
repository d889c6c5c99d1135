/*
 * Renders SpecificationItem values as a checklist in a RecyclerView. Each row shows the value
 * text, a checked or unchecked checkbox icon taken from getSelected, and an alternating
 * background. Taps report the adapter position to the listener. The icon changes only when the row
 * is bound again, for example after setData or a notify call.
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
import com.nordelin.app.models.article.SpecificationItem;

import java.util.List;

public class SelectSpecificationsRecyclerViewAdapter extends RecyclerView.Adapter<SelectSpecificationsRecyclerViewAdapter.ViewHolder> {

    private List<SpecificationItem> mData;
    private CustomClickListener listener;
    private Context context;
    private LayoutInflater mInflater;


    public SelectSpecificationsRecyclerViewAdapter(Context context, List<SpecificationItem> data, CustomClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.select_specification_listview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SpecificationItem item = mData.get(position);
        holder.valueTV.setText(item.getValue());

        // Zebra striping by position parity: rows 0, 2 and 4 get the light gray transparent color,
        // and rows 1, 3 and 5 get white. Both branches run because recycled rows carry their old
        // background.
        if(holder.getAdapterPosition() % 2 == 0){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_transparent));
        }else{
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // The drawable is chosen on every bind, so a recycled row never keeps a previous item's
        // checkbox state.
        if(item.getSelected()){
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_checked));
        }else{
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_unchecked));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position at click time, not the bound one, so it stays right after
                // items move; it is NO_POSITION (-1) for a removed row.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setData(List<SpecificationItem> data){
        mData = data;
        // The new list is taken by reference and every row is rebound.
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
