/*
 * Draws a bitmap split into black and white halves, scales it with BitmapUtil.getScaleBitmap, then
 * blurs it with blurFromRenderScript, checking the sizes and that only pixels near the split
 * change; NATIVE graphics mode makes Robolectric draw real pixels.
 */
package Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void scalesToLongerSideAndBlursEdges() {
        // Left half black, right half white.
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 80; x++)
                source.setPixel(x, y, x < 40 ? Color.BLACK : Color.WHITE);

        // The target 40 applies to the longer side, so 80 → 40 halves the scale, the height 40
        // becomes 20 and the split moves to x = 20.
        Bitmap scaled = BitmapUtil.getScaleBitmap(source, 40);
        assertEquals(40, scaled.getWidth());
        assertEquals(20, scaled.getHeight());
        assertEquals(Color.BLACK, scaled.getPixel(2, 10));
        assertEquals(Color.WHITE, scaled.getPixel(37, 10));

        Bitmap blurred = BitmapUtil.blurFromRenderScript(RuntimeEnvironment.getApplication(), scaled, 6, true);
        // With the last argument true the input is expected to come back recycled, so scaled must
        // not be drawn or read after the blur.
        assertTrue(scaled.isRecycled());
        assertEquals(40, blurred.getWidth());
        // Near the edge the two sides mix into grey; far from it they stay as they were.
        int nearEdge = Color.red(blurred.getPixel(19, 10));
        assertTrue(nearEdge > 40 && nearEdge < 215);
        assertEquals(Color.BLACK, blurred.getPixel(1, 10));
        assertNotEquals(blurred.getPixel(18, 10), blurred.getPixel(21, 10));
    }
}
