package app.editor.panels;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.frame.EffectActivity;

import java.util.List;

/**
 * Subclassing TypeToken lets Gson keep the List<FilterItem> element type when parsing.
 */
public class FilterListToken extends TypeToken<List<FilterItem>> {
    public final EffectActivity activity;

    public FilterListToken(final EffectActivity activity) {
        this.activity = activity;
    }

}
