// Stand-in for the text settings interface of the modified sticker library the app uses (no
// registry serves it): what TextInfo copies from a text sticker.
package com.xiaopo.flying.sticker;

import android.text.Layout;

public interface TextShape {
    String getText();

    int getTextColor();

    int getBackgroundColor();

    int getTextStyle();

    int getPaintFlags();

    Layout.Alignment getAlignment();
}
