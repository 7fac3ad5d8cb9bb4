/*
 * Callbacks for card selection, card taps and taps on blank space.
 */
package collage.touch;

import com.thuytrinh.android.collageviews.CardView;

public interface OnCardActionListener {
  void onCardTapped(CardView cardView);
  void onCardSelected(CardView cardView);
  void onBlankTapped();
}
