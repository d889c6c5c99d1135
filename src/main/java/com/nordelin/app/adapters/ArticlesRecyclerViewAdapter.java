/*
 * Lists articles in a RecyclerView with paged loading: while hasMore is true, one extra row after
 * the last article shows a loading indicator. addData appends a page and tells the RecyclerView
 * exactly which rows changed. Binding fills each article row with its image, title,
 * sell-type-specific price and badges. Tapping a row reports the row view and its binding position
 * to the listener set through setClickListener, which must be set before any tap.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.AdsData;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ArticlesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Article> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_ARTICLE = 0, TYPE_LOADING = 1;
    /**
     * When true, getItemCount adds one row at the end for the loading indicator.
     */
    boolean hasMore = false;
    List<AdsData> adsDataList = new ArrayList<>();

    boolean showAds = false;

    // data is passed into the constructor
    public ArticlesRecyclerViewAdapter(Context context, List<Article> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ARTICLE) {
            View view = mInflater.inflate(R.layout.article_listview_item, parent, false);
            return new ArticleViewHolder(view);
        } else {
            // The loading row's width is set to the parent's current width at creation time.
            View view = LayoutInflater.from(context).inflate(R.layout.list_element_loading, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = parent.getWidth();
            view.setLayoutParams(layoutParams);

            return new ViewHolderLoading(view);
        }

    }


    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows are not bound; only article rows get data.
        if (holder.getItemViewType() == TYPE_ARTICLE) {

            final ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

            Article article = mData.get(position);

            Glide.with(viewHolder.itemView.getContext())
                    .load(article.getMainImageUrl())
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .error(R.drawable.placeholder)
                    .into(viewHolder.imageView);

            viewHolder.titleTV.setText(article.getTitle());

            // Each badge is set both ways because holders are recycled; without the else branch, a
            // badge from a previously bound article would stay visible.
            if (article.getPromoted()) {
                viewHolder.boostView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.boostView.setVisibility(View.GONE);
            }

            // SELL shows the price and currency, or a fixed text when the price is null; RENT
            // appends a per-day suffix; any other sell type is treated as leasing and shows the
            // monthly payment with a prefix.
            if (article.getSellType() == SellType.SELL) {
                if (article.getPrice() != null) {
                    viewHolder.priceTV.setText(Helper.formatPriceString(article.getPrice()) + " " + article.getCurrency());
                } else {
                    viewHolder.priceTV.setText("Po dogovoru");
                }
                viewHolder.priceTV.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_button_color));
            } else if (article.getSellType() == SellType.RENT) {
                viewHolder.priceTV.setText(Helper.formatPriceString(article.getPriceRent()) + " " + article.getCurrency() + "/dan");
                viewHolder.priceTV.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
            } else {
                viewHolder.priceTV.setText("od " + Helper.formatPriceString(article.getPriceLeasingMonthlyPayment()) + " " + article.getCurrency() + "/mj");
                viewHolder.priceTV.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
            }

            viewHolder.fuelTV.setText(article.getFuelType().getHumanName(context));
            // Kilometers are converted to a Double so the price formatter can format them.
            viewHolder.kilometersTV.setText(Helper.formatPriceString(Double.valueOf(article.getKilometers().doubleValue())) + " km");
            viewHolder.kilowatsTV.setText(Integer.toString(article.getKilowats()) + " kW");
            viewHolder.yearTV.setText(Integer.toString(article.getProductionYear()));

            if (article.getNew()) {
                viewHolder.newTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newTV.setVisibility(View.GONE);
            }

            // The completed flag is nullable, and null counts as not completed.
            if (article.getCompleted() != null && article.getCompleted() == true) {
                viewHolder.completedTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.completedTV.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so rows inserted or removed since binding
                    // are accounted for.
                    mClickListener.onItemClick(viewHolder.itemView, viewHolder.getBindingAdapterPosition());
                }
            });
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Example: 10 articles with hasMore true gives 11 rows, and row 10 is the loading row.
        int itemCount = mData.size();
        if (hasMore) {
            return itemCount + 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the loading row, and only while hasMore is true.
        if (hasMore && position == getItemCount() - 1) {
            return TYPE_LOADING;
        } else {
            return TYPE_ARTICLE;
        }
    }

    // convenience method for getting data at click position
    Object getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * hasMore is updated before notifying, so getItemCount already matches the new state when the
     * RecyclerView queries it. Example: with 10 articles plus a loading row at 10, adding 10 with
     * hasMore true inserts rows 10 to 19 and pushes the loading row to 20.
     */
    public void addData(List<Article> addedList, boolean hasMore) {
        this.hasMore = hasMore;
        int startPosition = mData.size();
        mData.addAll(addedList);
        if (startPosition == 0) {
            // For a first page there is nothing to preserve, so every row is rebound.
            notifyDataSetChanged();
        } else {
            if(hasMore){
                notifyItemRangeInserted(startPosition, addedList.size());
            }else{
                // The loading row at startPosition goes away; the new rows take its place.
                notifyItemRemoved(startPosition);
                notifyItemRangeInserted(startPosition, addedList.size());
            }

        }

    }

    public void clearList() {
        // Empties the shared list without notifying or resetting hasMore; the caller must refresh
        // the view afterwards.
        mData.clear();
    }

    public List<Article> getData() {
        return this.mData;
    }

}
