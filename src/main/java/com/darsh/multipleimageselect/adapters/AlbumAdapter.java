/*
 * Shows a grid that starts with a fixed camera tile followed by one tile per album, each with a
 * cover and a name. Every album's adapter position is its list index plus one, and both the click
 * and bind code subtract that offset. Clicks go to a single OnAlbumClickListener: the camera tile
 * calls onCameraClick, and an album tile calls onAlbumClick with the album's name. The listener
 * may be null, in which case clicks are ignored.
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
import com.darsh.multipleimageselect.models.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static final int CAMERA_TYPE = 0;
  public static final int ALBUM_TYPE = 1;

  public Context mContext;
  public List<Album> mAlbums;
  public OnAlbumClickListener mOnAlbumClickListener;

  public interface OnAlbumClickListener{
    void onAlbumClick(String albumName);
    void onCameraClick();
  }

  public AlbumAdapter(Context context) {
    mContext = context;
    mAlbums = new ArrayList<>();
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return CAMERA_TYPE;
    } else {
      return ALBUM_TYPE;
    }
  }

  @Override
  public int getItemCount() {
    // The extra item is the camera tile, so an empty album list still shows one item. With 3
    // albums the count is 4, and positions 1 to 3 map to albums 0 to 2.
    return mAlbums.size() + 1;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The camera tile has no data, so only album holders are bound.
    if (holder instanceof AlbumViewHolder){
      ((AlbumViewHolder) holder).onBind();
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == CAMERA_TYPE) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera,
          parent, false);
      return new CameraViewHolder(view);
    } else {
      View view = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item_album_select,
          parent, false);

      return new AlbumViewHolder(view);
    }
  }

  /**
   * The given list's elements are copied into the adapter's own list, so clearing or editing the
   * argument afterwards does not change what is shown.
   */
  public void setAlbums(List<Album> albums) {
    mAlbums.clear();
    mAlbums.addAll(albums);
    notifyDataSetChanged();
  }

  public class AlbumViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImg;
    public TextView mTv;

    private AlbumViewHolder(View view) {
      super(view);

      mImg = view.findViewById(R.id.image_view_album_image);
      mTv = view.findViewById(R.id.text_view_album_name);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // the first item is the camera, so albums are shifted by one
          int position = getAdapterPosition() - 1;

          // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) while the item is being laid
          // out or removed, which becomes -2 after the shift, so this check drops such clicks.
          if (mOnAlbumClickListener != null && position >= 0) {
            mOnAlbumClickListener.onAlbumClick(mAlbums.get(position).name);
          }
        }
      });
    }

    private void onBind() {
      // Album 0 sits at adapter position 1 because the camera tile takes position 0.
      Album album = mAlbums.get(getAdapterPosition() - 1);

      if (album != null) {
        Glide.with(mContext).load(album.cover).into(mImg);
        mTv.setText(album.name);
      }
    }
  }

  public class CameraViewHolder extends RecyclerView.ViewHolder {
    private CameraViewHolder(View view) {
      super(view);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnAlbumClickListener != null) {
            mOnAlbumClickListener.onCameraClick();
          }
        }
      });
    }
  }

  public void setOnAlbumClickListener(OnAlbumClickListener onAlbumClickListener) {
    mOnAlbumClickListener = onAlbumClickListener;
  }
}
