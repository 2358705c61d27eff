/*
 * Bitmap helpers: one masks a bitmap to rounded corners, the other decodes a content picture
 * shrunk to fit a box. The decoder reads the content twice through decode, first for its size only
 * and then with a power-of-two sample size, and finishes with an exact scale.
 */
package z1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers of the app's pictures. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** A copy of the bitmap with its corners rounded to radius (px). */
    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
        // only inside it, leaving the corners transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * The picture at uri, scaled down to fit maxWidth x maxHeight (never up); null when it is no
     * picture. FileNotFoundException when nothing is at uri.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, float maxWidth, float maxHeight) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only pass fills outWidth and outHeight without decoding pixels; a size of 0 or
        // less means the content is not a picture.
        decode(context, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample while one more halving still meets both limits: 4000x3000 into
        // 1000x1000 stops at 2, because 4000/4 is 1000 but 3000/4 is only 750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, the sample leaves about 2000x1500, so scale is min(0.5, 0.67) =
        // 0.5 and the result is 1000x750; Math.max keeps each side at least 1 pixel.
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        // Each decode opens its own stream because the bounds pass has already consumed the first
        // one; a failure while closing is ignored once decoding is done.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
