package app.editor;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.List;

/**
 * Subclass that carries List<FilterItem> as a generic type for Gson. The stored fragment is not
 * read by the type itself.
 */
public class FilterTypeToken extends TypeToken<List<FilterItem>> {
    public final FilterFragment filterFragment;

    public FilterTypeToken(FilterFragment filterFragment) {

        this.filterFragment = filterFragment;
    }
}
