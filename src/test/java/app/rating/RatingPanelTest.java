/*
 * Tests the rating panel's flow through its child fragments. RatingContainerFragment shows
 * RatingFragment first in R.id.flContain. Tapping a level swaps in a FeedbackFragment for that
 * level, which shows one action: ask opens a mail chooser for a bad rating, give opens the store
 * listing for an excellent one, and send is shown for a good one. The helpers flush the
 * container's child transactions before reading which child is shown.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingPanelTest {

    /**
     * Kept so that tests can read the intents the activity was asked to start.
     */
    private FragmentActivity activity;

    private RatingContainerFragment showPanel() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);
        RatingContainerFragment container = RatingContainerFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), container).commitNow();
        // The container adds its first child during its own lifecycle; flushing the child
        // transactions makes RatingFragment present before the test looks for it.
        container.getChildFragmentManager().executePendingTransactions();
        return container;
    }

    private Fragment shownChild(RatingContainerFragment container) {
        // A tap commits the child swap, which can still be pending, so it is run before the
        // lookup.
        container.getChildFragmentManager().executePendingTransactions();
        return container.getChildFragmentManager().findFragmentById(R.id.flContain);
    }

    @Test
    public void badRatingOpensFeedbackWhoseAskButtonStartsTheMailChooser() {
        RatingContainerFragment container = showPanel();
        assertTrue(shownChild(container) instanceof RatingFragment);

        container.ratingFragment.getView().findViewById(R.id.imgBad).performClick();
        FeedbackFragment feedback = (FeedbackFragment) shownChild(container);
        assertEquals(RatingLevel.BAD, feedback.selectedLevel);
        assertEquals(View.VISIBLE, feedback.askButton.getVisibility());
        assertEquals(View.GONE, feedback.giveButton.getVisibility());
        assertTrue(feedback.badImage.isSelected());

        feedback.askButton.performClick();
        // The ask button starts a chooser that wraps a SENDTO intent; its mailto URI carries the
        // text in the body query parameter.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:feedback@example.com?body="));
    }

    @Test
    public void excellentRatingRatesInTheStore() {
        RatingContainerFragment container = showPanel();
        container.ratingFragment.getView().findViewById(R.id.imgExcellent).performClick();
        FeedbackFragment feedback = (FeedbackFragment) shownChild(container);
        assertEquals(View.VISIBLE, feedback.giveButton.getVisibility());

        feedback.giveButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent opens the app's listing by its package id.
        assertEquals("market://details?id=com.ralvavia.mixmergephoto", store.getDataString());
    }

    @Test
    public void switchingLevelOnTheFeedbackScreenSwapsTheAction() {
        RatingContainerFragment container = showPanel();
        container.ratingFragment.getView().findViewById(R.id.imgGood).performClick();
        FeedbackFragment feedback = (FeedbackFragment) shownChild(container);
        assertEquals(View.VISIBLE, feedback.sendButton.getVisibility());

        // Tapping another level on the feedback screen switches the action in place, without going
        // back: bad shows ask and hides send, and the selection moves from the good image to the
        // bad one.
        feedback.badImage.performClick();
        assertEquals(View.VISIBLE, feedback.askButton.getVisibility());
        assertEquals(View.GONE, feedback.sendButton.getVisibility());
        assertTrue(feedback.badImage.isSelected());
        assertTrue(!feedback.goodImage.isSelected());
    }
}
