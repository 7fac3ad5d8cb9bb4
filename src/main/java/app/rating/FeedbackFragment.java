/*
 * Shows a feedback screen for one of three rating levels. The level comes in as an int argument,
 * onCreate maps it to a RatingLevel, and onViewCreated binds the views, registers this fragment as
 * their click listener and applies the matching show*State method. Each state sets the two prompt
 * texts, makes one of the three action buttons visible, marks one face image selected and puts its
 * label in the accent colour. Tapping a face switches state in place, while tapping the visible
 * button composes an email or opens the store listing and then notifies a host activity that
 * implements FeedbackListener.
 */
package app.rating;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FeedbackFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the level int and from which onCreate reads it
     * back.
     */
    public static final String SELECTED_KEY = "selected_key";
    /**
     * Kept as the level when the fragment has no arguments; onViewCreated picks the first
     * displayed state from it.
     */
    public RatingLevel selectedLevel = RatingLevel.EXCELLENT;

    public TextView askButton;
    public TextView sendButton;
    public TextView giveButton;

    public TextView comment1Text;
    public TextView comment2Text;

    public ImageView badImage;
    public ImageView goodImage;
    public ImageView excellentImage;

    public TextView badText;
    public TextView goodText;
    public TextView excellentText;

    /**
     * Stays null unless the host context implements the interface, so every use is null-checked.
     */
    public FeedbackListener listener;

    /**
     * The framework recreates fragments through this no-arg constructor, so the level travels in
     * the arguments bundle instead of constructor parameters.
     */
    public FeedbackFragment() {

    }

    /**
     * Must run before any show*State call or click handling, because those dereference these
     * fields directly.
     */
    private void bindViews(View rootView) {
        askButton = rootView.findViewById(R.id.btnAsk);
        sendButton = rootView.findViewById(R.id.btnSend);
        giveButton = rootView.findViewById(R.id.btnGive);

        comment1Text = rootView.findViewById(R.id.tvComment1);
        comment2Text = rootView.findViewById(R.id.tvComment2);

        badImage = rootView.findViewById(R.id.imgBad);
        goodImage = rootView.findViewById(R.id.imgGood);
        excellentImage = rootView.findViewById(R.id.imgExcellent);

        badText = rootView.findViewById(R.id.tvBad);
        goodText = rootView.findViewById(R.id.tvGood);
        excellentText = rootView.findViewById(R.id.tvExcellent);
    }

    private void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getString(R.string.application_id));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store activity off the back stack once the user leaves it;
        // NEW_DOCUMENT is used from Lollipop on, with CLEAR_WHEN_TASK_RESET on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getString(R.string.application_id))));
        }
    }

    /**
     * All three images and labels are reset, not just the chosen one, because a tap can switch
     * from any other state in place.
     */
    private void showBadState() {
        comment1Text.setText(getContext().getString(R.string.need_help));
        comment2Text.setText(getContext().getString(R.string.dont_worry));
        askButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        giveButton.setVisibility(View.GONE);

        badImage.setSelected(true);
        goodImage.setSelected(false);
        excellentImage.setSelected(false);

        badText.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        goodText.setTextColor(getContext().getResources().getColor(R.color.text_color));
        excellentText.setTextColor(getContext().getResources().getColor(R.color.text_color));
    }

    /**
     * Stores the level as its int code (0, 1 or 2, as in RatingLevel) in the arguments so it
     * survives the fragment being recreated.
     */
    public static FeedbackFragment newInstance(int selectedKey) {
        Bundle args = new Bundle();
        args.putInt(SELECTED_KEY, selectedKey);

        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Good state shows only the send button, which leads to the same email as the ask button.
     */
    private void showGoodState() {
        comment1Text.setText(getContext().getString(R.string.give_suggestion));
        comment2Text.setText(getContext().getString(R.string.or_may_be));
        askButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        giveButton.setVisibility(View.GONE);

        badImage.setSelected(false);
        goodImage.setSelected(true);
        excellentImage.setSelected(false);

        badText.setTextColor(getContext().getResources().getColor(R.color.text_color));
        goodText.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        excellentText.setTextColor(getContext().getResources().getColor(R.color.text_color));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FeedbackListener) listener = (FeedbackListener) context;
    }

    /**
     * Face taps only change the displayed state; the three action buttons do their work first and
     * then notify the listener.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBad) {
            showBadState();
        } else if (view.getId() == R.id.imgGood) {
            showGoodState();
        } else if (view.getId() == R.id.imgExcellent) {
            showExcellentState();
        } else if (view.getId() == R.id.btnAsk) {
            sendEmail();
            if (listener != null) {
                listener.onActionCompleted();
            }
        } else if (view.getId() == R.id.btnSend) {
            sendEmail();
            if (listener != null) {
                listener.onActionCompleted();
            }
        } else if (view.getId() == R.id.btnGive) {
            openPlayStore();
            if (listener != null) {
                listener.onActionCompleted();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when built through the plain constructor, selectedLevel
        // keeps its EXCELLENT default.
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments lacking SELECTED_KEY select
            // BAD.
            int selectedId = getArguments().getInt(SELECTED_KEY);
            // Maps the codes back to levels; any other int, such as 5, falls through to EXCELLENT.
            switch (selectedId) {
                case 0:
                    selectedLevel = RatingLevel.BAD;
                    break;
                case 1:
                    selectedLevel = RatingLevel.GOOD;
                    break;
                case 2:
                    selectedLevel = RatingLevel.EXCELLENT;
                    break;
                default:
                    selectedLevel = RatingLevel.EXCELLENT;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because the listener setup and the state call below both use the
        // bound fields.
        bindViews(view);

        badImage.setOnClickListener(this);
        goodImage.setOnClickListener(this);
        excellentImage.setOnClickListener(this);

        askButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        giveButton.setOnClickListener(this);

        switch (selectedLevel) {
            case BAD:
                showBadState();
                break;
            case GOOD:
                showGoodState();
                break;
            case EXCELLENT:
                showExcellentState();
                break;
            default:
                showExcellentState();
        }
    }

    /**
     * Excellent state shows only the give button, which opens the store listing.
     */
    private void showExcellentState() {
        comment1Text.setText(getContext().getString(R.string.thank_you));
        comment2Text.setText(getContext().getString(R.string.please_give));
        askButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        giveButton.setVisibility(View.VISIBLE);

        badImage.setSelected(false);
        goodImage.setSelected(false);
        excellentImage.setSelected(true);

        badText.setTextColor(getContext().getResources().getColor(R.color.text_color));
        goodText.setTextColor(getContext().getResources().getColor(R.color.text_color));
        excellentText.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
    }

    private void sendEmail() {
        // Uri.encode escapes spaces and symbols in the body text so the mailto query stays a valid
        // URI.
        String uriText = "mailto:" + getContext().getResources().getString(R.string.email_address) + "?body=" + Uri.encode(getString(R.string.write_problems_suggestions));
        String appName = "";
        // Reads an app_name entry from the application's manifest meta-data; any failure,
        // including an absent meta-data bundle, leaves appName empty.
        try {
            appName = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.
                    getString("app_name");
        } catch (Exception e) {
            //do nothing
        }
        // The subject is only appended when a name was found, for example producing
        // mailto:...?body=...&subject=My%20App.
        if (!TextUtils.isEmpty(appName)) {
            uriText += "&subject=" + Uri.encode(appName);
        }
        // ACTION_SENDTO with a mailto URI restricts handlers to email apps, and the chooser lets
        // the user pick one each time.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse(uriText));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
    }

    /**
     * Lets the host activity learn that the user finished an action, either sending email or
     * opening the store.
     */
    public interface FeedbackListener {
        void onActionCompleted();
    }
}
