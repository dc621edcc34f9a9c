/*
 * Checks two parts of ListContentAdapter. Its own onClick passes the clicked view to the listener
 * set with setOnButtonClickListener. getView builds each row's holder from the row's
 * ViewHolderClass, and it throws a RuntimeException whose cause is InstantiationException when
 * that class has no no-argument constructor.
 */
package UI.ListViewHelpers;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** The list adapter's button listener, and a row whose holder cannot be built. */
@RunWith(RobolectricTestRunner.class)
public class ListContentAdapterTest
{
	/** A holder without the no-argument constructor that the adapter builds holders with. */
	public static class HolderWithoutDefaultConstructor extends BaseViewHolder
	{
		/**
		 * The only constructor takes an argument, so the holder cannot be built without one.
		 */
		public HolderWithoutDefaultConstructor(int unused) {}
	}

	@Test
	public void theButtonListenerHearsAButtonOfARow()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The adapter starts with no rows, and onClick is expected to work without any.
		ListContentAdapter adapter = new ListContentAdapter(context, new ArrayList<>());
		List<View> clicked = new ArrayList<>();
		adapter.setOnButtonClickListener(clicked::add);
		View button = new View(context);
		adapter.onClick(button);
		assertEquals(List.of(button), clicked);
	}

	@Test
	public void aRowWhoseHolderCannotBeBuiltFailsWithItsCause()
	{
		Context context = RuntimeEnvironment.getApplication();
		ListItemContent row = new ListItemContent();
		row.ViewHolderClass = HolderWithoutDefaultConstructor.class;
		List<ListItemContent> rows = new ArrayList<>(List.of(row));
		try {
			new ListContentAdapter(context, rows).getView(0, null, new ListView(context));
			fail("the row was not built and no failure was thrown");
		} catch (RuntimeException e) {
			assertSame(InstantiationException.class, e.getCause().getClass());
		}
	}
}
