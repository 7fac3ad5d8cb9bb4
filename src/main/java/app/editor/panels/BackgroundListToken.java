/*
 * Captures List<Background> as a runtime type, so Gson parses stored JSON into Background
 * elements.
 */
package app.editor.panels;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Background;

import java.util.List;

public class BackgroundListToken extends TypeToken<List<Background>> {
}
