/*
 * Supplies ViewPager pages for a list of ad entries. instantiateItem builds an ImageView, loads
 * the entry's image URL into it and sets a tap to open the entry's URL through ActivityLauncher.
 * It then adds the view to the container and returns the view itself as the page key. destroyItem
 * removes that view and isViewFromObject compares by identity, so both depend on that key. A null
 * list gives zero pages.
 */
package com.norvanex.luntan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.norvanex.luntan.beans.Login;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulenetrequest.net.ImageLoader;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdPagerAdapter extends PagerAdapter {
    private List<Login.DataDTO.AdDTO> ads;

    public AdPagerAdapter(List<Login.DataDTO.AdDTO> ad) {
        super();
        this.ads = ad;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NonNull @NotNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        ImageLoader.getInstance().loadUrl(container.getContext(), ads.get(position).getImg(), imageView, 20);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ads and position are read when the tap happens, so this uses whichever list is
                // set at that moment.
                ActivityLauncher.openLightApp(container.getContext(),  ads.get(position).getUrl());
            }
        });
        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (ads != null)
            return ads.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only swaps the reference; the pager sees the new count after notifyDataSetChanged is called
     * on this adapter.
     */
    public void setAds(List<Login.DataDTO.AdDTO>sColors){
        this.ads=sColors;
    }
}
