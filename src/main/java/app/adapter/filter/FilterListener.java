/*
 * Callback for a tapped filter row, given its adapter, item, position and view.
 */
package app.adapter.filter;

import android.view.View;

import app.adapter.filter.FilterAdapter;

import com.solvenor.catcamera.adapter.filters.FilterItem;

public interface FilterListener {
    void onFilterClicked(FilterAdapter adapter, FilterItem item, int position,View imageView);
}
