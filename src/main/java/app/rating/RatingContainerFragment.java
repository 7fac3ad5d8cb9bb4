/*
 * Hosts the rating flow inside its own child container. Once its view exists it places a
 * RatingFragment in R.id.flContain, and the three show*Feedback methods, called by that child when
 * a face is tapped, replace it with a FeedbackFragment for the chosen level. The child fragment
 * manager keeps these swaps scoped to this fragment.
 */
package app.rating;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RatingContainerFragment extends Fragment {

    public RatingFragment ratingFragment;
    public FeedbackFragment feedbackFragment;

    public RatingContainerFragment() {
    }

    /**
     * replace removes whatever currently fills flContain; with no back stack entry, pressing back
     * does not return to the rating faces.
     */
    private void showChildFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flContain, fragment);
        transaction.commit();
    }

    public static RatingContainerFragment newInstance() {
        return new RatingContainerFragment();
    }

    public void showExcellentFeedback() {
        // The level is passed as its int code, which FeedbackFragment.onCreate maps back to the
        // enum.
        feedbackFragment = FeedbackFragment.newInstance(RatingLevel.EXCELLENT.getValue());
        showChildFragment(feedbackFragment);

    }

    public void showGoodFeedback() {
        feedbackFragment = FeedbackFragment.newInstance(RatingLevel.GOOD.getValue());
        showChildFragment(feedbackFragment);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh RatingFragment is created each time this fragment's view is created.
        ratingFragment = RatingFragment.newInstance();
        showChildFragment(ratingFragment);
    }

    public void showBadFeedback() {
        feedbackFragment = FeedbackFragment.newInstance(RatingLevel.BAD.getValue());
        showChildFragment(feedbackFragment);
    }

}
