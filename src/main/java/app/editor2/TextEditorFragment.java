/*
 * Edits one text sticker through an EditText for the text, icons that open color and font pickers,
 * style toggles and three alignment choices. The TextInfo comes from the arguments built by
 * newInstance or from saved state, and bindTextInfo shows it. The toggles and color setters change
 * it in place, and each change is then reported to the host through TextEditorListener. Selected
 * toggles and the active alignment are tinted with the accent color, and the others with white.
 * Bold, underline and strike-through are kept as Paint flag bits inside the value behind
 * getSpacing and setSpacing.
 */
package app.editor2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.photo.editor.R;
import app.base.BaseEditorFragment;

import com.solvenor.catcamera.photoeditor.TextInfo;

public class TextEditorFragment extends BaseEditorFragment {
    /**
     * Bundle key shared by the arguments from newInstance and the saved instance state.
     */
    public static final String TEXT_KEY = "text_key";
    /**
     * Changed in place by the toggles and color setters, and written out again in
     * onSaveInstanceState.
     */
    public TextInfo textInfo;

    public ImageView addTextStickerView;
    public ImageView bgColorView;
    public ImageView textColorView;
    public ImageView fontView;
    public ImageView boldView;
    public ImageView italicView;
    public ImageView underlineView;
    public ImageView strikeThroughView;
    public ImageView alignLeftView;
    public ImageView alignCenterView;
    public ImageView alignRightView;
    public EditText editText;

    /**
     * Set in onAttach only when the host context implements the interface; every callback checks
     * it for null first.
     */
    public TextEditorListener listener;

    public interface TextEditorListener {
        void onAddTextStickerClicked();
        void onBgColorClicked();
        void onTextColorClicked();
        void onFontClicked();

        void onItalicChanged();
        void onBoldChanged();
        void onStrikeThroughChanged();
        void onUnderlineChanged();

        void onAlignmentChanged(Layout.Alignment alignment);

        void onTextEdited(String text);
    }


