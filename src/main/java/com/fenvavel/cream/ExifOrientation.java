/*
 * Reads a photo file's EXIF orientation tag and returns a bitmap turned or mirrored to match it,
 * built through one Matrix and Bitmap.createBitmap. A read failure, or an orientation that needs
 * no change, returns the input bitmap itself, so a caller can always use the result in place of
 * its input.
 */
package com.fenvavel.cream;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifOrientation {

    // Turns or mirrors the bitmap as the file's EXIF orientation tag says, the same bitmap when
    // the tag asks for nothing
    public static Bitmap applyExifOrientation(String path, Bitmap bitmap) {
        int orientation;
        try {
            // A file with no orientation tag reads as ORIENTATION_NORMAL, which reaches the
            // default case below.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // An unreadable tag keeps the decoded bitmap as it is rather than failing the load.
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1f, -1f);
                break;
            // postScale applies after the rotation, so the mirror acts on the already turned
            // image.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90f);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90f);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90f);
                break;
            // NORMAL, UNDEFINED and any unknown value leave the bitmap untouched, with no copy
            // made.
            default:
                return bitmap;
        }

        // A quarter turn swaps the sides: a 40 by 20 bitmap tagged ROTATE_90 comes back 20 wide
        // and 40 tall; true filters the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
