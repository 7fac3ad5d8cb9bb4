package collage.touch;

/**
 * The values CardTouchListener.resetTransform starts from: kind 2 is a scale (1), kind 4 an angle,
 * offset or pivot (0). The second argument does not change them.
 */
public class TransformDefaults {
  public static float value(int kind, int unused) {
    return kind == 2 ? 1f : 0f;
  }
}
