/*
 * Decodes an image from a Uri through the ContentResolver and returns it upright. When a size
 * limit is set, a bounds-only decode picks a power-of-two subsample, and a Matrix then scales the
 * result down to the limit. The EXIF rotation from getDegrees goes into the same Matrix, so one
 * createBitmap call applies both. The Uri is opened once per decode and once more for EXIF, so it
 * must be readable several times.
 */
package com.lorbelix.a3qarat.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picked or saved image (content: or file: Uri) upright, following its EXIF orientation.
 * Both methods return null when the image cannot be read.
 */
public class RotateImage2 {
    /**
     * Longest side, in pixels, of the bitmap Rotated returns.
     */
    private static final int MAX_SIDE = 1024;

    public static Bitmap Rotated(Uri uri, Context context) {
        return load(uri, context, MAX_SIDE);
    }

    /**
     * Passing 0 skips the bounds pass and the scaling, so the image is decoded at full size and
     * only rotated.
     */
    public static Bitmap RotatedNoResize(Uri uri, Context context) {
        return load(uri, context, 0);
    }

    /**
     * maxSide 0 keeps the full size.
     */
    private static Bitmap load(Uri uri, Context context, int maxSide) {
        try {
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxSide > 0) {
                // Read the size first, so a large photo is decoded already subsampled.
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, no bitmap comes back, only outWidth and outHeight.
                // If the header can't be read they stay -1, the loop below never runs and the
                // sample stays 1.
                decode(resolver, uri, options);
                int longSide = Math.max(options.outWidth, options.outHeight);
                options.inSampleSize = 1;
                // Doubles the sample while the next halving still leaves the long side at least
                // maxSide. A 4000 px side goes to 2000 at sample 2, but 1000 would be under 1024,
                // so inSampleSize stays 2.
                while (longSide / (options.inSampleSize * 2) >= maxSide)
                    options.inSampleSize *= 2;
                // Must be cleared, or the second decode would again return no pixels.
                options.inJustDecodeBounds = false;
            }
            Bitmap bitmap = decode(resolver, uri, options);
            if (bitmap == null)
                return null;
            Matrix matrix = new Matrix();
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // After subsampling the long side is still at least maxSide, so this brings it down
            // exactly: 2000 px times 1024/2000 gives 1024. Images already within the limit are
            // never enlarged.
            if (maxSide > 0 && longSide > maxSide) {
                float scale = (float) maxSide / longSide;
                matrix.postScale(scale, scale);
            }
            // createBitmap places the rotated result in its own bounds, so turning about the
            // origin is enough.
            matrix.postRotate(getDegrees(resolver, uri));
            // With no scale and 0 degrees, the decoded bitmap is returned as is, without a copy.
            if (matrix.isIdentity())
                return bitmap;
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Reading EXIF from a stream needs API 24; below that only file: Uris are checked.
     */
    private static int getDegrees(ContentResolver resolver, Uri uri) {
        try {
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = resolver.openInputStream(uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                return 0;
            }
            // Mirrored and transposed orientations fall to the default and get no rotation.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable EXIF block means no rotation rather than a failed load.
            return 0;
        }
    }
}
