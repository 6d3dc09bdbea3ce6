/*
 * Reads pictures and picked files through the content resolver: it resolves a URI to a file path,
 * copies a URI's bytes into a file, decodes a picture downscaled by powers of two, and writes a
 * picture as PNG into app-private storage. Each method handles its own failures by logging, except
 * the decoder, which passes an IOException up to the caller.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture and picked-file helpers.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1024;

    /**
     * The file path behind a file or media URI, or null when the provider gives none.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file URI already carries the path, so only other schemes go through the provider
        // query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without the DATA column gives index -1, which is answered with null
                // rather than an error.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
        return null;
    }

    public static void copyUriToFile(File file, Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | NullPointerException e) {
            Logger.d(Log.getStackTraceString(e));
            // A failed copy removes the file, so no partial file is left behind; a null input
            // stream from the resolver surfaces here as a NullPointerException.
            file.delete();
        }
    }

    /**
     * Decodes a picture at a size whose longer side is at most 1024 pixels.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The first pass reads only the size and consumes the stream, so the pixel pass opens
            // the URI again.
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Doubles the sample until the longer side fits: 4000x3000 tests 4000, 2000 and then 1000,
        // so it decodes at sample 4, giving 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Writes the picture as PNG into the app's files directory under the given name.
     */
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }
}
