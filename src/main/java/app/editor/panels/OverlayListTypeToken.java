/*
 * Captures the generic type List<Overlay> so Gson can parse the stored overlay JSON into a typed
 * list.
 */
package app.editor.panels;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.List;

public class OverlayListTypeToken extends TypeToken<List<Overlay>> {
}
