/*
 * Holds the views of one article row, found by id once when the holder is created.
 * ArticlesRecyclerViewAdapter then fills them on every bind without searching the layout again.
 */
package com.nordelin.app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    TextView titleTV;
    TextView priceTV;
    AppCompatImageView imageView;
    TextView kilowatsTV;
    TextView yearTV;
    TextView fuelTV;
    TextView newTV;
    TextView kilometersTV;
    TextView completedTV;
    /**
     * Card shown only for promoted articles; the adapter sets its visibility explicitly on each
     * bind.
     */
    CardView boostView;

    ArticleViewHolder(View itemView) {
        super(itemView);
        titleTV = itemView.findViewById(R.id.titleTV);
        priceTV = itemView.findViewById(R.id.priceTV);
        imageView = itemView.findViewById(R.id.image);
        kilowatsTV = itemView.findViewById(R.id.kilowatsTV);
        yearTV = itemView.findViewById(R.id.yearTV);
        fuelTV = itemView.findViewById(R.id.fuelTV);
        newTV = itemView.findViewById(R.id.newTV);
        kilometersTV = itemView.findViewById(R.id.kilometersTV);
        completedTV = itemView.findViewById(R.id.completedTV);
        boostView = itemView.findViewById(R.id.boostView);
    }
}
