/*
 * Wraps one private SharedPreferences file behind a lazily created singleton with generic typed
 * get and put. init must run before get, put or clear, each of which throws otherwise; contains
 * returns false instead.
 */
package app.prefs;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    public static final String PREFS_NAME = "mixmergephoto";

    public static SharedPrefsHelper instance;

    public SharedPreferences prefs;

    /**
     * Creates the instance on the first call. Its prefs field stays null until init is called on
     * it.
     */
    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }


    public void init(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }



    /**
     * Dispatches on the requested class and reads with a fixed default for an absent key: an empty
     * string, false, or zero for Float, Integer and Long. Any other class returns null without
     * reading.
     */
    public  <T> T get(String key, Class<T> clazz) {
        if (prefs == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }

        if (clazz == String.class) {
            return (T) prefs.getString(key, "");
        } else if (clazz == Boolean.class) {
            return (T)Boolean.valueOf(prefs.getBoolean(key, false));
        } else if (clazz == Float.class) {
            return (T) Float.valueOf(prefs.getFloat(key, 0));
        } else if (clazz == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        } else if (clazz == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, 0));
        } else {
            return null;
        }
    }


    /**
     * Picks the editor method from the runtime type of data. A value of another type, or null,
     * matches no branch, so nothing is written, though apply still runs.
     */
    public <T> void put(String key, T data) {
        if (prefs == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer)data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        editor.apply();
    }

    public void clear() {
        if (prefs == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        prefs.edit().clear().apply();
    }

    public boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }
}