    public TextEditorFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextEditorListener) {
            listener = (TextEditorListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            textInfo = getArguments().getParcelable(TEXT_KEY);
        }
        // Read after the arguments, so a saved TextInfo wins over the one passed at creation.
        if (savedInstanceState != null) {
            textInfo = savedInstanceState.getParcelable(TEXT_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TEXT_KEY, textInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Once cleared, a recreated instance reads its TextInfo from the saved state.
            getArguments().clear();
        }
        // Views must be bound before the click listeners and bindTextInfo use them.
        bindViews(view);
        setClickListeners();
        bindTextInfo();
    }

    private void bindViews(View view) {
        addTextStickerView = view.findViewById(R.id.imgAddTextSticker);
        bgColorView = view.findViewById(R.id.imgBgColor);
        textColorView = view.findViewById(R.id.imgTextColor);
        fontView = view.findViewById(R.id.imgFont);
        boldView = view.findViewById(R.id.imgBold);
        italicView = view.findViewById(R.id.imgItalic);
        underlineView = view.findViewById(R.id.imgUnderline);
        strikeThroughView = view.findViewById(R.id.imgStrikeThrough);
        alignLeftView = view.findViewById(R.id.imgAlignLeft);
        alignCenterView = view.findViewById(R.id.imgAlignCenter);
        alignRightView = view.findViewById(R.id.imgAlignRight);
        editText = view.findViewById(R.id.edtText);
    }

    private void bindTextInfo() {
        if (textInfo != null) {
            // The text is set before the watcher is added below, so filling the field does not
            // echo back through onTextEdited.
            editText.setText(textInfo.getText());
            bgColorView.setColorFilter(textInfo.getTextColor());
            textColorView.setColorFilter(textInfo.getTextSize());

            Layout.Alignment alignment = textInfo.getAlignment();
            // A TextInfo without an alignment is shown as centered.
            if (alignment == null) {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }

            int accentColor = getContext().getResources().getColor(R.color.colorAccent);
            // Only the matching alignment icon gets the accent tint; the other two keep the tint
            // from the layout.
            switch (alignment ) {
                case  ALIGN_NORMAL:
                    alignLeftView.setColorFilter(accentColor);
                    break;
                case ALIGN_CENTER:
                    alignCenterView.setColorFilter(accentColor);
                    break;
                case ALIGN_OPPOSITE:
                    alignRightView.setColorFilter(accentColor);
                    break;

            }

            // The italic icon follows isBold, the same value that toggleItalic flips.
            if (textInfo.isBold()) {
                italicView.setColorFilter(accentColor);
            }

            int spacing = textInfo.getSpacing();
            // Each style is one Paint flag bit tested with its own mask, so the three checks are
            // independent of each other.
            boolean isBold = (spacing & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
            if (isBold) {
                boldView.setColorFilter(accentColor);
            }

            boolean isUnderline = (spacing & Paint.UNDERLINE_TEXT_FLAG) != 0;
            if (isUnderline) {
                underlineView.setColorFilter(accentColor);
            }

            boolean isStrikeThrough = (spacing & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
            if (isStrikeThrough) {
                strikeThroughView.setColorFilter(accentColor);
            }
        }

        // A new watcher is added each time the view is created, on that view's own EditText.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    // Reports the whole current text after every change, not just the edited
                    // range.
                    listener.onTextEdited(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setClickListeners() {
        addTextStickerView.setOnClickListener(view -> onAddTextStickerClick());
        bgColorView.setOnClickListener(view -> onBgColorClick());
        textColorView.setOnClickListener(view -> onTextColorClick());
        fontView.setOnClickListener(view -> onFontClick());
        boldView.setOnClickListener(view -> toggleBold());
        italicView.setOnClickListener(view -> toggleItalic());
        underlineView.setOnClickListener(view -> toggleUnderline());
        strikeThroughView.setOnClickListener(view -> toggleStrikeThrough());
        alignLeftView.setOnClickListener(view -> alignLeft());
        alignCenterView.setOnClickListener(view -> alignCenter());
        alignRightView.setOnClickListener(view -> alignRight());
    }


    public void onAddTextStickerClick() {
        if (listener != null) {
            listener.onAddTextStickerClicked();
        }
    }

    public void onBgColorClick() {
        if (listener != null) {
            listener.onBgColorClicked();
        }
    }

    public void onTextColorClick() {
        if (listener != null) {
            listener.onTextColorClicked();
        }
    }

    /**
     * Stores the color through setTextSize and tints the text color icon with it; calls made while
     * the fragment is not added are dropped, not queued.
     */
    public void setTextColor(int color) {
        if (isAdded()) {
            textInfo.setTextSize(color);
            textColorView.setColorFilter(color);
        }
    }

    /**
     * Stores the color in textInfo and tints the background icon; calls made while the fragment is
     * not added are dropped.
     */
    public void setBgColor(int color) {
        if (isAdded()) {
            textInfo.setBackgroundColor(color);
            bgColorView.setColorFilter(color);
        }
    }

    public void onFontClick() {
        if (listener != null) {
            listener.onFontClicked();
        }
    }

    /**
     * XOR flips only the bold bit: spacing 0 becomes FAKE_BOLD_TEXT_FLAG and a second click
     * returns it to 0, leaving the underline and strike-through bits as they were. Needs a
     * non-null textInfo and a created view.
     */
    public void toggleBold() {
        int spacing = textInfo.getSpacing();
        spacing = spacing ^ Paint.FAKE_BOLD_TEXT_FLAG;
        boolean isBold = (spacing & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
        textInfo.setSpacing(spacing);
        boldView.setColorFilter(isBold ? getResources().getColor( R.color.colorAccent) : Color.WHITE) ;

        if (listener != null) {
            listener.onBoldChanged();
        }
    }

    /**
     * Flips the value behind isBold and setBold and tints the italic icon to match before
     * notifying the listener.
     */
    public void toggleItalic() {
        boolean isItalic = !textInfo.isBold();
        textInfo.setBold(isItalic);
        italicView.setColorFilter(isItalic ? getResources().getColor( R.color.colorAccent) : Color.WHITE) ;

        if (listener != null) {
            listener.onItalicChanged();
        }
    }

    /**
     * Same XOR pattern as toggleBold, applied to the underline bit only.
     */
    public void toggleUnderline() {
        int spacing = textInfo.getSpacing();
        spacing = spacing ^ Paint.UNDERLINE_TEXT_FLAG;
        boolean isUnderline = (spacing & Paint.UNDERLINE_TEXT_FLAG) != 0;
        textInfo.setSpacing(spacing);
        underlineView.setColorFilter(isUnderline ? getResources().getColor( R.color.colorAccent) : Color.WHITE) ;

        if (listener != null) {
            listener.onUnderlineChanged();
        }
    }

    /**
     * Same XOR pattern as toggleBold, applied to the strike-through bit only.
     */
    public void toggleStrikeThrough() {
        int spacing = textInfo.getSpacing();
        spacing = spacing ^ Paint.STRIKE_THRU_TEXT_FLAG;
        boolean isStrikeThrough = (spacing & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        textInfo.setSpacing(spacing);

        strikeThroughView.setColorFilter(isStrikeThrough ? getResources().getColor( R.color.colorAccent) : Color.WHITE) ;

        if (listener != null) {
            listener.onStrikeThroughChanged();
        }
    }

    /**
     * Alignment is reported through the listener rather than written into textInfo; ALIGN_NORMAL
     * is the left choice here.
     */
    public void alignLeft() {
        int accentColor = getContext().getResources().getColor(R.color.colorAccent);
        alignLeftView.setColorFilter(accentColor);
        alignCenterView.setColorFilter(Color.WHITE);
        alignRightView.setColorFilter(Color.WHITE);
        if (listener != null) {
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    /**
     * Tints only the center icon with the accent color and reports ALIGN_CENTER.
     */
    public void alignCenter() {
        int accentColor = getContext().getResources().getColor(R.color.colorAccent);
        alignLeftView.setColorFilter(Color.WHITE);
        alignCenterView.setColorFilter(accentColor);
        alignRightView.setColorFilter(Color.WHITE);
        if (listener != null) {
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
        }
    }

    /**
     * ALIGN_OPPOSITE is the right choice; only its icon keeps the accent tint.
     */
    public void alignRight() {
        int accentColor = getContext().getResources().getColor(R.color.colorAccent);
        alignLeftView.setColorFilter(Color.WHITE);
        alignCenterView.setColorFilter(Color.WHITE);
        alignRightView.setColorFilter(accentColor);

        if (listener != null) {
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
        }
    }

    /**
     * The TextInfo travels in the arguments so that onCreate can read it; onViewCreated clears
     * them once the first view is built.
     */
    public static TextEditorFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(TEXT_KEY, textInfo);
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
