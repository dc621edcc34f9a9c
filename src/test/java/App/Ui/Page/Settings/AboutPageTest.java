/*
 * Opens the about page and follows its rows: the shown version, the code-host link, and the
 * sponsor page whose picture is saved to the gallery. Robolectric shadows capture the started
 * activity, the dialog, the toast and the content resolver inserts, and the assertions read them
 * back.
 */
package App.Ui.Page.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static App.Ui.Page.Settings.SettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aboutShowsTheVersionOpensLinksAndTheSponsorPageSavesToTheGallery() throws Exception
	{
		Main main = Open(temp.newFolder("music").getPath(), R.string.about);
		// The version is read from the package manager, so the expected text follows the build.
		assertTrue(Texts(main).contains(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName));

		// ClickRow returns false when no list shows the row; the tap should queue a VIEW intent
		// for the link.
		assertTrue(StartApp.ClickRow(main, "Github"));
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://code.example/Music-Player"), view.getData());

		assertTrue(StartApp.ClickRow(main, main.getString(R.string.sponsor)));
		// Tapping the picture opens a dialog; button1 is its positive button.
		main.findViewById(R.id.sponsor_layout_ImageView_zfb).performClick();
		StartApp.Settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// Any insert under the external images URI counts as the picture being saved.
		boolean saved = false;
		for (ShadowContentResolver.InsertStatement insert : shadowOf(main.getContentResolver()).getInsertStatements())
			saved |= insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		assertTrue("no picture put into the gallery", saved);
	}
}
