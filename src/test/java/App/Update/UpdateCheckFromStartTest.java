/*
 * Starts the app and its About page against a release feed that a Python script serves on this
 * machine; the app finds the feed through the app.update.link system property. One test walks
 * through three cases in order over the same feed file. First, a newer tag is offered silently
 * after the library load and again on request, and the dialog's button opens the download link.
 * Second, the app's own version gives the "latest version" toast. Third, a stopped feed gives the
 * "unable to connect" toast. The feed file is rewritten in place between checks.
 */
package App.Update;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import App.Ui.Page.Settings.SettingsScreen;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check from the app's start against the stand-in release feed stubs/release-feed/release_feed.py. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckFromStartTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The feed process stays null if the test fails before starting it, which is why teardown
	 * checks for null.
	 */
	private Process feed;

	@After
	public void stopFeed() throws Exception
	{
		// Clearing the property keeps a later test from reaching this test's stopped feed.
		System.clearProperty("app.update.link");
		// waitFor() makes sure the process has exited before the next test starts. The test may
		// already have stopped it, and destroying a process that has ended has no effect.
		if (feed != null) { feed.destroy(); feed.waitFor(); }
	}

	/**
	 * Writes a single release as JSON: tag, name, one asset with its download URL, and a body. The
	 * tag is repeated in each of these, so the dialog's text can be matched to it.
	 */
	private static void Release(File file, String tag) throws Exception
	{
		String json = "{\"tag_name\": \"" + tag + "\", \"name\": \"" + tag + "\", \"assets\": [{\"name\": \"app.apk\", \"label\": null,"
				+ " \"browser_download_url\": \"https://example.org/download/" + tag + "/app.apk\"}], \"body\": \"Changes in " + tag + "\"}";
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private static void CheckForUpdates(Main main)
	{
		// Resetting first means showedToast below sees only the toasts from this check.
		ShadowToast.reset();
		assertTrue(StartApp.ClickRow(main, main.getString(R.string.check_for_updates)));
	}

	private static List<String> Shown(Dialog dialog)
	{
		return StartApp.VisibleTexts(dialog.getWindow().getDecorView());
	}

	@Test
	public void mainChecksAfterTheLoadAndAboutChecksWithMessages() throws Exception
	{
		File latest = temp.newFile("latest.json");
		Release(latest, "99.0");
		feed = new ProcessBuilder("python3", "stubs/release-feed/release_feed.py", "--file", latest.getPath(), "--stop-on-stdin-eof")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The script prints the link to reach it as its first line on stdout. readLine blocks
		// until that line arrives and returns null if the script exits without printing one.
		String link = new BufferedReader(new InputStreamReader(feed.getInputStream(), StandardCharsets.UTF_8)).readLine();
		assertNotNull(link);
		System.setProperty("app.update.link", link);

		// After the library load Main checks silently and offers the newer release.
		Main main = SettingsScreen.Open(temp.newFolder("music").getPath(), R.string.about);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertTrue(Shown(offer).toString(), Shown(offer).toString().contains("99.0"));
		// The silent start-up check posts no "checking" toast; only the About row's check does, as
		// asserted below.
		assertFalse(ShadowToast.showedToast(main.getString(R.string.checking_for_updates)));
		offer.dismiss();

		// About → check for updates, newer tag: the dialog with tag, link and text, and its button opens the link.
		CheckForUpdates(main);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.checking_for_updates)));
		offer = ShadowDialog.getLatestDialog();
		String shown = Shown(offer).toString();
		assertTrue(shown, offer.isShowing() && shown.contains("99.0") && shown.contains("https://example.org/download/99.0/app.apk") && shown.contains("Changes in 99.0"));
		// button1 is the dialog's positive button.
		offer.findViewById(android.R.id.button1).performClick();
		StartApp.Settle();
		// Taken from the application, because the link is expected to be opened from there.
		Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/download/99.0/app.apk"), view.getData());

		// The same tag as the app's version.
		Release(latest, main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName);
		CheckForUpdates(main);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.it_is_already_the_latest_version)));

		// The feed stopped.
		feed.destroy();
		// Once the process has exited, nothing answers at the link, so the next check cannot
		// connect.
		feed.waitFor();
		CheckForUpdates(main);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.unable_to_connect_to_the_internet)));
	}
}
