/*
 * Turns picture references into file paths and decodes pictures at a reduced size. Both decode
 * methods take two passes: the first reads only the image bounds, then calculateInSampleSize turns
 * those bounds and the requested width x height into a power-of-two shrink factor, and the second
 * pass decodes the pixels at that factor.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * @return the file path of a content uri (MediaStore DATA column), else uri.getPath()
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // Each failure path falls through to uri.getPath(): no row, no DATA column, a null value,
        // or an exception from the query.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * @return the picture in the file, decoded no larger than needed for width x height
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels. The flag must be cleared before the second call, or that call would return no
        // bitmap either.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return the picture behind the uri, decoded no larger than needed for width x height
     */
    public static Bitmap decodeSampledBitmapFromInputStream(Uri uri, int width, int height, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // A content stream can't be rewound after the bounds pass has read it, so a second stream
        // is opened for the real decode.
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Doubles the factor while halving the source once more still leaves both sides at least the
     * requested size. Example: a 4000x3000 picture for 1000x750 steps to 2 and then 4, since
     * 4000/4 is 1000 and 3000/4 is 750; 8 would give 500 wide, so 4 is returned. A zero or
     * negative width or height, or unread bounds, keep 1, the full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
