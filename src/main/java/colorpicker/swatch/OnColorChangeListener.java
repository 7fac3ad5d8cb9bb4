/*
 * Callbacks for a newly chosen colour, with or without a dialog id.
 */
package colorpicker.swatch;

import androidx.annotation.ColorInt;

public interface OnColorChangeListener {


  public void onColorChanged(int dialogId, @ColorInt int newColor);


  public void onColorChanged(int newColor);

}
