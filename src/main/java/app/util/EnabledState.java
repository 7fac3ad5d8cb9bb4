/*
 * Holds one shared, mutable enabled flag, false by default, through a lazily created static
 * instance.
 */
package app.util;

public class EnabledState {
    public boolean enabled = false;

    public static EnabledState instance;

    public static EnabledState getInstance() {
        if (instance == null) {
            instance = new EnabledState();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
