package com.nordelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelin.app.R;
import com.nordelin.app.util.Constants;

import java.util.List;

/**
 * Adapter for an image pager. Each item is one image path.
 */
public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ImageSliderViewHolder> {
    private Context context;
    private List<String> items;
    /**
     * A value of 0 means no placeholder, because neither Glide nor setImageView uses a resource
     * that is not above 0.
     */
    private int placeHolderImage = 0;

    /**
     * The adapter for the ImageSlider. Takes in a list of strings representing the image urls.
     *
     * @param context the context used to load images
     * @param items   image paths relative to the image base url
     */
    public ImageSliderAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The adapter for the ImageSlider. Takes in a list of strings representing the image urls and one drawable as placeholder image
     *
     * @param items            image paths relative to the image base url
     * @param placeHolderImage drawable resource used as placeholder
     */
    public ImageSliderAdapter(List<String> items, int placeHolderImage) {
        this.items = items;
        this.placeHolderImage = placeHolderImage;
    }

    /**
     * Only the reference is replaced. No notify call is made here, so the caller triggers the
     * refresh.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ImageSliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageSliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_viewpager_layout, parent, false));
    }

    /**
     * Load the image at the given position, prefixed with the image base url, into the holder
     *
     * @param holder   Instance of the ImageSliderViewHolder
     * @param position current position in the ViewPager
     */
    @Override
    public void onBindViewHolder(@NonNull ImageSliderViewHolder holder, int position) {
        // The ImageView's own context ties the request to that view's lifecycle. The base URL is
        // prepended with no separator added, so a path like "cars/1.jpg" is appended directly
        // after it.
        Glide.with(holder.imageView.getContext())
                .load(Constants.IMAGE_BASE_URL + items.get(position))
                .placeholder(placeHolderImage)
                .error(R.drawable.placeholder)
                .into(holder.imageView);
    }

    /**
     * Returns the total size of the items in the list.
     *
     * @return the number of items in the list
     */
    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }

    /**
     * The ViewHolder. Just does some basic initialization like binding the views and initializing variables.
     */
    class ImageSliderViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;

        /**
         * Constructor for the inner class. Just does some basic initialization like binding the views and initializing variables.
         *
         * @param itemView The view of a single item
         */
        ImageSliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }

        /**
         * Setter to set the viewpager image for a single item
         *
         * @param imageUrl Image url
         */
        void setImageView(String imageUrl) {
            // set recommended options for glide
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .format(DecodeFormat.PREFER_RGB_565);

            // set a placeholder image if one is set
            if (placeHolderImage > 0) {
                // The same drawable covers three cases: while loading, when imageUrl is null
                // (fallback), and when the load fails (error). applyDefaultRequestOptions changes
                // the defaults of the manager for this context, so later loads from it also get
                // center crop, HIGH priority and RGB_565.
                Glide.with(context)
                        .applyDefaultRequestOptions(requestOptions)
                        .load(imageUrl)
                        .thumbnail(0.4f)
                        .placeholder(placeHolderImage)
                        .fallback(placeHolderImage)
                        .error(placeHolderImage)
                        .into(imageView);
            } else {
                // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
                // decoded size. The 0.4 thumbnail shows a 40 % size image until the full one
                // arrives.
                Glide.with(context)
                        .applyDefaultRequestOptions(requestOptions)
                        .load(imageUrl)
                        .thumbnail(0.4f)
                        .into(imageView);
            }
        }

    }
}
