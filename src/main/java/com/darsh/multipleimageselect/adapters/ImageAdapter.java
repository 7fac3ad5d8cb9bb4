/*
 * Shows a grid that starts with a camera tile followed by the images in mImages. Images whose path
 * is in the shared ImagesCache selection get a second layout with a count badge. Because the view
 * type is worked out from ImagesCache each time, the caller updates the cache first and then calls
 * notifyImage, and the tile is rebound with the right layout. Clicks report the image's index in
 * mImages, which is its adapter position minus one, or call onCameraClick for the camera tile.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public static final int CAMERA_TYPE = 0;
  public static final int IMAGE_TYPE = 1;
  public static final int IMAGE_SELECT_TYPE = 2;

  public Context mContext;
  public List<Image> mImages;
  public OnImageClickListener mOnImageClickListener;

  public interface OnImageClickListener{
    void onImageClick(int position);
    void onCameraClick();
  }

  public ImageAdapter(Context context) {
    mContext = context;
    mImages = new ArrayList<>();
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return CAMERA_TYPE;
    } else {
      Image image = mImages.get(position - 1);
      // The layout depends on the selection held in ImagesCache, so changing the selection alone
      // does not redraw the grid; the tile must be notified.
      return ImagesCache.getInstance().contains(image.path) ? IMAGE_SELECT_TYPE : IMAGE_TYPE;
    }
  }

  @Override
  public int getItemCount() {
    return mImages.size() + 1;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ImageViewHolder){
      // Position 0 is the camera tile, so image i is bound at position i + 1.
      Glide.with(mContext).load(mImages.get(position - 1).path).into(((ImageViewHolder) holder).mImg);
    }else if (holder instanceof ImageSelectViewHolder){
      ImageSelectViewHolder imageSelectViewHolder = (ImageSelectViewHolder) holder;
      Glide.with(mContext).load(mImages.get(position - 1).path).into(imageSelectViewHolder.mImg);
      // The badge shows how many selected entries share this image's path, for example 2 if the
      // same path was picked twice.
      imageSelectViewHolder.mTvCount.setText(getCount(mImages.get(position - 1)) + "");
    }
  }

  // number of times the image's path occurs among the selected images
  private int getCount(Image image){
    // Entries are compared by path only, so different Image objects with the same path all count.
    // The cost grows with the size of the selection, once per bound selected tile.
    int count = 0;
    List<Image> list = ImagesCache.getInstance().getImages();
    for (Image image1 : list){
      if (image.path.equals(image1.path)){
        count++;
      }
    }
    return count;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == CAMERA_TYPE) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera,
          parent, false);
      return new CameraViewHolder(view);
    } else if (viewType == IMAGE_SELECT_TYPE){
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_2,
          parent, false);
      return new ImageSelectViewHolder(view);
    }else{
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_image,
          parent, false);

      return new ImageViewHolder(view);
    }
  }

  /**
   * The elements are copied into the adapter's own list and the whole grid is redrawn.
   */
  public void setImages(List<Image> images) {
    mImages.clear();
    mImages.addAll(images);
    notifyDataSetChanged();
  }

  public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImg;

    private ImageViewHolder(View view) {
      super(view);

      mImg = view.findViewById(R.id.img);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnImageClickListener != null) {
            // The value passed is an index into mImages, not an adapter position.
            mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
          }
        }
      });
    }
  }

  public class ImageSelectViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImg;
    public TextView mTvCount;

    private ImageSelectViewHolder(View view) {
      super(view);

      mImg = view.findViewById(R.id.img);
      mTvCount = view.findViewById(R.id.tvCount);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnImageClickListener != null) {
            mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
          }
        }
      });
    }
  }

  public class CameraViewHolder extends RecyclerView.ViewHolder {
    private CameraViewHolder(View view) {
      super(view);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnImageClickListener != null) {
            mOnImageClickListener.onCameraClick();
          }
        }
      });
    }
  }

  public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
    mOnImageClickListener = onImageClickListener;
  }

  /**
   * The image is found with equals, and 1 is added to skip the camera tile; for example, index 4
   * in mImages refreshes adapter position 5. An image that is not in the list triggers no refresh.
   */
  public void notifyImage(Image image){
    if (mImages.contains(image)){
      int position = mImages.indexOf(image);
      notifyItemChanged(position + 1);
    }
  }
}
