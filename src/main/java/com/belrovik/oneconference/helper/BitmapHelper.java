// BitmapHelper: scales photos down for upload.
package com.belrovik.oneconference.helper;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for uploads.
 */
public class BitmapHelper {

    /**
     * Scales the bitmap down to fit within maxWidth by maxHeight, keeping its aspect ratio: a
     * 1600x1200 photo in an 800x800 bound becomes 800x600. A bitmap that already fits is returned
     * as it is, never scaled up. When a new bitmap is made, the original is recycled.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }

        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));

        Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }
}
