/*
 * Binds a list of BrandModel entries to a RecyclerView, one brand_item_recyclerview_item row each
 * showing the brand's getNaziv text, and reports taps to a CustomClickListener by adapter
 * position. The list is held by reference, and setData swaps it and redraws every row.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.article.BrandModel;

import java.util.List;

public class ModelRecyclerViewAdapter extends RecyclerView.Adapter<ModelRecyclerViewAdapter.ModelViewHolder> {

    private List<BrandModel> mData;
    private CustomClickListener listener;
    private Context context;

    public ModelRecyclerViewAdapter(Context context, List<BrandModel> data, CustomClickListener listener) {
        this.context = context;
        this.mData = data;
        this.listener = listener;
    }

    @Override
    public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.brand_item_recyclerview_item, parent, false);
        return new ModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ModelViewHolder holder, final int position) {
        holder.brandNameTV.setText(mData.get(position).getNaziv());
        // The row layout has an indicator image that brand rows always hide; setting it on each
        // bind keeps recycled rows consistent.
        holder.indicatorImage.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it follows later inserts or moves; RecyclerView gives NO_POSITION (-1) if the
                // row has been removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public void setData(List<BrandModel> data) {
        this.mData = data;
        // A full refresh, because the new list may differ in both size and content; every visible
        // row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ModelViewHolder extends RecyclerView.ViewHolder {
        TextView brandNameTV;
        AppCompatImageView indicatorImage;

        ModelViewHolder(View itemView) {
            super(itemView);
            brandNameTV = itemView.findViewById(R.id.brandNameTV);
            indicatorImage = itemView.findViewById(R.id.indicatorImage);
        }
    }
}
