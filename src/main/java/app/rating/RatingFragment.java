/*
 * Shows the three rating faces and, when one is tapped, asks the parent RatingContainerFragment to
 * swap in the feedback screen for that level.
 */
package app.rating;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RatingFragment extends Fragment implements View.OnClickListener {

    public RatingFragment() {

    }


    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing unless this fragment is nested inside a RatingContainerFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof RatingContainerFragment) {
            if (view.getId() == R.id.imgBad) {
                ((RatingContainerFragment) parentFragment).showBadFeedback();
            } else if (view.getId() == R.id.imgGood) {
                ((RatingContainerFragment) parentFragment).showGoodFeedback();
            } else if (view.getId() == R.id.imgExcellent) {
                ((RatingContainerFragment) parentFragment).showExcellentFeedback();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same face view ids that FeedbackFragment handles, each mapped to its own level.
        view.findViewById(R.id.imgBad).setOnClickListener(this);
        view.findViewById(R.id.imgGood).setOnClickListener(this);
        view.findViewById(R.id.imgExcellent).setOnClickListener(this);
    }
}
