/*
 * Bitmap helpers for the widget: decoding a file, blurring by scaling down and back up, and
 * drawing one line of text into a bitmap sized to fit it.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {
    /** Null when the file can't be decoded. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Scales down by 2 * radius + 1 and back up with filtering, which blurs; null stays null. */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // For example, radius 2 on a 400x300 image divides by 5 to give 80x60, then scales back to
        // 400x300; Math.max keeps each side at least 1 pixel, since a zero size would throw.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / (2 * radius + 1)),
                Math.max(1, height / (2 * radius + 1)), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /** Draws one line of text into a bitmap just large enough for it; size is in pixels. */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The height runs from the font's top to its bottom, so top -28 and bottom 8 give 36
        // pixels; empty text gives width 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)), metrics.bottom - metrics.top,
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
