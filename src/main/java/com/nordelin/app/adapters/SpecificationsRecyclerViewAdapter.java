/*
 * Shows a list of key/value specification rows in a RecyclerView. The constructor filters the
 * incoming list once; onCreateViewHolder then inflates each row and onBindViewHolder fills it. A
 * boolean row shows a checked or unchecked icon, and any other row shows its text value. Rows
 * alternate background colours by position, and setData replaces the whole list and redraws.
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
import com.nordelin.app.models.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SpecificationsRecyclerViewAdapter extends RecyclerView.Adapter<SpecificationsRecyclerViewAdapter.ViewHolder> {

    private List<KeyValue> mData;
    private LayoutInflater mInflater;
    private Context context;

    // data is passed into the constructor
    public SpecificationsRecyclerViewAdapter(Context context,List<KeyValue> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // Keeps every non-boolean row and only those boolean rows whose indicator is true. For
        // example, rows (text), (bool, true) and (bool, false) leave the first two, so boolean
        // rows that are false never appear through this path.
        List<KeyValue> trueFalseFilteredList = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            if(data.get(i).getTrueFalse() && data.get(i).getIndicatorValue()) {
                trueFalseFilteredList.add(data.get(i));
            }else if(!data.get(i).getTrueFalse()) {
                trueFalseFilteredList.add(data.get(i));
            }
        }
        this.mData = trueFalseFilteredList;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.specification_listview_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyValue keyValue = mData.get(position);
        holder.keyTV.setText(keyValue.getKey());

        // Even positions get the gray background and odd ones white, so position 0 is gray and 1
        // is white. Both branches set a colour because a recycled view keeps the last one applied
        // to it.
        if((position%2) == 0){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_transparent));
        }else{
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // Boolean rows hide the text value and show the icon; other rows the reverse.
        if(keyValue.getTrueFalse()){
            holder.valueTV.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            // A false indicator reaches here only for lists given to setData, since the
            // constructor drops boolean rows that are false.
            if(keyValue.getIndicatorValue()){
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked));
            }else{
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unchecked));
            }

        }else{
            holder.valueTV.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.valueTV.setText(keyValue.getValue());
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView keyTV,valueTV;
        AppCompatImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            keyTV = itemView.findViewById(R.id.keyTV);
            valueTV = itemView.findViewById(R.id.valueTV);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Replaces the list as given, without the constructor's filter, and redraws every row.
     */
    public void setData(List<KeyValue> data) {
        this.mData = data;
        notifyDataSetChanged();
    }
}
