/*
 * Lint-checked int constants picking a square or circle swatch item.
 */
package colorpicker.swatch;

import androidx.annotation.IntDef;

@IntDef({
    ShapeType.SQUARE, ShapeType.CIRCLE
})
public @interface ShapeType {

  int SQUARE = 0;
  int CIRCLE = 1;
}
