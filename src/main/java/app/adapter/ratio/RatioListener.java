/*
 * Receives the adapter position of the tapped ratio.
 */
package app.adapter.ratio;

public interface RatioListener {
    void onRatioSelected(int position);
}
