/*
 * Writes a bitmap into the shared Pictures/<folder> directory and reports the outcome as a
 * boolean. Any failure, including an exception thrown along the way, becomes false. On Android 10
 * and later the image goes through MediaStore, which files it under the relative path, and
 * notifyGallery plays no part. On older versions it is written as a plain file, and when
 * notifyGallery is set a media-scanner broadcast makes the gallery pick it up.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a bitmap into Pictures/&lt;folder&gt; (PNG for a .png name, else JPEG) so the gallery shows it.
 */
public class ImageSaveUtils {

    public static boolean saveImage(Context context, String folder, String fileName, Bitmap bitmap, boolean notifyGallery) {
        if (bitmap == null) {
            return false;
        }
        // Only the extension picks the format, and the name is kept as given: "a.PNG" gives PNG,
        // while "a.webp" or a name with no extension gives JPEG.
        boolean png = fileName.toLowerCase().endsWith(".png");
        Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
                ContentResolver resolver = context.getContentResolver();
                // A null Uri means MediaStore created no row, so nothing has been written.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // Returning here keeps the MediaStore branch from falling through to the file
                    // path below; the quality of 100 matters only for JPEG, since PNG is lossless.
                    return out != null && bitmap.compress(format, 100, out);
                }
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            // Creates Pictures/<folder> and any missing parents; if that fails, nothing is
            // written.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, fileName);
            boolean saved;
            try (OutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(format, 100, out);
            }
            // Only a completed write is announced to the media scanner.
            if (saved && notifyGallery) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return saved;
        } catch (Exception e) {
            return false;
        }
    }
}
