/*
 * Outcome hooks for the image save methods: written or failed.
 */
package app.prefs;

public interface CropCallback {
    void onSaved();
    void onFailed();
}
