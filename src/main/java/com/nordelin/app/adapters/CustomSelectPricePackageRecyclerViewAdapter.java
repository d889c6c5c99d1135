/*
 * Lists price packages in a RecyclerView and highlights the ones their model marks as selected.
 * onBindViewHolder formats the title, the price with its currency and the duration, and reports
 * taps to the listener by adapter position. The adapter never changes the selected flag itself, so
 * the highlight moves only when rows are rebound after the caller updates the models.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.response.PricePackage;

import java.util.List;

public class CustomSelectPricePackageRecyclerViewAdapter extends RecyclerView.Adapter<CustomSelectPricePackageRecyclerViewAdapter.ViewHolder> {
    
    private LayoutInflater mInflater;
    private List<PricePackage> mData;
    private CustomClickListener listener;
    private Context context;

    public CustomSelectPricePackageRecyclerViewAdapter(Context context, List<PricePackage> data, CustomClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.price_package_listview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        PricePackage p = mData.get(position);
        holder.titleTV.setText(p.getTitle());
        // Example: price 9.5 with currency "EUR" shows "9.5 EUR". Double.toString keeps the
        // decimal point, so a price of 10 shows "10.0 EUR".
        holder.priceTV.setText(Double.toString(p.getPrice()) + " " + p.getCurrency());
        // Example: a duration of 30 shows "30 dana". The suffix is fixed in code and does not come
        // from a string resource.
        holder.durationTV.setText(Integer.toString(p.getDuration()) + " dana");
        // White is set explicitly for unselected rows so that recycled holders drop an earlier
        // highlight.
        if(p.getSelected()){
            holder.backView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_highligted));
        } else {
            holder.backView.setBackgroundColor(Color.WHITE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    PricePackage getItem(int id) {
        return mData.get(id);
    }

    /**
     * Swaps the list and redraws every row, which is one way for a changed selection to reach the
     * highlight.
     */
    public void setData(List<PricePackage> data){
        this.mData = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView priceTV;
        TextView durationTV;
        LinearLayout backView;

        ViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            priceTV = itemView.findViewById(R.id.priceTV);
            durationTV = itemView.findViewById(R.id.durationTV);
            backView = itemView.findViewById(R.id.backView);
        }
    }

}
