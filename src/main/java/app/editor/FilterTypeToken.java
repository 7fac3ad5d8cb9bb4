package app.editor;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.List;

/**
 * Subclass that carries List<FilterItem> as a generic type for Gson.
 */
public class FilterTypeToken extends TypeToken<List<FilterItem>> {
}
