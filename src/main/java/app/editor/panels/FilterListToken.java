/*
 * Captures List<FilterItem> as a runtime type, so Gson can build lists of FilterItem.
 */
package app.editor.panels;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.List;

public class FilterListToken extends TypeToken<List<FilterItem>> {
}
