package com.nordelin.app.activities.helper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.nordelin.app.R;
import com.nordelin.app.adapters.MyCustomPagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager over the image URLs of the "images" extra (ArrayList&lt;String&gt;), opened at
 * the "position" extra (int). Each page is a zoomable SubsamplingScaleImageView that
 * MyCustomPagerAdapter fills through Glide.
 */
public class ImagesFullScreen extends AppCompatActivity {

    ViewPager fullScreenViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_full_screen);

        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        int position = getIntent().getIntExtra("position", 0);

        fullScreenViewPager = findViewById(R.id.fullScreenViewPager);
        fullScreenViewPager.setAdapter(new MyCustomPagerAdapter(this, images, R.layout.images_full_screen_item));
        fullScreenViewPager.setCurrentItem(position, false);
    }
}
