/*
 * Builds a paging picture viewer entirely in code, with no layout file. The intent extras are read
 * once into a fixed url array, and the adapter creates one ImageView per page. Each page closes
 * the activity when tapped.
 */
package com.norvanex.modulefunc.views.photosort;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norvanex.modulefunc.search.BitmapHolder;

/**
 * Full-screen picture viewer. "imgurl" is one address (String) or several (String[]) to page
 * through, starting at "position"; without "imgurl" it shows the bitmap held by BitmapHolder.
 * A tap closes it.
 */
public class PhotoSortrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null extras are guarded, so an intent without any extras takes the bitmap path rather
        // than throwing.
        Object extra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("imgurl");
        // A String "a.jpg" becomes {"a.jpg"}; a missing key or a value of any other type becomes
        // an empty array.
        final String[] urls = extra instanceof String[] ? (String[]) extra
                : extra instanceof String ? new String[]{(String) extra} : new String[0];
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Math.max keeps one page for the bitmap fallback: zero urls gives 1 page, and
                // three urls give 3.
                return Math.max(urls.length, 1);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the ImageView itself, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoSortrActivity.this);
                if (urls.length == 0) {
                    image.setImageBitmap(BitmapHolder.getInstance().getBitmap());
                } else {
                    // Glide.with(activity) ties the load to this activity's lifecycle.
                    Glide.with(PhotoSortrActivity.this).load(urls[position]).into(image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with addView above; without it, pages that leave the pager's window would
                // stay attached.
                container.removeView((View) object);
            }
        });
        // This is called after setAdapter so the adapter knows the page count. ViewPager clamps an
        // out-of-range "position" into 0..count-1.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(pager);
    }
}
