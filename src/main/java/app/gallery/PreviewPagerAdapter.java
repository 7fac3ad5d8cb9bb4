/*
 * Supplies ViewPager pages that each show one image in a zoomable PhotoView loaded by Glide. Each
 * page's root view is both added to the container and returned as its key, which isViewFromObject
 * compares by identity. Because getItemPosition always answers "no position", refresh makes the
 * pager rebuild every page.
 */
package app.gallery;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;

import com.bumptech.glide.Glide;

import com.darsh.multipleimageselect.models.Image;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    public Context context;
    public List<Image> images;

    public PreviewPagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_catcamera_preview, container, false);
        PhotoView imageView = view.findViewById(R.id.img);
        // Zoom limits: up to 4x, with 2x as the middle level.
        imageView.setMaximumScale(4);
        imageView.setMediumScale(2);
        Image image = images.get(position);
        // A null entry leaves the page empty but still adds it.
        if (image != null) {
            Glide.with(context).load(image.path).into(imageView);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // Pages are not reused; the view is just removed.
        container.removeView(view);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // -2: no position, so every page gets recreated
        return -2;
    }

    /** Rebuilds every page after the image list changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
