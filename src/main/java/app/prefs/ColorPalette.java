/*
 * Supplies a fixed palette of 66 color strings in #RRGGBB form, always in the same order.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {
    /**
     * Builds a new ArrayList on every call, so a caller may add, remove or reorder entries without
     * affecting other callers; it also repeats all 66 adds each time, so keep the result if it is
     * needed often.
     */
    public static List<String> getPaletteColors(){
        List<String> list = new ArrayList<>();
        // Index 0. The order of the adds is the order callers receive, so inserting a color here
        // shifts the index of every later entry.
        list.add("#FFFFFF");
        list.add("#FF8A80");
        list.add("#FF5252");
        list.add("#FF1744");
        list.add("#D50000");
        list.add("#FF80AB");
        list.add("#FF4081");
        list.add("#F50057");
        list.add("#C51162");
        list.add("#EA80FC");
        list.add("#E040FB");
        list.add("#D500F9");
        list.add("#AA00FF");
        list.add("#B388FF");
        list.add("#7C4DFF");
        list.add("#651FFF");
        list.add("#6200EA");
        list.add("#8C9EFF");
        list.add("#536DFE");
        list.add("#3D5AFE");
        list.add("#304FFE");
        list.add("#82B1FF");
        list.add("#448AFF");
        list.add("#2979FF");
        list.add("#2962FF");
        list.add("#80D8FF");
        list.add("#40C4FF");
        list.add("#00B0FF");
        list.add("#0091EA");
        list.add("#84FFFF");
        list.add("#18FFFF");
        list.add("#00E5FF");
        list.add("#00B8D4");
        list.add("#A7FFEB");
        list.add("#64FFDA");
        list.add("#1DE9B6");
        list.add("#00BFA5");
        list.add("#B9F6CA");
        list.add("#69F0AE");
        list.add("#00E676");
        list.add("#00C853");
        list.add("#CCFF90");
        list.add("#B2FF59");
        list.add("#76FF03");
        list.add("#64DD17");
        list.add("#F4FF81");
        list.add("#EEFF41");
        list.add("#C6FF00");
        list.add("#AEEA00");
        list.add("#FFFF8D");
        list.add("#FFFF00");
        list.add("#FFEA00");
        list.add("#FFD600");
        list.add("#FFE57F");
        list.add("#FFD740");
        list.add("#FFC400");
        list.add("#FFAB00");
        list.add("#FFD180");
        list.add("#FFAB40");
        list.add("#FF9100");
        list.add("#FF6D00");
        list.add("#FF9E80");
        list.add("#FF6E40");
        list.add("#FF3D00");
        list.add("#DD2C00");
        // Last entry, at index 65. Every entry has six hex digits and no alpha digits.
        list.add("#000000");
        return list;
    }
}
