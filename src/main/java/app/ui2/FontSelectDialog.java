/*
 * Builds an alert dialog that lists fonts, with each row showing its name drawn in its own
 * typeface and a tick on the selected row. The builder and its inner adapter share the same two
 * list objects, so setFonts refills them in place and notifies the adapter rather than passing new
 * lists. A row click goes from the view holder to a lambda set on each bind. That lambda records
 * the selected position, redraws all rows and forwards the typeface to the registered
 * OnFontSelectListener. getSelectedFont reads the same position later.
 */
package app.ui2;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;

import java.util.ArrayList;
import java.util.List;

public class FontSelectDialog extends androidx.appcompat.app.AlertDialog.Builder {

    public RecyclerView recyclerView;
    public FontAdapter adapter;
    /**
     * These lists are passed by reference to the adapter in initAdapter. Assigning new lists here
     * would leave the adapter showing the old ones.
     */
    public List<Typeface> fonts = new ArrayList<>();
    public List<String> fontNames = new ArrayList<>();
    public FontSelectDialog(Context context) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_font_select_dialog, null);
        setView(rootView);
        recyclerView = rootView.findViewById(R.id.rvFonts);
        initAdapter();
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void initAdapter() {
        adapter = new FontAdapter();
        adapter.setFontNames(fontNames);
        adapter.setFonts(fonts);
    }

    /**
     * Both lists must have the same length. The row count comes from the names, but binding also
     * indexes the typefaces, so fewer typefaces than names throws during bind.
     */
    public FontSelectDialog setFonts(List<String> fontNameList, List<Typeface> typefaceList) {
        fontNames.clear();
        fontNames.addAll(fontNameList);
        fonts.clear();
        fonts.addAll(typefaceList);
        adapter.notifyDataSetChanged();
        return this;
    }

    public FontSelectDialog setOnFontSelectListener(OnFontSelectListener listener) {
        adapter.setListener(listener);
        return this;
    }

    public interface OnFontSelectListener {
        void onFontSelected(Typeface font);
    }

    public Typeface getSelectedFont() {
        // -1 means no row has been clicked yet, so null is returned.
        if (adapter.selectedPosition == -1) {
            return null;
        } else {
            return adapter.fonts.get(adapter.selectedPosition);
        }
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public ImageView tickIcon;

        public OnItemClickListener listener;


        public FontViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvText);
            tickIcon = itemView.findViewById(R.id.imgTick);
            itemView.setOnClickListener(this);

        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be -1 when the row is no longer placed in the adapter;
                // the bind lambda skips the listener in that case.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }


    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        public List<String> fontNames;
        public List<Typeface> fonts;

        public OnFontSelectListener listener;

        /**
         * Index into fonts and fontNames of the ticked row; -1 means none.
         */
        public int selectedPosition = -1;

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_font_item, null);
            return new FontViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            holder.nameText.setText(fontNames.get(position));
            holder.nameText.setTypeface(fonts.get(position));
            holder.tickIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on each bind, so a recycled holder always reports through
            // the lambda from its latest binding.
            holder.setListener((v, pos) -> {
                selectedPosition = pos;
                // Rebinds every row so the tick leaves the old row and appears on the new one.
                notifyDataSetChanged();

                if (listener != null && pos >= 0) {
                    listener.onFontSelected(fonts.get(pos));
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        public List<String> getFontNames() {
            return fontNames;
        }

        public void setFontNames(List<String> fontNames) {
            this.fontNames = fontNames;
        }

        public List<Typeface> getFonts() {
            return fonts;
        }

        public void setFonts(List<Typeface> fonts) {
            this.fonts = fonts;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void setListener(OnFontSelectListener listener) {
            this.listener = listener;
        }
    }
}
