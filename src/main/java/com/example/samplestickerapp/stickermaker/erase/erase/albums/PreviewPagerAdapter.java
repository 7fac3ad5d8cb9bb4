/*
 * Feeds a ViewPager one full page per ImageItem, each an inflated item_erase_album_page whose
 * image Glide loads from the item's path. With cutOut set, every page gets a tiled checkerboard
 * background so transparent pixels show. The inflated view is also the page's key object.
 * refresh() together with POSITION_NONE makes the pager drop and rebuild every page after the list
 * changes.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.utils.GridBitmapFactory;

import java.util.List;

/**
 * One page per saved file. Cut-outs are shown over a checkerboard so their transparency shows.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    public Context context;
    public List<ImageItem> items;
    /**
     * Set once at construction and applied to every page.
     */
    public boolean cutOut;

    public PreviewPagerAdapter(Context context, List<ImageItem> items, boolean cutOut) {
        this.context = context;
        this.items = items;
        this.cutOut = cutOut;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_erase_album_page, container, false);
        ImageView imageView = view.findViewById(R.id.img);
        if (cutOut) {
            // A 24 by 24 tile with 12-pixel cells holds exactly two by two squares, so repeating
            // it gives an unbroken checkerboard.
            BitmapDrawable grid = new BitmapDrawable(context.getResources(), GridBitmapFactory.create(24, 24, 12));
            grid.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            imageView.setBackground(grid);
        }
        Glide.with(context).load(items.get(position).path).into(imageView);
        // The pager expects instantiateItem to add the view to the container itself, and
        // destroyItem removes it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on refresh, so a deleted file's page goes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
