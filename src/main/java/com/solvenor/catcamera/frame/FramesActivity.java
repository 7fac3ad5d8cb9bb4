/*
 * Screen that lists photo frames in a fragment and opens FrameEditActivity for the frame the user
 * picks. onCreate sets up a toolbar titled from the photo_frames string, then places a
 * FrameListFragment in flContain. A selection starts the editor with request code 1003, and a
 * successful result for that request swaps in a new list fragment.
 */
package com.solvenor.catcamera.frame;

import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.R;
import app.editor.panels.FrameAdapter;
import app.editor.panels.FrameListFragment;

import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Frame;

public class FramesActivity extends BaseActivity implements FrameAdapter.FrameClickListener {
    private void showFramesFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in flContain, so calling this again swaps in a new
        // list.
        transaction.replace(R.id.flContain, FrameListFragment.newInstance(0));
        transaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        setupToolbar();
        showFramesFragment();
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.photo_frames));
            actionBar.setDisplayShowTitleEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home runs the normal back handling; every item reports handled by returning true.
        if (item.getItemId() == android.R.id.home ){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onFrameSelected(Frame frame) {
        Intent intent = new Intent(this, FrameEditActivity.class);
        // The Frame goes in as an extra under "frame_key", so its class has to be Serializable or
        // Parcelable.
        intent.putExtra("frame_key", frame);
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass; cancelled results or other request codes leave the current list
        // in place.
        if (resultCode == RESULT_OK && requestCode == 1003){
            showFramesFragment();
        }
    }
}
