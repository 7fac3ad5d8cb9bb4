/*
 * Lists filter items with a name, a pro badge, a preview and a download marker, and forwards taps
 * to a FilterListener with the adapter, item, position and tapped view. Items whose getNameBitmap
 * is empty are previewed from their in-memory bitmap. Named items load getThumbnail through Glide
 * while FileUtils.filterFileExists reports false, and in thumbnail-only mode they load it even
 * when it reports true. setFilters replaces the whole list and recycles the old bitmaps, while
 * setFilterBitmap swaps one preview.
 */
package app.adapter.filter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.prefs.FileUtils;

import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    public FilterListener listener;
    public List<FilterItem> filters;
    /**
     * Set only through the two-argument constructor.
     */
    public boolean thumbnailOnly = false;

    public FilterAdapter(FilterListener listener) {
        this.listener = listener;
        filters = new ArrayList<>();
    }

    public FilterAdapter(FilterListener listener, boolean thumbnailOnly) {
        this.listener = listener;
        filters = new ArrayList<>();
        this.thumbnailOnly = thumbnailOnly;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        FilterItem item = filters.get(position);
        holder.filterName.setText(item.getName());
        holder.proBadge.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
        // A named item whose file exists shows its bitmap normally, but the Glide thumbnail in
        // thumbnail-only mode.
        if (thumbnailOnly) {
            if (TextUtils.isEmpty(item.getNameBitmap())) {
                holder.filterImage.setImageBitmap(item.getBitmap());
            } else {
                com.bumptech.glide.Glide.with(context).load(item.getThumbnail()).into(holder.filterImage);
            }
        } else {
            if (!TextUtils.isEmpty(item.getNameBitmap()) && !FileUtils.filterFileExists(context,item)){
                com.bumptech.glide.Glide.with(context).load(item.getThumbnail()).into(holder.filterImage);
            } else {
                holder.filterImage.setImageBitmap(item.getBitmap());
            }
        }

        // The marker shows only for a named item whose file is absent, the same case that loads a
        // thumbnail when thumbnailOnly is false.
        if (TextUtils.isEmpty(item.getNameBitmap()) || FileUtils.filterFileExists(holder.itemView.getContext(),item)) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the backing list itself, so changes made through it are not announced to the
     * RecyclerView.
     */
    public List<FilterItem> getFilterList() {
        return filters;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new FilterViewHolder(view);
    }

    public FilterItem getFilter(int position) {
        // Positions at or past the end give null instead of throwing.
        if (position < filters.size()) {
            return filters.get(position);
        }
        return null;
    }

    public void setFilters(List<FilterItem> filterItems) {
        // Every current item needs a non-null bitmap here, and those bitmaps can no longer be
        // drawn afterwards, so the old items must not be shown again.
        for (FilterItem f : this.filters) {
            f.getBitmap().recycle();
        }
        // Clearing empties the old list object, so anyone holding it from getFilterList sees it
        // empty; the new list is then held by reference.
        this.filters.clear();
        this.filters = filterItems;
        notifyDataSetChanged();
    }

    public void setFilterBitmap(int position, Bitmap bitmap) {
        // Rebinds only this row, whereas setFilters rebinds all rows.
        this.filters.get(position).setBitmap(bitmap);
        notifyItemChanged(position);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage,downloadIcon;
        public TextView filterName,proBadge;

        public FilterViewHolder(View view) {
            super(view);
            filterImage = view.findViewById(R.id.imgFilterView);
            filterName = view.findViewById(R.id.txtFilterName);
            downloadIcon = view.findViewById(R.id.imgDownload);
            proBadge = view.findViewById(R.id.tvPro);
            view.setOnClickListener(view1 -> {
                // A row being removed or rebound has no adapter position and ignores the tap.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onFilterClicked(FilterAdapter.this, filters.get(getAdapterPosition()), getAdapterPosition(),view1);
            });
        }
    }
}
