package app.gallery;

import a.b.h0;
import a.i0.b.a_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.AppResources.Id;
import app.AppResources.Layout2;

import c.d.a.b_2;

import com.darsh.multipleimageselect.models.Image;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * Pager adapter with one zoomable PhotoView page per image.
 */
public class PreviewPagerAdapter extends a_2 {
    public Context context;
    public List<Image> images;

    public PreviewPagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int a() {
        // A null list counts as empty.
        return images == null ? 0 : images.size();
    }

    @h0
    @Override
    public Object a(@h0 ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(Layout2.item_catcamera_preview, container, false);
        PhotoView imageView = view.findViewById(Id.img);
        // Double-tap zooms to 2x, and the maximum zoom is 4x.
        imageView.setMaximumScale(4);
        imageView.setMediumScale(2);
        Image image = images.get(position);
        if (image != null) {
            b_2.e(context).a(image.path).a(imageView);
        }
        // The view added here is also returned as the page key, so isViewFromObject compares it by
        // identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void a(@h0 ViewGroup container, int position, @h0 Object object) {
        // object is the page view returned when the page was created.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int a(@h0 Object object) {
        // -2: no position, so every page gets recreated
        return -2;
    }

    @Override
    public boolean a(@h0 View view, @h0 Object object) {
        return view == object;
    }
}
