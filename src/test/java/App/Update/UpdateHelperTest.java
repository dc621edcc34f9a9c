/*
 * Before each test, starts a new release feed process, points app.update.link at it, and swaps
 * Main's static control handler for one that copies each message it receives into sentToMain;
 * after the test it puts the old handler back and stops the feed. Each test writes one release,
 * runs the check, joins its worker thread and drains the main looper. It then checks the toasts
 * and what reached the handler. A newer tag sends exactly one ShowAppUpdateDialog message, and the
 * test shows that message's release in an AppUpdateDialog itself. An equal tag, an older tag and a
 * stopped feed send nothing.
 */
package App.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import App.Application;
import App.Ui.Dialogs.AppUpdateDialog;

import music.hifistatus.Main;
import music.hifistatus.R;

/**
 * Runs the update check as AboutPage's "check for updates" row does (UpdateHelper.checkUpdate(true)),
 * against the stand-in release feed stubs/release-feed/release_feed.py, pointed at by the
 * app.update.link setting. Main's control handler is replaced by one that records what the check
 * sends, so that Main itself need not run.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File feedFile;
    private Process feed;
    /**
     * Reflection handle to Main's static AudioPlayActivityControl field. Because the field is
     * static, get and set are called with a null receiver.
     */
    private Field mainControl;
    /**
     * The handler that was in place before the test. Teardown puts it back, so later tests see
     * Main's own handler.
     */
    private Object mainControlBefore;
    /**
     * Filled on the main looper by the replacement handler, so it is read only after
     * CheckForUpdates has idled that looper.
     */
    private final List<Message> sentToMain = new ArrayList<>();

    @Before
    public void startFeed() throws Exception {
        feedFile = tmp.newFile("latest.json");
        feed = new ProcessBuilder("python3", "stubs/release-feed/release_feed.py", "--file", feedFile.getPath(), "--stop-on-stdin-eof")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String link = new BufferedReader(new InputStreamReader(feed.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertNotNull("stand-in printed no link", link);
        System.setProperty("app.update.link", link);

        // getDeclaredField finds the field whatever its access modifier, and setAccessible lets
        // get and set use it.
        mainControl = Main.class.getDeclaredField("AudioPlayActivityControl");
        mainControl.setAccessible(true);
        mainControlBefore = mainControl.get(null);
        mainControl.set(null, new Handler(Looper.getMainLooper(), msg -> {
            // Message.obtain(msg) copies the message, because the looper recycles the original
            // once dispatch returns. Returning true marks the message as handled.
            sentToMain.add(Message.obtain(msg));
            return true;
        }));
    }

    @After
    public void stopFeed() throws Exception {
        // Restored before the feed is stopped, so Main's handler is back even if stopping throws.
        mainControl.set(null, mainControlBefore);
        System.clearProperty("app.update.link");
        // Also runs after stoppedFeedSaysUnableToConnect has already stopped the feed. destroy()
        // on a process that has exited does nothing, and waitFor() returns at once.
        StopFeed();
    }

    private void StopFeed() throws Exception {
        feed.destroy();
        feed.waitFor();
    }

    /**
     * Writes a release with fields the check has to skip (draft, author, sizes) and a second asset
     * for a notes file; the test expects the first asset's APK URL in the dialog. The body's
     * escaped \n becomes a real newline once the JSON is parsed.
     */
    private void WriteRelease(String tag) throws Exception {
        String json = "{\"tag_name\": \"" + tag + "\", \"name\": \"" + tag + "\", \"draft\": false, \"prerelease\": false,"
                + " \"author\": {\"login\": \"dev\", \"id\": 1, \"site_admin\": false},"
                + " \"assets\": [{\"name\": \"app-" + tag + ".apk\", \"label\": null, \"size\": 1024, \"download_count\": 3,"
                + " \"uploader\": {\"login\": \"dev\", \"id\": 1},"
                + " \"browser_download_url\": \"https://example.org/download/" + tag + "/app.apk\"},"
                + " {\"name\": \"notes.txt\", \"browser_download_url\": \"https://example.org/download/" + tag + "/notes.txt\"}],"
                + " \"body\": \"- fixes for " + tag + "\\n- faster scan\"}";
        Files.write(feedFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the check as AboutPage does and waits until its thread and the toasts it posts are done. */
    private void CheckForUpdates() throws Exception {
        // The check runs on its own thread, which is found by name and joined for at most 20 s. A
        // thread that has already ended is missing from getAllStackTraces, so nothing is joined
        // for it.
        UpdateHelper.checkUpdate(true);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if ("CheckForUpdateThread".equals(thread.getName()))
                thread.join(20000);
        // Toasts and handler messages that the thread posted are queued on the paused main looper;
        // idle() runs them so the asserts can see them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String AllText(View view) {
        // Each TextView's text ends with a newline so the texts of neighbouring views cannot run
        // together into a false match.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(AllText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * contentEquals compares the characters, so a styled CharSequence still matches.
     */
    private static View FindText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = FindText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void newerTagOpensUpdateDialogWhoseButtonOpensTheDownloadLink() throws Exception {
        WriteRelease("99.0");
        CheckForUpdates();

        assertTrue(ShadowToast.showedToast(Application.string(R.string.checking_for_updates)));
        assertFalse(ShadowToast.showedToast(Application.string(R.string.it_is_already_the_latest_version)));
        // Exactly one message is expected, so a check that reported twice would fail here.
        assertEquals(1, sentToMain.size());
        assertEquals(Main.ShowAppUpdateDialog, sentToMain.get(0).what);
        // The release parsed from the feed arrives in msg.obj.
        LastRelease release = (LastRelease) sentToMain.get(0).obj;

        // What Main does with the message: open the update dialog on its screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing else shows a dialog before this, so the latest dialog below must be the one this
        // constructor shows.
        new AppUpdateDialog(activity, release);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no update dialog", dialog);
        View content = dialog.getWindow().getDecorView();
        String shown = AllText(content);
        assertTrue(shown, shown.contains("99.0"));
        assertTrue(shown, shown.contains("https://example.org/download/99.0/app.apk"));
        // The escaped newline in the JSON body must reach the dialog as a real line break between
        // the two list items.
        assertTrue(shown, shown.contains("- fixes for 99.0\n- faster scan"));

        View openLink = FindText(content, Application.string(R.string.open_link));
        assertNotNull("no open-link button", openLink);
        openLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is looked up on the application, not on the test activity.
        Intent view = shadowOf(Application.INSTANCE).getNextStartedActivity();
        assertNotNull("open link started nothing", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/download/99.0/app.apk"), view.getData());
    }

    @Test
    public void sameTagSaysLatestVersion() throws Exception {
        // The app's own version name is used as the tag, so there is nothing newer to offer.
        WriteRelease(Application.INSTANCE.getPackageVersionName());
        CheckForUpdates();

        assertTrue(ShadowToast.showedToast(Application.string(R.string.it_is_already_the_latest_version)));
        assertTrue(sentToMain.isEmpty());
    }

    @Test
    public void stoppedFeedSaysUnableToConnect() throws Exception {
        WriteRelease("99.0");
        // Stopped before the check, so the link reaches nothing.
        StopFeed();
        CheckForUpdates();

        assertTrue(ShadowToast.showedToast(Application.string(R.string.unable_to_connect_to_the_internet)));
        assertTrue(sentToMain.isEmpty());
    }

    @Test
    public void olderTagWithMorePartsOffersNoUpdate() throws Exception {
        // This tag has more dot-separated parts than the app's version but is lower, so having
        // more parts must not count as newer.
        WriteRelease("0.9.9");
        CheckForUpdates();

        assertTrue(ShadowToast.showedToast(Application.string(R.string.it_is_already_the_latest_version)));
        assertTrue(sentToMain.isEmpty());
    }
}
