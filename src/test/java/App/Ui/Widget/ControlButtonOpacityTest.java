/*
 * Renders each of the three play-bar buttons into an offscreen bitmap and counts the pixels it
 * paints. It first checks that each button paints something at its default opacity, then that
 * after SetAlpha(0) none of its 10,000 pixels is painted.
 */
package App.Ui.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The play bar's previous, play and next buttons at the opacity set on them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlButtonOpacityTest
{
	@Test
	public void aButtonSetToNoOpacityDrawsNothing()
	{
		Context context = RuntimeEnvironment.getApplication();
		NextMusicButton next = new NextMusicButton(context);
		PreviousMusicButton previous = new PreviousMusicButton(context);
		MusicPlayControlButton play = new MusicPlayControlButton(context);
		// Without this baseline, a button that never drew anything would also pass the zero checks
		// below.
		assertTrue(Drawn(next) > 0 && Drawn(previous) > 0 && Drawn(play) > 0);

		next.SetAlpha(0);
		previous.SetAlpha(0);
		play.SetAlpha(0);
		assertEquals(0, Drawn(next));
		assertEquals(0, Drawn(previous));
		assertEquals(0, Drawn(play));
	}

	/** The pixels the button paints at 100 x 100. */
	private static int Drawn(View button)
	{
		// A newly created ARGB_8888 bitmap starts fully transparent, so any pixel with a nonzero
		// alpha byte was painted by the button.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The view has no size until it is laid out, and draw() paints within these bounds.
		button.layout(0, 0, 100, 100);
		button.draw(new Canvas(bitmap));
		int drawn = 0;
		// The unsigned shift leaves only the alpha byte, 0 to 255, so even a faint pixel counts as
		// drawn.
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				if ((bitmap.getPixel(x, y) >>> 24) != 0) drawn++;
		return drawn;
	}
}
