/*
 * Captures the generic type List<StickerCategory> so Gson can parse the stored sticker JSON into a
 * typed list.
 */
package app.editor.panels;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.List;

public class StickerCategoryTypeToken extends TypeToken<List<StickerCategory>> {
}
