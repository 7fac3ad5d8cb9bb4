/*
 * Handles the files behind editing and output. It downloads remote sticker, frame, overlay,
 * background and filter images into the app's internal files folder, builds output paths under a
 * public Pictures subfolder, renders views to bitmaps and saves them with a media-scan broadcast.
 * It also keeps scratch files in the cache and shares an image through a FileProvider. Each asset
 * kind has three helpers (exists, download and path) that all resolve to filesDir plus the item's
 * name, so a file that is checked or opened must have been downloaded under that same name. The
 * output folder is held in the static mixMergeDir, which newImagePath fills on demand.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import app.R;
import app.sticker.StickerActionListener;

import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

public class FileUtils {
    public static final String TAG = "fileUtils";


    /**
     * Null until ensureMixMergeDir runs. newImagePath calls that method again whenever the folder
     * is missing.
     */
    public static File mixMergeDir;


    /**
     * Uses the Pictures directory, or the external storage root when that is null, and creates the
     * mixmergephoto folder inside it if it is missing.
     */
    public static void ensureMixMergeDir() {
        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (publicDir == null) {
            publicDir = Environment.getExternalStorageDirectory();
        }

        mixMergeDir = new File(publicDir, "mixmergephoto");
        if (mixMergeDir.exists()) {
            mixMergeDir.list();
        } else {
            mixMergeDir.mkdirs();
        }
    }

    public static String newImagePath() {
        if (mixMergeDir == null || !mixMergeDir.exists()) {
            ensureMixMergeDir();
        }
        // The name carries the current time in milliseconds, e.g. 1000 gives
        // mixmergephoto_1000.jpg, so two calls within one millisecond produce the same path.
        String path = mixMergeDir.getAbsolutePath() + File.separator + "mixmergephoto_" + System.currentTimeMillis() + ".jpg";
        return (TextUtils.isEmpty(path)) ? "" : path;
    }

    /**
     * Returns false when the service is unavailable, when no network is active, or when the active
     * network is not connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return isConnected;
    }

    /**
     * The local file name is the item's name alone, so items of different kinds with equal names
     * map to the same file.
     */
    public static boolean stickerFileExists(Context context, StickerIcon sticker) {
        return new File(context.getFilesDir(), sticker.getName()).exists();
    }

    public static void downloadSticker(Activity ctx, StickerIcon sticker, StickerActionListener listener) {
        downloadFile(ctx, sticker.getName(), sticker.getFull(), listener);
    }

    public static boolean frameFileExists(Context context, Frame frame) {
        return new File(context.getFilesDir(), frame.getName()).exists();
    }

    public static void downloadFrame(Activity ctx, Frame frame, StickerActionListener listener) {
        downloadFile(ctx, frame.getName(), frame.getFull(), listener);
    }

    public static boolean overlayFileExists(Context context, Overlay overlay) {
        return new File(context.getFilesDir(), overlay.getName()).exists();
    }

    public static void downloadOverlay(Activity ctx, Overlay overlay, StickerActionListener listener) {
        downloadFile(ctx, overlay.getName(), overlay.getFull(), listener);
    }

    public static boolean backgroundFileExists(Context context, Background background) {
        return new File(context.getFilesDir(), background.getName()).exists();
    }

    public static void downloadBackground(Activity ctx, Background background, StickerActionListener listener) {
        downloadFile(ctx, background.getName(), background.getFull(), listener);
    }

    public static boolean filterFileExists(Context context, FilterItem filterItem) {
        return new File(context.getFilesDir(), filterItem.getNameBitmap()).exists();
    }

    public static void downloadFilter(Activity ctx, FilterItem filterItem, StickerActionListener listener) {
        downloadFile(ctx, filterItem.getNameBitmap(), filterItem.getPath(), listener);
    }

    /**
     * Always calls onClose first. Without a network it reports onUpdate(true, "") and starts
     * nothing; otherwise the copy runs on a new thread and every listener call is posted to the UI
     * thread.
     */
    public static void downloadFile(Activity ctx, String fileName, String filePath, StickerActionListener listener) {

        if (listener != null)
            listener.onClose();
        if (!isNetworkAvailable(ctx)) {
            if (listener != null)
                listener.onUpdate(true, "");
            return;
        }

        new Thread(
                () -> {
                    InputStream input = null;
                    OutputStream output = null;
                    try {

                        URL url = new URL(filePath);
                        long total = 0;
                        byte[] data;

                        // The content length comes from a separate connection to the same URL,
                        // opened before the stream that is actually read; the output at
                        // filesDir/fileName is overwritten, not appended to.
                        int fileSize = url.openConnection()
                                .getContentLength();
                        // download the file
                        input = new BufferedInputStream(url.openStream(),
                                8192);

                        // save the downloaded file to
                        // the path of the device
                        output = new FileOutputStream(ctx.getFilesDir()
                                + File.separator + fileName);

                        data = new byte[1024];
                        int count;

                        // Copies in 1024-byte reads and posts a percent after each one, e.g. 512
                        // of 2048 bytes gives 512*100/2048 = 25. Multiplying by 100 before
                        // dividing keeps the integer result from dropping to 0. With no length
                        // sent (-1) or a length of 0, no percent is posted.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            if (listener != null && fileSize > 0) {

                                // A separate final copy is needed because the lambda cannot
                                // capture total, which keeps changing.
                                long finalTotal = total;
                                ctx.runOnUiThread(
                                        () -> {
                                            listener.onSelect((int) ((finalTotal * 100) / fileSize));
                                        }
                                );
                            }
                            output.write(data, 0, count);
                        }

                        // onReset marks the end of the copy. It is posted before the streams are
                        // flushed and closed.
                        if (listener != null) {
                            ctx.runOnUiThread(
                                    () -> {
                                        listener.onReset();
                                    }
                            );
                        }

                        output.flush();

                        output.close();
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The streams are closed and a partial file is removed, so the exists
                        // helpers do not report it as downloaded and a later call fetches it again.
                        try {
                            if (input != null) input.close();
                            if (output != null) output.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        if (output != null) new File(ctx.getFilesDir(), fileName).delete();
                        if (listener != null) {
                            ctx.runOnUiThread(
                                    () -> {
                                        listener.onUpdate(false, e.getMessage());
                                    }
                            );
                        }
                    }
                }
        ).start();

    }

    /**
     * Returns a File under cache/tmp named by the current time in milliseconds. Only the folder is
     * created here, not the file itself.
     */
    public static File createTempFile(Context ctx) {
        File dir = new File(ctx.getCacheDir().getAbsolutePath(), "tmp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, String.valueOf(new Date().getTime()));
    }

    /**
     * Deletes the direct children of cache/tmp on a background thread, so callers do not wait for
     * the deletion to finish.
     */
    public static void clearTempDir(Context context) {
        new Thread(
                () -> {
                    File tmp = new File(context.getCacheDir(), "tmp");
                    if (tmp.exists()) {
                        File[] files = tmp.listFiles();
                        if (files.length > 0) {
                            for (File f : files) {
                                f.delete();
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Uses the same filesDir location as stickerFileExists and downloadSticker. The path is
     * returned whether or not the file exists.
     */
    public static String getStickerPath(Context ctx, StickerIcon sticker) {
        return new File(ctx.getFilesDir(), sticker.getName()).getAbsolutePath();
    }

    public static String getFilterPath(Context ctx, FilterItem filterItem) {
        return new File(ctx.getFilesDir(), filterItem.getNameBitmap()).getAbsolutePath();
    }

    public static String getBackgroundPath(Context ctx, Background background) {
        return new File(ctx.getFilesDir(), background.getName()).getAbsolutePath();
    }

    public static String getOverlayPath(Context ctx, Overlay overlay) {
        return new File(ctx.getFilesDir(), overlay.getName()).getAbsolutePath();
    }

    public static String getFramePath(Context ctx, Frame frame) {
        return new File(ctx.getFilesDir(), frame.getName()).getAbsolutePath();
    }

    /**
     * Returns null when the view has no size yet or the allocation fails. ARGB_8888 takes four
     * bytes a pixel, so 1080 by 1920 needs 8,294,400 bytes.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = null;
        try {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            }
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Unlike captureViewBitmap, there is no size check or OutOfMemoryError catch here, so a
     * zero-size view makes createBitmap throw IllegalArgumentException to the caller.
     */
    public static Bitmap capturePuzzleBitmap(PuzzleView view) {
        view.clearHandlingPieces();
        view.invalidate();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * Writes PNG, which is lossless, so quality has no effect here. The caller keeps ownership of
     * bitmap, which is not recycled. An empty path or a null bitmap gives onFailed without
     * touching the disk.
     */
    public static void saveBitmapToFile(Context appContext, Bitmap bitmap, String filePath, int quality, CropCallback cb) {
        if (TextUtils.isEmpty(filePath) || bitmap == null) {
            if (cb != null)
                cb.onFailed();
            return;
        }

        File newFile = new File(filePath);
        FileOutputStream fos = null;
        try {
            // With append false, any existing file at the path is truncated.
            fos = new FileOutputStream(newFile, false);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)) {
                // Nothing usable was written, so there is no scan and the caller hears of it.
                if (cb != null)
                    cb.onFailed();
                return;
            }
            // The scan broadcast lets the media scanner index the new file so it appears to other
            // apps.
            appContext.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(newFile)));
            if (cb != null)
                cb.onSaved();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (cb != null)
                cb.onFailed();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Renders the view and writes it as JPEG with quality 0 to 100. If the view has no size, the
     * capture is null and neither callback runs.
     */
    public static void saveViewToFile(View view, String filePath, int quality, CropCallback cb) {
        if (TextUtils.isEmpty(filePath)) {
            if (cb != null)
                cb.onFailed();
            return;
        }
        File newFile = new File(filePath);
        FileOutputStream fos = null;
        Bitmap b = null;
        try {
            b = captureViewBitmap(view);
            if (b != null) {
                fos = new FileOutputStream(newFile);
                if (!b.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                    if (cb != null)
                        cb.onFailed();
                    return;
                }
                view.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(newFile)));
                if (cb != null)
                    cb.onSaved();
            }
        } catch (FileNotFoundException | OutOfMemoryError e) {
            e.printStackTrace();
            if (cb != null)
                cb.onFailed();

        } finally {
            // The bitmap was created here, so it is recycled on every path, whether the save
            // succeeded or failed.
            if (b != null)
                b.recycle();
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Follows the same flow as saveViewToFile but for a PuzzleView. Only FileNotFoundException
     * and a failed compress reach onFailed; other errors from the capture pass to the caller.
     */
    public static void savePuzzleToFile(PuzzleView puzzleView, String filePath, int quality, CropCallback cb) {
        if (TextUtils.isEmpty(filePath)) {
            if (cb != null)
                cb.onFailed();
            return;
        }
        File newFile = new File(filePath);
        FileOutputStream fos = null;
        Bitmap b = null;
        try {
            b = capturePuzzleBitmap(puzzleView);
            fos = new FileOutputStream(newFile);
            if (!b.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                if (cb != null)
                    cb.onFailed();
                return;
            }
            puzzleView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(newFile)));
            if (cb != null)
                cb.onSaved();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (cb != null)
                cb.onFailed();

        } finally {
            if (b != null)
                b.recycle();
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Returns without any callback when the file is missing. The content URI comes from
     * FileProvider, whose authority string must match the provider declared for the app, and the
     * read-grant flag lets the receiving app open it.
     */
    public static void shareFile(Activity ctx, String filePath, String pkgName, ShareActivity.ShareCallback cb) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(ctx
                , "com.ralvavia.mixmergephoto.provider", file);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.a_photo));
        // A non-null pkgName limits the target to that one app.
        if (pkgName != null)
            sharingIntent.setPackage(pkgName);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.example.collageapp");
        // When no app can take the intent, cb.onComplete runs instead of opening the chooser.
        if (sharingIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(Intent.createChooser(sharingIntent, ctx.getString(R.string.share_with)));
        } else if (cb != null) {
            cb.onComplete();
        }
    }

}
