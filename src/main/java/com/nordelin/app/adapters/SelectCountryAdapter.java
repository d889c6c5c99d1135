/*
 * Shows a list of Country entries in a RecyclerView, each row with the country's name, the image
 * from the resource id returned by getImage, and a selection indicator driven by getSelected. Taps
 * report the current adapter position to the listener. There is no setData here: the list is kept
 * by reference, so the caller edits it and notifies the adapter itself.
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
import com.nordelin.app.models.response.Country;

import java.util.List;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.CountryViewHolder> {

    private List<Country> mData;
    private LayoutInflater mInflater;
    private CustomClickListener listener;
    private Context context;

    public SelectCountryAdapter(Context context, List<Country> data, CustomClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.country_recyclerview_item, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, final int position) {
        holder.titleTV.setText(mData.get(position).getName());
        // getImage is used as a drawable resource id, so it has to name a drawable resource.
        holder.countryImage.setImageResource(mData.get(position).getImage());

        // Visibility is set in both branches because rows are recycled and would otherwise keep a
        // previous country's indicator.
        if(mData.get(position).getSelected()){
            holder.indicatorImage.setVisibility(View.VISIBLE);
        }else{
            holder.indicatorImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at tap time so it matches the current list; a removed row
                // yields NO_POSITION (-1).
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so changing that list without a notify
        // call leaves RecyclerView out of step with it.
        return mData.size();
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        AppCompatImageView countryImage;
        AppCompatImageView indicatorImage;

        CountryViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.selectedCountryTV);
            countryImage = itemView.findViewById(R.id.countryImage);
            indicatorImage = itemView.findViewById(R.id.indicatorImage);
        }
    }
}
