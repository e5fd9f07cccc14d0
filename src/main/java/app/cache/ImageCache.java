package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps captured pictures as JPEG files named after their key in the app's files directory, so
 * they can be uploaded from disk and handed back to the host app as paths.
 */
public class ImageCache {
    /**
     * The app's files directory; set from a Context (BaseDocumentActivity.onCreate, ServiceUtils).
     */
    public static File dir;

    public static void save(Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(getPath(name))) {
            // JPEG quality is 100, and a file under the same key is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // The IOException is only printed, so the caller cannot tell that the save failed.
            e.printStackTrace();
        }
    }

    /**
     * Absolute path of the file for this key, whether or not it was saved yet.
     */
    public static String getPath(String name) {
        // While dir is null, the name resolves against the process working directory.
        return new File(dir, name + ".jpg").getAbsolutePath();
    }
}
