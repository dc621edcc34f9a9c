package Library;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

/** The user's artist separators, as the settings dialog saves them and the song info splits an artist by them. */
@RunWith(RobolectricTestRunner.class)
public class ArtistSeparatorDatabaseTest
{
	@Test
	public void separatorsSplitLiterallyAndASkippedNullEntryIsNotKept()
	{
		Context context = RuntimeEnvironment.getApplication();
		ArtistSeparatorDatabase.SaveArtistSeparatorToDataBase(context, new String[]{"|", null, "+"});

		assertArrayEquals(new String[]{"Ann", "Ben"}, ArtistSeparatorDatabase.GetArtists("Ann|Ben"));
		assertArrayEquals(new String[]{"Cy", "Dee"}, ArtistSeparatorDatabase.GetArtists("Cy + Dee"));
	}
}
