/*
 * Shows a vertical list of articles topped by an ad carousel at position 0 and, while more pages
 * can load, followed by a loading row. Every adapter position is therefore one ahead of its
 * article index: onBindViewHolder reads mData at position minus one, and the click handler passes
 * the bound position minus one back to the listener. addData appends a page and sends the smallest
 * matching change notifications, while setData and setAds force a full refresh. The ad header
 * collapses to zero height unless ads are present and showAds is set, so the offset stays the same
 * whether or not ads are visible.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.AdsData;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.util.Helper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomArticlesWithAdsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when rows are created and bound.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_ADS = 2;

    /**
     * When true, one loading row follows the last article; set by addData and setData.
     */
    boolean hasMore = false;
    /**
     * Read only when the ad header is bound, and setShowAds sends no notification, so a change
     * appears at the next bind of that row.
     */
    boolean showAds = false;
    /**
     * Held by reference from setAds and shuffled in place on every header bind.
     */
    List<AdsData> adsDataList=new ArrayList<>();
    /**
     * Holds the caller's list itself rather than a copy, so addData, setData and clearList change
     * the caller's list as well.
     */
    private List<Article> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public CustomArticlesWithAdsRecyclerViewAdapter(Context context, List<Article> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than article or ads falls through to the loading row.
        View view;
        if (viewType == TYPE_ARTICLE) {
            view = mInflater.inflate(R.layout.article_listview_item, parent, false);
            return new ArticleViewHolder(view);
        }else if(viewType==TYPE_ADS) {
            view = mInflater.inflate(R.layout.ads_header_view, parent, false);
            // Forces the row's width to the parent's current width; the header's params are
            // replaced again when it is bound.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = parent.getWidth();
            view.setLayoutParams(lp);

            return new ViewHolderAD(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_element_loading, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = parent.getWidth();
            view.setLayoutParams(lp);
            return new ViewHolderLoading(view);
        }
    }

    // binds the data to the views in each row; position 0 is the ads header
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {

            case TYPE_ARTICLE:
                final ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

                // Minus one skips the ad header, so adapter position 1 reads mData index 0.
                Article model = mData.get(position - 1);
                Glide.with(viewHolder.itemView.getContext())
                        .load(model.getMainImageUrl())
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .error(R.drawable.placeholder)
                        .into(viewHolder.imageView);

                viewHolder.titleTV.setText(model.getTitle());
                if (model.getPromoted()) {
                    viewHolder.boostView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.boostView.setVisibility(View.GONE);
                }

                // The price label depends on the sell type. A sale with no price shows a fixed
                // text, and rent adds a suffix. Any other type shows the monthly leasing payment
                // with a prefix and suffix. Sales use the primary button color, the other two
                // orange.
                if (model.getSellType() == SellType.SELL) {
                    if (model.getPrice() != null)
                        viewHolder.priceTV.setText(Helper.formatPriceString(model.getPrice()) + " " + model.getCurrency());
                    else
                        viewHolder.priceTV.setText("Po dogovoru");
                    viewHolder.priceTV.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_button_color));
                } else if (model.getSellType() == SellType.RENT) {
                    viewHolder.priceTV.setText(Helper.formatPriceString(model.getPriceRent()) + " " + model.getCurrency()+"/dan");
                    viewHolder.priceTV.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                } else {
                    viewHolder.priceTV.setText("od " + Helper.formatPriceString(model.getPriceLeasingMonthlyPayment()) + " " + model.getCurrency()+"/mj");
                    viewHolder.priceTV.setBackgroundColor(ContextCompat.getColor(context, R.color.orange));

                }


                viewHolder.fuelTV.setText(model.getFuelType().getHumanName(context));
                // Kilometers go through the price formatter as a double, while the kW and year
                // values are printed as plain integers.
                viewHolder.kilometersTV.setText(Helper.formatPriceString(model.getKilometers().doubleValue()) + " km");
                viewHolder.kilowatsTV.setText(Integer.toString(model.getKilowats()) + " kW");
                viewHolder.yearTV.setText(Integer.toString(model.getProductionYear()));

                if (model.getNew())
                    viewHolder.newTV.setVisibility(View.VISIBLE);
                else
                    viewHolder.newTV.setVisibility(View.GONE);

                // Completed is a nullable Boolean here, so null counts as not completed.
                if (model.getCompleted() != null && model.getCompleted())
                    viewHolder.completedTV.setVisibility(View.VISIBLE);
                else
                    viewHolder.completedTV.setVisibility(View.GONE);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so it stays correct after rows are
                        // inserted above; minus one maps it back to the mData index.
                        mClickListener.onItemClick(viewHolder.itemView, viewHolder.getBindingAdapterPosition()-1);
                    }
                });
                break;

            case TYPE_ADS:
                ViewHolderAD viewHolderAD = (ViewHolderAD)holder;
                // Height 0 hides the header but keeps it at position 0, so article offsets do not
                // change.
                if(adsDataList.size() !=0 && showAds){
                    // Height is the width divided by 1.7777..., truncated, so a 1080-pixel-wide
                    // row gets 607 pixels. Before the row is laid out, getWidth is 0 and so is the
                    // height.
                    int height = (int) (viewHolderAD.itemView.getWidth() / 1.7777777777777777);
                    ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    viewHolderAD.itemView.setLayoutParams(params);
                }else{
                    ViewGroup.LayoutParams params =
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    viewHolderAD.itemView.setLayoutParams(params);
                }
                viewHolderAD.tabLayout.setupWithViewPager(viewHolderAD.adPager, true);
                // The shuffle reorders the list from setAds in place before the pager adapter is
                // built from it, so the order changes on each bind. The click handler indexes the
                // same field, so a pager position maps into that shuffled order.
                Collections.shuffle(adsDataList);
                MyCustomPagerAdapter viewPagerAdapter = new MyCustomPagerAdapter(context, adsDataList, R.layout.ad_viewpager_layout, Boolean.valueOf(true));
                viewPagerAdapter.setListener(new CustomClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Opens the ad's link in whatever app handles ACTION_VIEW for that URI.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adsDataList.get(position).getLink()));
                        context.startActivity(i);
                    }
                });
                viewHolderAD.adPager.setAdapter(viewPagerAdapter);
                break;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {

        // One extra row for the ad header and one more for the loading row, so 3 articles with
        // hasMore give 5 rows.
        int count = mData.size() + 1;
        return hasMore ? count + 1 : count;


    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ADS;
        }
        // In that example, position 4 is the loading row and positions 1 to 3 are articles.
        return (hasMore && position == getItemCount() - 1) ? TYPE_LOADING : TYPE_ARTICLE;
    }

    // convenience method for getting data at click position
    Object getItem(int position) {
        // Indexes mData directly, with no header offset.
        return mData.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    /**
     * Appends a page; hasMore describes the state after this page.
     */
    public void addData(List<Article> data, boolean hasMore) {
        this.hasMore=hasMore;
        int startSize = mData.size();
        this.mData.addAll(data);

        // First page: a full refresh, which also covers the header and any loading row.
        if(startSize==0){
            System.out.println("HAS MORE notifyDataSetChanged");
            notifyDataSetChanged();
        }else if(hasMore){
               // With more still to load, the loading row stays last and the new articles are
               // inserted before it, starting just after the old last article.
               notifyItemRangeInserted(startSize+1, data.size());
        }else{
            // With no more pages and an empty page, only the loading row disappears. For example,
            // 10 articles plus 5 new ones turn the loading row at 11 into an article and insert 4
            // rows at 12 to 15, for 16 rows in all.
            if(data.size()==0){
               notifyItemRemoved( startSize+1);
            }
            else{
               // The loading row at startSize + 1 becomes the first new article; the rest follow it.
               notifyItemChanged(startSize+1);
               notifyItemRangeInserted(startSize+1+1, data.size()-1);
            }
        }
    }

    /**
     * Replaces the whole list in place and redraws every row.
     */
    public void setData(List<Article> data, boolean hasMore) {
        this.hasMore = hasMore;
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();

    }

    /**
     * Empties the list but sends no change notification.
     */
    public void clearList() {
        this.mData.clear();
    }

    public List<Article> getData() {
        return this.mData;
    }


    public void setShowAds(Boolean show) {
        this.showAds = show;
    }

    /**
     * Stores the reference rather than a copy, and redraws everything so the header rebinds with
     * the new ads.
     */
    public void setAds(List<AdsData> adsDataList) {
        this.adsDataList = adsDataList;
        notifyDataSetChanged();
    }



    /**
     * Holds the ad pager and the tab layout that setupWithViewPager links to it at bind time.
     */
    public class ViewHolderAD extends RecyclerView.ViewHolder {
        ViewPager adPager;
        TabLayout tabLayout;

        ViewHolderAD(View itemView) {
            super(itemView);
            adPager = itemView.findViewById((R.id.adPager));
            tabLayout = itemView.findViewById(R.id.tab_layout);
        }
    }
}
