/*
 * Receiver for drag moves and swipe dismissals, given as adapter positions.
 */
package app.ui;

public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
