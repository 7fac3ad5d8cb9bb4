/*
 * Wraps one private SharedPreferences file as a lazily created singleton. It reads and writes
 * values by key, choosing the typed getter from the requested class and the typed putter from the
 * value's runtime type.
 */
package app.util;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * init must run before get, put or clearAll, which throw otherwise; contains returns false instead.
 */
public class PrefsManager {
    public static final String PREF_NAME = "mixmergephoto";

    public SharedPreferences prefs;

    public static PrefsManager instance;

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void init(@NonNull Context context) {
        // Opens the file named by PREF_NAME in private mode; calling it again just rebinds prefs.
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public <T> T get(String key, Class<T> clazz) {
        T exValue = null;
        if (prefs == null) throw new RuntimeException("Please int Shared Preferences first!");
        // A missing key gives the type's default: "" for String, false, 0.0f, 0 or 0L. Any class
        // other than these five returns null.
        if (clazz == String.class) exValue = (T) prefs.getString(key, "");
        else if (clazz == Boolean.class) exValue = (T) (Boolean) prefs.getBoolean(key, false);
        else if (clazz == Float.class) exValue = (T) (Float) prefs.getFloat(key, 0.0f);
        else if (clazz == Integer.class) exValue = (T) (Integer) prefs.getInt(key, 0);
        else if (clazz == Long.class) exValue = (T) (Long) prefs.getLong(key, 0);
        return exValue;
    }

    public <T> void put(String key, T t) {
        if (prefs == null) throw new RuntimeException("Please int Shared Preferences first!");
        SharedPreferences.Editor editor = prefs.edit();
        // Values of other types, and null, are skipped, but apply still runs with an empty edit.
        if (t instanceof String) editor.putString(key, (String) t);
        else if (t instanceof Boolean) editor.putBoolean(key, (Boolean) t);
        else if (t instanceof Float) editor.putFloat(key, (Float) t);
        else if (t instanceof Integer) editor.putInt(key, (Integer) t);
        else if (t instanceof Long) editor.putLong(key, (Long) t);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after put already sees the new value.
        editor.apply();
    }

    public void clearAll() {
        if (prefs == null) throw new RuntimeException("Please int Shared Preferences first!");
        // Removes every key in this preferences file.
        prefs.edit().clear().apply();
    }

    public boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }
}
