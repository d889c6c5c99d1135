/*
 * Shows brand names in a RecyclerView and reports the adapter position of a tapped row to the
 * listener given to the constructor. setData swaps in a new list and rebinds all rows.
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
import com.nordelin.app.models.article.Brand;

import java.util.List;

public class BrandRecyclerViewAdapter extends RecyclerView.Adapter<BrandRecyclerViewAdapter.BrandViewHolder> {

    private Context context;
    private List<Brand> mData;
    private CustomClickListener listener;

    public BrandRecyclerViewAdapter(Context context, List<Brand> mData, CustomClickListener listener) {
        this.context = context;
        this.mData = mData;
        this.listener = listener;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.brand_item_recyclerview_item, parent, false);
        return new BrandViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final BrandViewHolder holder, int position) {

        holder.brandNameTV.setText(mData.get(position).getBrandName());

        // The indicator is hidden on every bind, so no row of this adapter shows it.
        holder.indicatorImage.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind, so it stays
                // correct after setData or other changes.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    public void setData(List<Brand> data) {
        this.mData = data;
        // A full refresh is needed because the new list may differ from the old one in size and
        // order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {

        TextView brandNameTV;
        AppCompatImageView indicatorImage;

        BrandViewHolder(View itemView) {
            super(itemView);
            brandNameTV = itemView.findViewById(R.id.brandNameTV);
            indicatorImage = itemView.findViewById(R.id.indicatorImage);
        }
    }
}
