/*
 * Shows a dialog listing a file's name, absolute path, last-modified time, size, pixel resolution
 * and MIME type. setImagePath must be called before the dialog is first shown, since onCreate
 * reads imagePath to fill the fields.
 */
package app.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageDetailDialog extends Dialog {
    public String imagePath;

    public ImageDetailDialog(Context context) {
        super(context);
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    private String formatSize(File f) {
        // Integer division drops the remainder, so size is whole kilobytes; 3,500,000 bytes gives
        // 3417 KB, which is over 1024 and prints as 3.34MB, while 500,000 bytes gives 488.00KB.
        long size = (f.length() / 1024);
        if (size > 1024) {
            float MB = (float) size / (float) 1024;
            // String.format uses the default locale, so the decimal separator can be a comma.
            return String.format("%.02f", MB) + "MB";
        } else {
            return String.format("%.02f", Float.valueOf(size)) + "KB";
        }
    }

    private String getMimeType(String fileUrl) {
        String type = null;
        // Returns null for an unknown extension, and the type field then shows nothing.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Decodes the whole image only to read its width and height.
     * A file that is missing or cannot be decoded gives an empty string.
     */
    private String getResolution(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return "";
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private void showDetails(String path) {
        File file = new File(path);
        ((TextView) findViewById(R.id.tvNameValue)).setText(file.getName());
        ((TextView) findViewById(R.id.tvFilePathValue)).setText(file.getAbsolutePath());

        Date lastModified = new Date(file.lastModified());
        // KK is the hour from 0 to 11, paired with the aa am/pm marker; names and the marker
        // follow the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MMM dd, EEE KK:mm aa");
        String dateModified = formatter.format(lastModified);
        ((TextView) findViewById(R.id.tvDateValue)).setText(dateModified);

        ((TextView) findViewById(R.id.tvSizeValue)).setText(formatSize(file));

        ((TextView) findViewById(R.id.tvResolutionValue)).setText(getResolution(path));

        ((TextView) findViewById(R.id.tvTypeValue)).setText(getMimeType(path));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_catcamera_image_detail);
        setCancelable(true);
        showDetails(imagePath);
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            cancel();
        });
    }
}
