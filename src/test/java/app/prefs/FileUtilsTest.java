/*
 * Checks that a filter download cut off partway leaves nothing that counts as downloaded. The test
 * writes a zip whose only entry has a deflate stream that ends before its last block, and points a
 * FilterItem at that entry through a jar: URL. It then runs FileUtils.downloadFilter, waits until
 * the listener's onUpdate is called with false, and asserts that filterFileExists reports no file
 * for the filter.
 */
package app.prefs;

import static com.ralvavia.mixmergephoto.ui.mixer.MixerActivityTest.waitUntil;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.sticker.StickerActionListener;

import com.solvenor.catcamera.adapter.filters.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void aDownloadCutOffPartwayLeavesNoFileThatCountsAsDownloaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's 4096 bytes come as one stored deflate block that is not marked final, so the
        // stream ends early once they are read, as a dropped connection does.
        File server = new File(activity.getCacheDir(), "server.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(server))) {
            // With no compression the 4096 zero bytes go out as stored deflate blocks, so the
            // first byte of the entry's data is a stored-block header whose lowest bit marks the
            // final block.
            zip.setLevel(Deflater.NO_COMPRESSION);
            zip.putNextEntry(new ZipEntry("lut.png"));
            zip.write(new byte[4096]);
        }
        byte[] bytes = Files.readAllBytes(server.toPath());
        // A zip local file header is 30 fixed bytes followed by the name, so with the 7-character
        // "lut.png" this is byte 37, the first data byte; zeroing it clears the final-block bit.
        bytes[30 + "lut.png".length()] = 0;
        Files.write(server.toPath(), bytes);

        FilterItem filter = new FilterItem("Pro");
        filter.setNameBitmap("lut.png");
        // The jar: URL names the entry inside the local zip, so the download reads the entry's
        // inflated stream and hits its early end.
        filter.setPath("jar:" + server.toURI() + "!/lut.png");
        // A one-element array lets the anonymous listener set a flag that the test can read.
        boolean[] failed = {false};
        FileUtils.downloadFilter(activity, filter, new StickerActionListener() {
            @Override
            public void onUpdate(boolean textSticker, String text) {
                failed[0] = !textSticker;
            }

            @Override
            public void onSelect(int count) {
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onClose() {
            }
        });
        waitUntil(() -> failed[0]);
        // If the partial file passed this check, a cut-off download would later be taken as
        // complete.
        assertFalse(FileUtils.filterFileExists(activity, filter));
    }
}
