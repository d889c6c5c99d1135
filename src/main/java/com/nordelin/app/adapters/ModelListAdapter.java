/*
 * Shows each BrandModel as one text row, putting the item's getNaziv value into the row's
 * countryName text view; the list, layout resource and context come from the constructor, and the
 * list is kept by reference.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordelin.app.R;
import com.nordelin.app.models.article.BrandModel;

import java.util.List;

public class ModelListAdapter extends ArrayAdapter<BrandModel> {
    private Context mContext;
    private int resourceLayout;
    private List<BrandModel> items;

    public ModelListAdapter(Context context, int resource, List<BrandModel> items) {
        super(context, resource, items);
        resourceLayout = resource;
        mContext = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated from the constructor's layout resource on every call, with no
        // parent attached, so that layout must contain a countryName TextView.
        View view = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        //Handle TextView and display string from your list
        TextView tvName = view.findViewById(R.id.countryName);
        tvName.setText(items.get(position).getNaziv());

        return view;
    }
}
