package com.lorbelix.a3qarat.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class bit_to_uri {

    /**
     * Saves the bitmap as a JPEG in the app's own files ("images" folder) and returns its file:
     * Uri, which ContentResolver.openInputStream reads back with no storage permission. Files are
     * kept, because the Uri is stored with the offer. Returns null if the file cannot be written.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        try {
            File dir = new File(context.getFilesDir(), "images");
            dir.mkdirs();
            File file = File.createTempFile("image_", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
