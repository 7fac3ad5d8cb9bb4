package app.ui;

/**
 * ItemTouchCallback calls onItemSelected for non-idle states and onItemClear afterwards.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();

}
