/*
 * Lists the cities of a Country in a RecyclerView, reusing the country row layout. Each row shows
 * the city name, hides the flag image, and shows the indicator only for cities whose getSelected
 * is true. Taps go to the listener as the current adapter position. The indicator reflects the
 * list only as of the last bind, so selection changes appear after setData or a notify call.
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

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.CityViewHolder> {

    private List<Country.City> mData;
    private LayoutInflater mInflater;
    private CustomClickListener listener;
    private Context context;

    public SelectCityAdapter(Context context, List<Country.City> data, CustomClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.country_recyclerview_item, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CityViewHolder holder, final int position) {
        holder.titleTV.setText(mData.get(position).getName());
        // City rows have no image of their own, so the shared layout's country image slot is
        // hidden on every bind.
        holder.countryImage.setVisibility(View.GONE);

        // Both branches set visibility because holders are reused; setting only one would leave a
        // stale indicator on a recycled row.
        if (mData.get(position).getSelected()) {
            holder.indicatorImage.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time so the position stays correct after the list shifts; it can
                // be NO_POSITION (-1) if the row was removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public void setData(List<Country.City> data) {
        this.mData = data;
        // Replaces the list reference without copying it and rebinds every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        AppCompatImageView countryImage;
        AppCompatImageView indicatorImage;

        CityViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.selectedCountryTV);
            countryImage = itemView.findViewById(R.id.countryImage);
            indicatorImage = itemView.findViewById(R.id.indicatorImage);
        }
    }
}
