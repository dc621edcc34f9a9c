/*
 * Draws ActivityPageBackground over a white wallpaper and checks that a fully opaque red colour
 * mask, and then a fully opaque dark mask, decide the middle pixel.
 */
package music.hifistatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The wallpaper behind the pages, under its colour and dark masks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPageBackgroundTest
{
	@Test
	public void theColourAndDarkMasksCoverTheWallpaper() throws Exception
	{
		ActivityPageBackground background = new ActivityPageBackground();
		Bitmap wallpaper = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		wallpaper.eraseColor(0xFFFFFFFF);
		background.SetColor(0xFFFF0000);
		background.SetColorMaskOpacity(255);
		background.SetImageBitmap(wallpaper);
		int pixel = 0;
		// The test redraws every 20 ms, up to 100 times (about 2 s), while the pixel is still 0,
		// which is fully transparent and means the wallpaper has not shown up yet.
		for (int i = 0; i < 100 && pixel == 0; i++) {
			Thread.sleep(20);
			pixel = Draw(background);
		}
		assertEquals(0xFFFF0000, pixel);

		background.SetDarkMaskOpacity(255);
		// A dark mask at 255 turns the red result into opaque black.
		assertEquals(0xFF000000, Draw(background));
	}

	/** The middle pixel of the background drawn at 100 x 100. */
	private static int Draw(ActivityPageBackground background)
	{
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		background.OnDrawPageBackground(new Canvas(bitmap), 0, 0, 100, 100, new Paint());
		return bitmap.getPixel(50, 50);
	}
}
