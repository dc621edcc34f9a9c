/*
 * Measuring a ViewPage at an exact 800 by 800 after DrawFitSystemWindow(true, false) gives its
 * child a positive top padding; after DrawFitSystemWindow(false, false) and another measure the
 * padding must be back at zero.
 */
package music.hifistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPageTest
{
	@Test
	public void statusBarDrawingTurnedOffAgainTakesBackTheContentsTopPadding()
	{
		ViewPage page = new ViewPage(RuntimeEnvironment.getApplication());
		View content = new View(RuntimeEnvironment.getApplication());
		page.addView(content);
		int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
		page.DrawFitSystemWindow(true, false);
		page.measure(spec, spec);
		assertTrue(content.getPaddingTop() > 0);
		page.DrawFitSystemWindow(false, false);
		page.measure(spec, spec);
		assertEquals(0, content.getPaddingTop());
	}
}
