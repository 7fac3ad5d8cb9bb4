// Test-only shim for the host, not app code: Robolectric 4.18.1's wallpaper shadow names this
// SDK 36 type in its method signatures, and the SDK 35 android-all jar lacks it, so loading
// WallpaperManager failed with NoClassDefFoundError (robolectric issue 11520: a newer compile SDK
// on the test class path hides it). The empty type lets the shadow load; nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
