/*
 * Writes a bitmap to one fixed PNG file in the app cache and exposes it as a content URI through
 * the app's FileProvider for sharing. Each save overwrites the previous snapshot.
 */
package share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapShareHelper {

    private final Context context;
    private final File file;

    public BitmapShareHelper(Context context) {
        this.context = context;
        this.file = new File(context.getCacheDir(), "snapshot.png");
    }

    public boolean save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored; false means compress failed or,
            // below, the file could not be written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public Uri getUri() {
        // The authority must match a provider declared as package name plus .fileprovider that
        // covers the cache directory, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
