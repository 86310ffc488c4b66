/*
 * initData reads the url list from the intent and sets an inline PagerAdapter. Its pages are
 * ImageViews made on demand, filled by Glide, and removed again when the pager drops them.
 */
package com.evletor.library.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evletor.library.R;
import com.evletor.library.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看大图: the images of the "data" extra (a list of image urls), one full-screen page each.
 * A tap closes it.
 */
public class PhotoListActivity extends BaseActivity {

    private ViewPager vp_photo_list;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        vp_photo_list = findViewById(R.id.vp_photo_list);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_photo_list;
    }

    @Override
    protected void initData() {
        // every caller also puts "type" = "string": the data are the images' addresses
        final ArrayList<String> data = getIntent().getStringArrayListExtra("data");
        vp_photo_list.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The adapter reads the list directly, so three urls give pages 0 to 2.
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page gets a new ImageView, and views are not reused between positions.
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view is added to the container before it is returned, or the pager would
                // have nothing to show for this position.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The load is tied to this activity, so Glide stops its requests along with the
                // activity's lifecycle.
                Glide.with(PhotoListActivity.this).load(data.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view that instantiateItem returned for this position, so the
                // container holds only the pages the pager keeps.
                container.removeView((View) object);
            }
        });
    }
}
