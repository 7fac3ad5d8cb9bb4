/*
 * Holds a strip of selected image paths, each shown as a thumbnail with a delete button. Adding
 * items uses insertion notifications so only the new items are drawn, and setImages replaces the
 * whole list. Tapping delete reports the item's current adapter position to
 * OnClickDelImageListener, and the position matches an index in mImages because there is no header
 * item. The adapter does not remove the item itself; a listener can call remove for that.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public Context mContext;
  public List<String> mImages = new ArrayList<>();
  public OnClickDelImageListener mOnClickDelImageListener;

  public interface OnClickDelImageListener{
    void onDel(int position);
  }

  public SelectedImageAdapter(Context context) {
    mContext = context;
  }

  public void addImage(String path){
    mImages.add(path);
    // Only the newly appended slot at the end is announced.
    notifyItemInserted(mImages.size() - 1);
  }

  public void addImages(List<String> paths){
    // The start is read before addAll so the range begins at the first new item; for example, 2
    // existing paths plus 3 new ones announce 3 insertions starting at 2.
    int start = mImages.size();
    mImages.addAll(paths);
    notifyItemRangeInserted(start, paths.size());
  }

  @Override
  public int getItemCount() {
    return mImages == null ? 0 : mImages.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof SelectedImageViewHolder){
      ((SelectedImageViewHolder) holder).onBind();
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_selected_image,
        parent, false);
    return new SelectedImageViewHolder(view);
  }

  public class SelectedImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImg, mImgDel;

    private void initViews(View view){
        mImg = view.findViewById(R.id.img);
        mImgDel = view.findViewById(R.id.imgDel);
    }

    private SelectedImageViewHolder(View view) {
        super(view);

        initViews(view);

        mImgDel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mOnClickDelImageListener != null) {
              // The adapter position is read at click time, so it stays correct after earlier
              // items have been removed.
              mOnClickDelImageListener.onDel(getAdapterPosition());
            }
          }
        });
    }

    private void onBind(){
      String path = mImages.get(getAdapterPosition());
      // A null or empty path skips loading into the thumbnail.
      if (!TextUtils.isEmpty(path)) {
        Glide.with(mContext).load(path).into(mImg);
      }
    }
  }

  public void setImages(List<String> images){
    mImages.clear();
    mImages.addAll(images);
    notifyDataSetChanged();
  }

  public void remove(int position){
    // Positions outside 0 to size - 1, including -1, are ignored, so a stale position from a click
    // cannot throw here.
    if (position >= 0 && mImages.size() > position) {
      mImages.remove(position);
      notifyItemRemoved(position);
    }
  }

  public void setOnClickDelImageListener(OnClickDelImageListener onClickDelImageListener) {
    mOnClickDelImageListener = onClickDelImageListener;
  }
}
