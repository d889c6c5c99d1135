/*
 * Supplies ViewPager pages that each show one image loaded from a URL string, taken either from a
 * plain list or from the image URLs of AdsData entries. Each page inflates the given layout and
 * tries to load the image as a bitmap into a zoomable SubsamplingScaleImageView. When the layout
 * holds a plain AppCompatImageView instead, it falls back to a standard Glide load. Taps on the
 * image report the page position to a listener set through setListener; the listener is read at
 * click time, so it may be set after pages exist. destroyItem removes pages the pager no longer
 * keeps.
 */
package com.nordelin.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelin.app.R;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.AdsData;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyCustomPagerAdapter extends PagerAdapter {

    Context context;
    List<String> images;
    LayoutInflater layoutInflater;
    Boolean isAds;
    int resourceId = 0;
    CustomClickListener customClickListener;
    /**
     * Keeps the caller's URL list by reference, so the page count follows that list.
     */
    public MyCustomPagerAdapter(Context context, List<String> images, int resourceId) {
        this.context = context;
        this.images = images;
        this.resourceId = resourceId;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MyCustomPagerAdapter(Context context, List<AdsData> adsList, int resourceId , Boolean isAds) {
        this.context = context;
        this.resourceId = resourceId;
        this.isAds = isAds;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies only the image URLs, in ad order, so page i shows the image of adsList entry i;
        // later changes to adsList do not reach the pager.
        List<String> list = new ArrayList<>();
        for(AdsData ad : adsList){
            list.add(ad.getImageUrl());
        }

        this.images = list;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root as the page key, so this identity check works
        // only when the layout's root is a RelativeLayout; any other root type makes the cast
        // throw.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(resourceId, container, false);
        try{
            // Assigning findViewById's result to this type throws ClassCastException when the view
            // is another type, which is what sends control to the catch block.
            final SubsamplingScaleImageView imageView = itemView.findViewById(R.id.image);
            // Zoom is capped at 5x, and a double tap zooms to 4x over 200 ms.
            imageView.setMaxScale(5.0f);
            imageView.setDoubleTapZoomDuration(200);
            imageView.setDoubleTapZoomScale(4.0F);
            Glide.with(context)
                    .asBitmap()
                    .load(images.get(position))
                    .into(new CustomTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                  // Glide delivers the whole bitmap, which the zoomable view then
                                  // scales and tiles itself.
                                  imageView.setImage(ImageSource.bitmap(resource));
                              }
                              @Override
                              public void onLoadFailed(final Drawable errorDrawable) {
                                // The zoomable view takes an ImageSource rather than a Drawable,
                                // so the placeholder is converted to a bitmap first.
                                imageView.setImage(ImageSource.bitmap(drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.placeholder))));
                              }

                              @Override
                              public void onLoadCleared(@Nullable Drawable placeholder) {

                              }
                        });
        }catch (Exception ex){
            // The layout holds a plain image view instead of a zoomable one
            AppCompatImageView appCompatImageView = itemView.findViewById(R.id.image);
            Glide.with(appCompatImageView.getContext())
                    .load(images.get(position))
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .error(R.drawable.placeholder)
                    .into(appCompatImageView);
        }
        // PagerAdapter needs the page added to the container here, before it is returned as the
        // page key.
        container.addView(itemView);
        // Looked up by id again so the listener attaches to whichever image view type the layout
        // holds.
        itemView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customClickListener != null){
                    customClickListener.onItemClick(position);
                }
            }
        });
        return itemView;
    }

    public void setListener(CustomClickListener listener){
        customClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly; any other drawable is drawn onto a new ARGB
     * bitmap of its intrinsic size. Drawables with no intrinsic size report -1 or 0, so each
     * dimension falls back to 1. For example, a drawable of width -1 and height 40 becomes a 1x40
     * bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
