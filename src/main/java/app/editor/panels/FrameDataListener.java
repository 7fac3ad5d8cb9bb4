/*
 * Receives a one-time Firebase snapshot of frame types for FrameListFragment. It caches the raw
 * value as JSON in AppPrefs, converts each child into a FrameType, appends it to the fragment's
 * frames list and pushes that list to the pager adapter.
 */
package app.editor.panels;

import androidx.annotation.NonNull;

import app.prefs.AppPrefs;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.FrameType;

public class FrameDataListener implements ValueEventListener {

    public final FrameListFragment frameFragment;

    public FrameDataListener(FrameListFragment frameFragment) {
        this.frameFragment = frameFragment;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        // The whole snapshot is serialized, so the next loadFrames call reads the cache instead of
        // fetching again.
        AppPrefs.setFrameJson(new Gson().toJson(snapshot.getValue()));
        for (DataSnapshot item : snapshot.getChildren()) {
            FrameType frameType = item.getValue(FrameType.class);
            // Appends without clearing, in the snapshot's child order. Unlike the cached path,
            // this list is not sorted by position.
            frameFragment.frames.add(frameType);
        }

        // The adapter must already exist. setupViews creates it before loadFrames starts the
        // fetch.
        frameFragment.adapter.setFrameTypes(frameFragment.frames);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }
}
