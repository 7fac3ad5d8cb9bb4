/*
 * Supplies item views for an array of colour ints, each a ColorPanelView with a check-mark image
 * over it. Views are reused through a ViewHolder stored in the view's tag, and bind reapplies the
 * colour, the check on the selected position, the border and the check tint. Tapping a panel makes
 * its position the selection, refreshes every item and reports the colour to the listener, while a
 * long press shows the panel's hint. selectedPosition is shared between the adapter and all
 * holders.
 */
package colorpicker.swatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public class ColorSwatchAdapter extends BaseAdapter {

  /**
   * Index into colors of the checked swatch; -1 after clearSelection, which matches no position.
   */
  public int selectedPosition;
  public final int[] colors;
  public final OnColorSelectedListener listener;

  /**
   * Chooses the square or circle item layout; it is read only when a holder is created, so
   * changing it affects only newly inflated views.
   */
  public int shape;

  public ColorSwatchAdapter(OnColorSelectedListener listener, int[] swatchColor,
      int selectedPosition, @ShapeType int shape) {
    this.listener = listener;
    this.colors = swatchColor;
    this.selectedPosition = selectedPosition;
    this.shape = shape;
  }

  @Override
  public int getCount() {
    return colors.length;
  }

  @Override
  public Object getItem(int position) {
    return colors[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * A recycled convertView still shows its previous colour, so bind always reapplies every
   * property for the new position.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder(parent.getContext());
      convertView = holder.itemView;
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.bind(position);
    return convertView;
  }

  /**
   * With -1 no position matches, so after the refresh no item shows a check.
   */
  public void clearSelection() {
    selectedPosition = -1;
    notifyDataSetChanged();
  }

  public interface OnColorSelectedListener {

    void onColorSelected(int color);
  }

  public final class ViewHolder {

    public View itemView;
    public ImageView colorImage;
    public ColorPanelView colorPanel;
    /**
     * Restored for opaque and mostly opaque colours, because translucent colours overwrite the
     * border on a recycled panel.
     */
    public int borderColor;

    public ViewHolder(Context context) {
      @SuppressLint("InflateParams")
      final View view = View.inflate(context,
          shape == ShapeType.SQUARE ? R.layout.cpv_color_item_square :
              R.layout.cpv_color_item_circle, null);
      colorPanel = view.findViewById(R.id.cpv_color_panel_view);
      colorImage = view.findViewById(R.id.cpv_color_image_view);
      borderColor = colorPanel.getBorderColor(); // save the initial border color
      view.setTag(this);
      itemView = view;
    }

    public void bind(int position) {
      int color = colors[position];
      int alpha = Color.alpha(color);
      colorPanel.setColor(color);

      // Resource id 0 clears the image, so only the selected item shows the check drawable.
      colorImage.setImageResource(selectedPosition == position ? R.drawable.cpv_preset_checked : 0);

      // For example alpha 0x80 is at most 0xA5, so the border becomes the colour made opaque and
      // the check black; alpha 0xC0 keeps the default border with a white check.
      if (alpha != 0xFF) {
        if (alpha <= 0xA5) {
          colorPanel.setBorderColor(color | 0xFF000000); // always show a border
          colorImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
          colorPanel.setBorderColor(borderColor);
          colorImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
      } else {
        colorPanel.setBorderColor(borderColor);
        applyCheckFilter(position);
      }

      setListeners(position);
    }

    /**
     * Luminance runs from 0 to 1: white at 1.0 gets a black check, while pure blue near 0.07
     * leaves the drawable untinted.
     */
    private void applyCheckFilter(int position) {
      // a black check mark on light selected colors, otherwise no tint
      if (position == selectedPosition &&
          ColorUtils.calculateLuminance(colors[position]) >= 0.65) {
        colorImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
      } else {
        colorImage.setColorFilter(null);
      }
    }

    /**
     * Listeners are set again on every bind so the captured position matches the item a recycled
     * view now shows.
     */
    private void setListeners(final int position) {
      colorPanel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only a changed selection triggers a refresh, but the listener hears every tap,
          // including one on the already selected swatch.
          if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
          }
          listener.onColorSelected(colors[position]);
        }

      });
      colorPanel.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          colorPanel.showHint();
          // Returning true consumes the long press so no click follows it.
          return true;
        }
      });
    }
  }
}
