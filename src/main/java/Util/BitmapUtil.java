package Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

/**
 * Scaling and blurring of bitmaps. Every result is a new ARGB_8888 bitmap, so callers may recycle
 * the input afterwards.
 */
public class BitmapUtil {

    /**
     * Scales so the longer side becomes size, e.g. 400x200 with 100 gives 100x50.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.isRecycled() || size <= 0)
            return null;
        float scale = (float) size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return getScaleBitmap(bitmap, scale);
    }

    /**
     * Scales both sides by scale; 1.0 gives a same-size copy.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || bitmap.isRecycled() || scale <= 0)
            return null;
        Bitmap source = bitmap;
        // A software canvas can't draw hardware bitmaps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE)
            source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, width, height), paint);
        if (source != bitmap)
            source.recycle();
        return result;
    }

    /**
     * Blurs with three box passes each way, which comes close to a gaussian blur of the given
     * radius in pixels. It runs on the calling thread and needs no GPU. recycleSource recycles the
     * input once the result is made.
     */
    public static Bitmap blurFromRenderScript(Context context, Bitmap bitmap, int radius, boolean recycleSource) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        Bitmap source = bitmap;
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
            source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (source != bitmap)
            source.recycle();
        if (recycleSource)
            bitmap.recycle();

        if (radius > 0) {
            // Three box passes of this half width have about the spread of a gaussian with
            // sigma = radius / 3.
            int box = Math.max(1, Math.round(radius / 3f));
            int[] temp = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, temp, width, height, box, true);
                boxBlur(temp, pixels, width, height, box, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One running-sum box pass along rows (horizontal) or columns; edge pixels are repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int box, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = box * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -box; i <= box; i++) {
                int pixel = in[start + clamp(i, length) * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - box, length) * step];
                int entering = in[start + clamp(i + box + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
