/*
 * Stand-in for cn.lyric.getter.api.tools.Tools of the Lyric Getter API library, which no package
 * registry here serves. Only drawableToBase64, which music.hifistatus.AudioPlayerService calls,
 * is here.
 */
package cn.lyric.getter.api.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Tools {

    /**
     * The drawable as PNG in Base64 without line breaks, or null for no drawable.
     */
    public static String drawableToBase64(Drawable drawable) {
        if (drawable == null)
            return null;
        Bitmap bitmap;
        boolean ownBitmap = false;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            ownBitmap = true;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (ownBitmap)
            bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
