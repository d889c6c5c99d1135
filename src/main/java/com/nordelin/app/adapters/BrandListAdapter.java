/*
 * Adapts a list of brands for an ArrayAdapter-based view. Each row is inflated from the layout
 * resource given to the constructor and shows the brand's name in its countryName text view.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordelin.app.R;
import com.nordelin.app.models.article.Brand;

import java.util.List;

public class BrandListAdapter extends ArrayAdapter<Brand> {

    private int resourceLayout;
    private Context mContext;
    private List<Brand> items;

    public BrandListAdapter(Context context, int resource, List<Brand> items) {
        super(context, resource, items);
        this.resourceLayout = resource;
        this.mContext = context;
        // Same list passed to the superclass, so getView reads the entries that ArrayAdapter
        // counts.
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(resourceLayout, null);

        TextView name = v.findViewById(R.id.countryName);
        name.setText(items.get(position).getBrandName());

        return v;

    }
}
