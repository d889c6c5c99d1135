/*
 * Backs a Spinner with a list of strings and uses the custom_spinner_item layout for both the
 * closed view and the dropdown rows. setData swaps the list and redraws.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.nordelin.app.R;

import java.util.List;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Context context;
    private List<String> list;

    public CustomSpinnerAdapter(Context context, List<String> data) {
        this.context = context;
        list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so an id names whatever string is at that index
        // after setData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is ignored. The
        // parent passed to inflate is null, so the root's layout parameters from the XML are not
        // applied.
        View row = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null);
        ((TextView) row.findViewById(R.id.item)).setText(list.get(i));
        return row;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View row = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null);
        ((TextView) row.findViewById(R.id.item)).setText(list.get(i));
        return row;
    }

    public void setData(List<String> data){
        this.list = data;
        notifyDataSetChanged();
    }
}
