// Stand-in for Firebase Analytics (not rebuilt here): events are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Names and params go unchecked here, while Firebase Analytics validates event names and drops
     * invalid events.
     */
    public void logEvent(String name, Bundle params) {
    }
}
