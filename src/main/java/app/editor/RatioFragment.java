/*
 * Offers a row of aspect-ratio labels plus an optional "full" label, marks the chosen label in red
 * and reports each choice to a RatioListener host. selectedIndex links the two paths: a click or
 * setSelectedIndex stores it, and highlightSelected reads it when the view is built so that a
 * recreated view marks the same label. Index 0 is full, and 1 to 11 follow the order 1:1, 4:5,
 * 5:4, 3:4, 4:3, 2:3, 3:2, 9:16, 16:9, 1:2, 2:1. showFull comes from the arguments on first
 * creation and from saved state afterwards, because onViewCreated empties the arguments.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.R;
import app.base.BaseEditorFragment;

public class RatioFragment extends BaseEditorFragment {
    /**
     * The same key is used in the arguments bundle and in the saved-state bundle.
     */
    public static final String SHOW_FULL_KEY = "show_full";
    public RatioListener listener;
    public HorizontalScrollView scrollView;
    /**
     * Stays true for createInstance, which sets no arguments.
     */
    public boolean showFull = true;

    public TextView fullRatioText;
    public TextView ratio1x1Text;
    public TextView ratio4x5Text;
    public TextView ratio5x4Text;
    public TextView ratio3x4Text;
    public TextView ratio4x3Text;
    public TextView ratio2x3Text;
    public TextView ratio3x2Text;
    public TextView ratio9x16Text;
    public TextView ratio16x9Text;
    public TextView ratio1x2Text;
    public TextView ratio2x1Text;
    public int selectedIndex = 0;

    public RatioFragment() {
        // Required empty public constructor
    }


    /**
     * The flag goes into the arguments so that onCreate can read it after the framework creates
     * the fragment.
     */
    public static RatioFragment newInstance(boolean showFull) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_FULL_KEY, showFull);
        RatioFragment fragment = new RatioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RatioListener) {
            listener = (RatioListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // After onViewCreated clears the bundle, getBoolean on the empty bundle returns false,
            // so a recreated fragment takes showFull from its saved state instead.
            showFull = getArguments().getBoolean(SHOW_FULL_KEY);
        }
        // Saved state overrides the arguments. If the key is missing, the value read from the
        // arguments is kept.
        if (savedInstanceState != null) {
            showFull = savedInstanceState.getBoolean(SHOW_FULL_KEY, showFull);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves showFull because the arguments no longer hold it once onViewCreated has cleared
        // them.
        outState.putBoolean(SHOW_FULL_KEY, showFull);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ratio, container, false);
        bindViews(view);
        bindClickListeners();
        // Must follow bindViews, because it reads the label fields that bindViews assigns.
        highlightSelected();
        return view;
    }

    private void highlightSelected() {
        // This only hides the full label. Nothing here makes it visible again, so a visible label
        // depends on the layout default.
        if (!showFull) {
            fullRatioText.setVisibility(View.GONE);
        }
        TextView selectedView = null;
        // Any index outside 0 to 11 falls back to the full label.
        switch (selectedIndex) {
            case 0:
                selectedView = fullRatioText;
                break;
            case 1:
                selectedView = ratio1x1Text;

                break;
            case 2:
                selectedView = ratio4x5Text;

                break;
            case 3:
                selectedView = ratio5x4Text;
                break;
            case 4:
                selectedView = ratio3x4Text;
                break;
            case 5:
                selectedView = ratio4x3Text;
                break;
            case 6:
                selectedView = ratio2x3Text;
                break;
            case 7:
                selectedView = ratio3x2Text;
                break;
            case 8:
                selectedView = ratio9x16Text;
                break;
            case 9:
                selectedView = ratio16x9Text;
                break;
            case 10:
                selectedView = ratio1x2Text;
                break;
            case 11:
                selectedView = ratio2x1Text;
                break;
            default:
                selectedView = fullRatioText;
                break;
        }
        // Only the selected label is colored here. The others keep the layout's color until
        // resetTextColors runs on the next click.
        selectedView.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Same clearing as in onCreate's bundle handling. A recreated fragment then reads
            // showFull from onSaveInstanceState's bundle.
            getArguments().clear();
        }
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll);
        fullRatioText = view.findViewById(R.id.tvFull);
        ratio1x1Text = view.findViewById(R.id.tv1_1);
        ratio4x5Text = view.findViewById(R.id.tv4_5);
        ratio5x4Text = view.findViewById(R.id.tv5_4);
        ratio3x4Text = view.findViewById(R.id.tv3_4);
        ratio4x3Text = view.findViewById(R.id.tv4_3);
        ratio2x3Text = view.findViewById(R.id.tv2_3);
        ratio3x2Text = view.findViewById(R.id.tv3_2);
        ratio9x16Text = view.findViewById(R.id.tv9_16);
        ratio16x9Text = view.findViewById(R.id.tv16_9);
        ratio1x2Text = view.findViewById(R.id.tv1_2);
        ratio2x1Text = view.findViewById(R.id.tv2_1);
    }

    private void bindClickListeners() {
        // The full label has its own handler because it calls setFitToScreen(true) and
        // onFullRatioSelected instead of onRatioSelected.
        fullRatioText.setOnClickListener(v -> onFullRatioClick());
        ratio1x1Text.setOnClickListener(this::onRatioClick);
        ratio4x5Text.setOnClickListener(this::onRatioClick);
        ratio5x4Text.setOnClickListener(this::onRatioClick);
        ratio3x4Text.setOnClickListener(this::onRatioClick);
        ratio4x3Text.setOnClickListener(this::onRatioClick);
        ratio2x3Text.setOnClickListener(this::onRatioClick);
        ratio3x2Text.setOnClickListener(this::onRatioClick);
        ratio9x16Text.setOnClickListener(this::onRatioClick);
        ratio16x9Text.setOnClickListener(this::onRatioClick);
        ratio1x2Text.setOnClickListener(this::onRatioClick);
        ratio2x1Text.setOnClickListener(this::onRatioClick);

    }

    public void onFullRatioClick() {
        resetTextColors();
        fullRatioText.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        if (listener != null) {
            // The host is told to fit the content before it receives the full-ratio selection.
            listener.setFitToScreen(true);
            listener.onFullRatioSelected();
        }
        // Set whether or not a listener is present.
        selectedIndex = 0;
    }

    public void onRatioClick(View v) {
        int left = v.getLeft();
        int viewWidth = v.getWidth();
        int scrollViewWidth = scrollView.getWidth();
        // Centers the tapped label in the scroll view. For example, with left 500, label width 100
        // and scroll width 400, the target is 500 - 200 + 50 = 350.
        int scrollValue = left - scrollViewWidth / 2 + viewWidth / 2;
        scrollView.smoothScrollTo(scrollValue, 0);
        resetTextColors();
        // The label is highlighted before the listener check, so it turns red even when no host is
        // attached.
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        }

        // Without a listener, selectedIndex keeps its old value, unlike onFullRatioClick.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        // setFitToScreen(false) always comes before onRatioSelected. Its default implementation
        // does nothing.
        listener.setFitToScreen(false);
        // The id order here differs from the index order. For example, tv4_3 sets 5 and tv3_4 sets
        // 4, matching the cases in highlightSelected. An unmatched id leaves selectedIndex
        // unchanged.
        if (id == R.id.tv1_1) {
            listener.onRatioSelected(1, 1);
            selectedIndex = 1;
        } else if (id == R.id.tv4_5) {
            listener.onRatioSelected(4, 5);
            selectedIndex = 2;
        } else if (id == R.id.tv5_4) {
            listener.onRatioSelected(5, 4);
            selectedIndex = 3;
        } else if (id == R.id.tv4_3) {
            listener.onRatioSelected(4, 3);
            selectedIndex = 5;
        } else if (id == R.id.tv3_4) {
            listener.onRatioSelected(3, 4);
            selectedIndex = 4;
        } else if (id == R.id.tv9_16) {
            listener.onRatioSelected(9, 16);
            selectedIndex = 8;
        } else if (id == R.id.tv16_9) {
            listener.onRatioSelected(16, 9);
            selectedIndex = 9;
        } else if (id == R.id.tv2_3) {
            listener.onRatioSelected(2, 3);
            selectedIndex = 6;
        } else if (id == R.id.tv3_2) {
            listener.onRatioSelected(3, 2);
            selectedIndex = 7;
        } else if (id == R.id.tv1_2) {
            listener.onRatioSelected(1, 2);
            selectedIndex = 10;
        } else if (id == R.id.tv2_1) {
            listener.onRatioSelected(2, 1);
            selectedIndex = 11;
        }


    }

    private void resetTextColors() {
        // Whites out all twelve labels, including full, before the caller colors the new choice.
        fullRatioText.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x1Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x5Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio5x4Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x4Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x3Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x3Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x2Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio9x16Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio16x9Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x2Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x1Text.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    /**
     * Sets no arguments, so showFull stays true and the full label is shown.
     */
    public static RatioFragment createInstance() {
        RatioFragment ratioFragment = new RatioFragment();
        return ratioFragment;
    }


    public void setSelectedIndex(int selectedIndex) {
        // Takes effect the next time onCreateView runs. A view that already exists is not
        // repainted.
        this.selectedIndex = selectedIndex;
    }

    public interface RatioListener {
        /**
         * The host receives the width and height terms as separate ints, for example 16 and 9 for
         * 16:9.
         */
        void onRatioSelected(int widthRatio, int heightRatio);

        void onFullRatioSelected();

        /** Full fits the content to the photo; a ratio sizes it by that ratio. */
        default void setFitToScreen(boolean fitToScreen) {
        }
    }
}
