/*
 * Declares a callback that hands one integer index to whoever implements it.
 */
package app.edit.transform;

public interface OnIndexListener {
    void onIndexSelected(int index);
}
