/*
 * Shows sticker categories as rows with an icon and a name and reports the tapped row's position
 * to a single listener. The list starts empty and is replaced as a whole by setCategories, which
 * refreshes every row. getCategory lets a caller look up the category behind a reported position.
 */
package app.sticker.adapter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter  extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{
    private List<StickerCategory> categories;
    private Context context;

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    private OnCategoryClickListener listener;

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public CategoryAdapter(Context context) {
        // Only the application context is kept, and rows are inflated with it in
        // onCreateViewHolder.
        this.context = context.getApplicationContext();
        categories = new ArrayList<>();
    }

    public void setCategories(List<StickerCategory> categories) {
        // The given list is kept as the same object, so later changes to it appear only after
        // another notify call.
        this.categories = categories;
        notifyDataSetChanged();
    }

    public StickerCategory getCategory(int position) {
        // Positions at or past the end give null.
        return categories.size() > position ? categories.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        StickerCategory category = categories.get(position);
        holder.icon.setImageDrawable(category.getDrawable());
        holder.title.setText(category.getName());
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_sticker_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            title =  itemView.findViewById(R.id.tvSeekbarLabel);
            itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION (-1) while the row is being removed or
                        // rebound, and that value is passed on as is, so the listener must handle
                        // -1.
                        listener.onCategoryClick(getAdapterPosition());
                    }
                }
            );

        }
    }
}
