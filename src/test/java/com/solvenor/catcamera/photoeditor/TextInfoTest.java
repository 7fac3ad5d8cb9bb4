/*
 * Checks that a TextInfo built from a TextSticker keeps its text and ALIGN_OPPOSITE alignment
 * through writeToParcel and CREATOR.
 */
package com.solvenor.catcamera.photoeditor;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextInfoTest {

    @Test
    public void alignmentSurvivesAParcel() {
        TextSticker sticker = new TextSticker(RuntimeEnvironment.getApplication());
        sticker.setText("Hello");
        sticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        Parcel parcel = Parcel.obtain();
        new TextInfo(sticker).writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading; otherwise createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        TextInfo copy = TextInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Hello", copy.getText());
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, copy.getAlignment());
    }
}
