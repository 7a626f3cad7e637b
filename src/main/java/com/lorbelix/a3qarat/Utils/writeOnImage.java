/*
 * Scales a background bitmap to a fixed 1000×1000 ARGB canvas and draws a watermark bitmap on top
 * of it. The result is a new bitmap; both inputs are only read.
 */
package com.lorbelix.a3qarat.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

public class writeOnImage {


    public static Bitmap combineImages(Bitmap background, Bitmap water_mark_image, Context context) {
        Bitmap cs;

        // The cast requires the context to be an Activity, otherwise a ClassCastException is
        // thrown.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        cs = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        // Scaling to exactly 1000×1000 stretches backgrounds that are not square.
        Bitmap bb = Bitmap.createScaledBitmap(background, 1000, 1000, true);

        comboImage.drawBitmap(bb, 0f, 0f, null);
        // watermark centred horizontally near the bottom edge
        comboImage.drawBitmap(water_mark_image, (1000-water_mark_image.getWidth()-20)/2, 1000-water_mark_image.getHeight()-20, null);

        return cs;
    }




}
