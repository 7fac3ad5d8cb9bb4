/*
 * Shows a fixed about screen: it inflates the layout, installs the toolbar as the action bar with
 * a title and an up arrow, and fills in a hard-coded version label.
 */
package com.solvenor.catcamera;

import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.R;

import com.solvenor.catcamera.commom.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.about_us));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView)findViewById(R.id.tvVersionValue)).setText("2.0.26");
    }

    /**
     * The up arrow reports android.R.id.home, and handling it closes this screen; every other item
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
