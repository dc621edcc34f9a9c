/*
 * Checks under Robolectric that the layouts the app inflates hold every view id its code looks up,
 * each an instance of the class the code casts it to, and that format strings, drawables and a
 * dialog style work as the code uses them. The tables LAYOUTS and NOTIFICATION give a layout id
 * followed by id/class pairs; row() picks a LAYOUTS entry and assertViews() checks it against a
 * root view. The main test reaches each screen of Main by clicks and back presses, so the root
 * checked is the one on screen, then builds the other activities and the player service directly.
 */
package music.hifistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import App.Application;
import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.DynamicBackgroundView;
import App.Ui.Widget.MusicPictureView;
import App.Ui.Widget.MusicPlayControlButton;
import App.Ui.Widget.NextMusicButton;
import App.Ui.Widget.PreviousMusicButton;

import Lyrics.LyricsView;

import UI.ActivityPage.ActivityPageManager;
import UI.BottomDrawerLayout;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * The layouts hold the views that their activities, pages and dialogs look up, of the classes
 * they cast them to; the art, styles and format strings work the way the code uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Radio buttons that must sit directly in the sort-order group of the song page's sort dialog;
     * assertSortDialog checks each one's parent.
     */
    private static final int[] SORT_IDS = {R.id.MusicName, R.id.Artist, R.id.Album, R.id.AlbumArtist,
            R.id.FileName, R.id.Year, R.id.YearDescendingOrder, R.id.ModificationTime,
            R.id.ModificationTimeDescendingOrder, R.id.AdditionTime, R.id.AdditionTimeDescendingOrder,
            R.id.PlaybackCountOrder};
    /**
     * The album page's set: the song set without MusicName, FileName and PlaybackCountOrder. Order
     * does not matter, as each id is checked on its own.
     */
    private static final int[] ALBUM_SORT_IDS = {R.id.Album, R.id.Artist, R.id.AlbumArtist, R.id.Year,
            R.id.YearDescendingOrder, R.id.ModificationTime, R.id.ModificationTimeDescendingOrder,
            R.id.AdditionTime, R.id.AdditionTimeDescendingOrder};
    /**
     * Buttons that must sit directly in the connection-combination group of the song page's sort
     * dialog.
     */
    private static final int[] COMBINATION_IDS = {R.id.ConnectionCombination_None,
            R.id.ConnectionCombination_Album, R.id.ConnectionCombination_Artist,
            R.id.ConnectionCombination_AlbumArtist};
    /**
     * The album page's set lacks ConnectionCombination_Album.
     */
    private static final int[] ALBUM_COMBINATION_IDS = {R.id.ConnectionCombination_None,
            R.id.ConnectionCombination_Artist, R.id.ConnectionCombination_AlbumArtist};

    /** Layout, then pairs of view id and the class the code casts it to. */
    private static final Object[][] LAYOUTS = {
            {R.layout.main, R.id.BottomDrawerLayout, BottomDrawerLayout.class,
                    R.id.DynamicBackgroundView, DynamicBackgroundView.class,
                    R.id.ActivityPageManagerLayout, ActivityPageManager.class,
                    R.id.BottomMusicControlLayout, FrameLayout.class,
                    R.id.PreviousMusicButtonInBottomControlLayout, PreviousMusicButton.class,
                    R.id.MusicPlayControlButtonInBottomControlLayout, MusicPlayControlButton.class,
                    R.id.NextMusicButtonInBottomControlLayout, NextMusicButton.class,
                    R.id.MusicPictureViewInBottomControlLayout, MusicPictureView.class,
                    R.id.MusicTitleInBottomControlLayout, TextView.class,
                    R.id.MusicSubTitleInBottomControlLayout, TextView.class,
                    R.id.DrawerLeftBaseLayout, RelativeLayout.class, R.id.DrawerRightBaseLayout, FrameLayout.class,
                    R.id.TopLayout, LinearLayout.class, R.id.MusicTitle, TextView.class,
                    R.id.MusicSubTitle, TextView.class, R.id.ViewPage, ViewPage.class,
                    R.id.MusicInfoListView, ListView.class, R.id.MusicPictureView, MusicPictureView.class,
                    R.id.LyricsView, LyricsView.class, R.id.BottomLayout, LinearLayout.class,
                    R.id.ControlLayout, LinearLayout.class, R.id.Information, TextView.class,
                    R.id.SeekBar, SeekBar.class, R.id.PlaybackShowInfoLayout, LinearLayout.class,
                    R.id.AudioPlaybackPresentationTimeUs, TextView.class, R.id.AudioDuration, TextView.class,
                    R.id.TimerTimeUs, TextView.class, R.id.PlaybackMusicControlLayout, LinearLayout.class,
                    R.id.PreviousMusicButton, PreviousMusicButton.class,
                    R.id.MusicPlayControlButton, MusicPlayControlButton.class,
                    R.id.NextMusicButton, NextMusicButton.class, R.id.BottomMenuLayout, LinearLayout.class,
                    R.id.BottomControlForMenu, AnimationButton.class,
                    R.id.BottomControlForPlaybackModeControl, AnimationButton.class,
                    R.id.LyricsViewInLandscape, LyricsView.class, R.id.BasicMenuListView, ListView.class},
            {R.layout.base_listview_page_layout, R.id.PageToolbarLayout, LinearLayout.class,
                    R.id.PageTitle, TextView.class, R.id.BackPreviousActivityPage, AnimationButton.class,
                    R.id.ListView, ListView.class},
            {R.layout.base_dragsortlistview_page_layout, R.id.PageToolbarLayout, LinearLayout.class,
                    R.id.PageTitle, TextView.class, R.id.BackPreviousActivityPage, AnimationButton.class,
                    R.id.ListView, Widget.DragSortListView.class},
            {R.layout.sponsor_layout, R.id.sponsor_layout_ImageView_zfb, ImageView.class,
                    R.id.sponsor_layout_ImageView_wx, ImageView.class},
            {R.layout.alertdialog_layout_timer, R.id.TextView, TextView.class, R.id.SeekBar, SeekBar.class,
                    R.id.CheckBox, CheckBox.class},
            {R.layout.main_activity, R.id.GotoNextActivity, View.class, R.id.Name, Button.class,
                    R.id.Version, Button.class, R.id.Code, Button.class, R.id.ShowImage, ImageView.class,
                    R.id.ListView, ListView.class},
            {R.layout.activity_test_layout, R.id.ListView, ListView.class, R.id._ImageView,
                    UI.Widget.ImageView.class, R.id.MusicPlayControlButton, MusicPlayControlButton.class,
                    R.id.Information, TextView.class},
            {R.layout.audioplay_activity, R.id.ControlLayout, LinearLayout.class, R.id.LastMusicButton,
                    ImageButton.class, R.id.MusicPlayControlButton, ImageButton.class, R.id.NextMusicButton,
                    ImageButton.class, R.id.Information, TextView.class, R.id.MusicInfoLayout,
                    FrameLayout.class, R.id.MusicPicture, ImageView.class, R.id.Lyrics, TextView.class,
                    R.id.SeekBar, SeekBar.class, R.id.AudioPlaybackPresentationTimeUs, TextView.class,
                    R.id.AudioDuration, TextView.class, R.id.ListView, ListView.class},
            {R.layout.usb, R.id.text_status, TextView.class, R.id.text_data, TextView.class,
                    R.id.button_connect, Button.class},
    };
    /**
     * Same shape as a LAYOUTS row but not in LAYOUTS, so row() never returns it; the test passes
     * it to assertViews with the view that the service's RemoteViews build.
     */
    private static final Object[] NOTIFICATION = {R.layout.notification_audioplayer,
            R.id.status_bar_latest_event_content, View.class, R.id.icon, ImageView.class, R.id.right_icon,
            ImageView.class, R.id.app_name_text, TextView.class, R.id.title, TextView.class, R.id.text, TextView.class,
            R.id.PreviousMusicButton, ImageView.class, R.id.MusicPlayControlButton, ImageView.class,
            R.id.NextMusicButton, ImageView.class, R.id.ProgressBar, ProgressBar.class,
            R.id.AudioPlaybackPresentationTimeUs, TextView.class, R.id.AudioDuration, TextView.class};

    /**
     * Rows must have odd length: starting at 1 and stepping by 2 makes row[i] a view id and row[i
     * + 1] its class, and row[0] only names the failure, e.g. "main/SeekBar".
     */
    private static void assertViews(Context context, Object[] row, View root) {
        for (int i = 1; i < row.length; i += 2) {
            String name = context.getResources().getResourceEntryName((Integer) row[0]) + "/"
                    + context.getResources().getResourceEntryName((Integer) row[i]);
            View view = root.findViewById((Integer) row[i]);
            // Asserting non-null first makes a missing view fail with its name instead of a
            // NullPointerException at getClass().
            assertNotNull(name, view);
            // isInstance accepts subclasses, so a view of a subclass of the listed class passes.
            assertTrue(name + " is " + view.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(view));
        }
    }

    /**
     * Linear search by layout id; an unknown layout fails the test with that id as message rather
     * than returning null.
     */
    private static Object[] row(int layout) {
        for (Object[] row : LAYOUTS) if ((Integer) row[0] == layout) return row;
        throw new AssertionError(layout);
    }

    /** The back key, which Main hands to its top page. */
    private static void back(Main main) {
        // A complete press, key down then key up, before the screen is settled.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartApp.Settle();
    }

    /** The page on top of Main's page stack, as a user sees it. */
    private static View topPage(Main main) {
        // Children are scanned from last to first, so the visible page drawn on top wins over
        // visible pages below it.
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.ActivityPageManagerLayout);
        for (int i = pages.getChildCount() - 1; i >= 0; i--)
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return pages.getChildAt(i);
        throw new AssertionError("no page");
    }

    /**
     * Depth-first, the view itself before its children. String.valueOf turns a missing description
     * into "null", so views without one only match that text. Returns null when nothing matches.
     */
    private static View withDescription(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        return null;
    }

    /** The page's sort button opens its dialog; each button sits in the group whose listener reads it. */
    private static void assertSortDialog(Main main, int page, int[] sortIds, int[] combinationIds) {
        // Opens the page from Main's list; ClickRow must report success.
        assertTrue(StartApp.ClickRow(main, main.getString(page)));
        // The sort button is found by its content description on the top page; if none matches,
        // withDescription returns null and this line throws.
        withDescription(topPage(main), main.getString(R.string.sort)).performClick();
        StartApp.Settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup sort = (RadioGroup) dialog.findViewById(R.id.SortOrderRadioGroup);
        RadioGroup combination = (RadioGroup) dialog.findViewById(R.id.ConnectionCombinationRadioGroup);
        // assertSame on getParent requires each button to be a direct child of the group, not
        // nested in another layout inside it.
        for (int id : sortIds)
            assertSame(sort, ((RadioButton) dialog.findViewById(id)).getParent());
        for (int id : combinationIds)
            assertSame(combination, ((RadioButton) dialog.findViewById(id)).getParent());
        // Dismissing and going back returns Main to its list, so the next call can open another
        // page.
        dialog.dismiss();
        back(main);
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void screensHoldTheViewsTheCodeLooksUp() throws Exception {
        // The library holds one one-second song.
        File music = temp.newFolder("music");
        TestMusic.Wav(music, "a.wav", "Alpha Tone", "Artist A", "Album A", 8000, 1);
        Main main = StartApp.Launch(music.getPath());
        // Taken right after launch, while the first-run dialog is the latest one; later dialogs
        // would replace it as the latest.
        Dialog first = ShadowDialog.getLatestDialog();
        // Before the first scan: once a library is loaded, AudioPlayActivity needs a song played in
        // this process (see notes/res2.md), and playing one can hang in LyricsView (notes/queue.md).
        Activity play = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        // Checked on the activity's own decor view, as it is built apart from Main.
        assertViews(play, row(R.layout.audioplay_activity), play.getWindow().getDecorView());
        // The first scan: "now" in the first-run dialog, "full scan", back.
        first.findViewById(android.R.id.button1).performClick();
        StartApp.Settle();
        // The first scan is started from the list row named by the full-scan string, then back
        // returns to the main list.
        assertTrue(StartApp.ClickRow(main, main.getString(R.string.music_library_full_scan)));
        back(main);
        // The whole decor view is searched, so ids in the drawer count as well as those in the
        // page area.
        assertViews(main, row(R.layout.main), main.getWindow().getDecorView());
        // Main: the drawer is the child with the bottom gravity, its background the child before it;
        // these views get the LayoutParams of the parents named here.
        BottomDrawerLayout drawerLayout = (BottomDrawerLayout) main.findViewById(R.id.BottomDrawerLayout);
        // Fixes the child order: background at index 1, drawer at index 2, and the drawer's own
        // LayoutParams type carries the gravity.
        assertEquals(Gravity.BOTTOM, ((BottomDrawerLayout.LayoutParams) drawerLayout.getChildAt(2).getLayoutParams()).Gravity);
        // assertSame checks the very view, not just one of the same class.
        assertSame(main.findViewById(R.id.DynamicBackgroundView), drawerLayout.getChildAt(1));
        assertTrue(main.findViewById(R.id.TopLayout).getParent() instanceof RelativeLayout);
        for (int id : new int[] {R.id.DrawerLeftBaseLayout, R.id.DrawerRightBaseLayout, R.id.ControlLayout,
                R.id.SeekBar, R.id.PlaybackShowInfoLayout, R.id.PlaybackMusicControlLayout,
                R.id.BottomControlForMenu, R.id.BottomControlForPlaybackModeControl})
            assertTrue(main.getResources().getResourceEntryName(id),
                    main.findViewById(id).getParent() instanceof LinearLayout);

        // Menu -> timer.
        main.findViewById(R.id.BottomControlForMenu).performClick();
        StartApp.Settle();
        // The menu opened by the button is the latest dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView rows = SleepTimerTest.FindList(menu.getWindow().getDecorView());
        // Each row is built through the adapter with no view to reuse, and the row whose visible
        // texts include the timer string is clicked. The loop does not stop at a match, so every
        // matching row is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View item = rows.getAdapter().getView(i, null, rows);
            if (StartApp.VisibleTexts(item).contains(main.getString(R.string.timer)))
                rows.performItemClick(item, i, rows.getAdapter().getItemId(i));
        }
        StartApp.Settle();
        // The timer dialog is the latest after the click.
        Dialog timer = ShadowDialog.getLatestDialog();
        assertViews(main, row(R.layout.alertdialog_layout_timer), timer.getWindow().getDecorView());
        timer.dismiss();

        // The pages: play queue (drag-sort list), settings (list), settings -> about -> sponsor.
        assertTrue(StartApp.ClickRow(main, main.getString(R.string.play_queue)));
        // The play queue page uses the drag-sort list layout, the settings page the plain list
        // one.
        assertViews(main, row(R.layout.base_dragsortlistview_page_layout), topPage(main));
        back(main);
        assertTrue(StartApp.ClickRow(main, main.getString(R.string.setting)));
        assertViews(main, row(R.layout.base_listview_page_layout), topPage(main));
        assertTrue(StartApp.ClickRow(main, main.getString(R.string.about)));
        // Settings, about and sponsor push three pages, so three back presses return to the main
        // list.
        assertTrue(StartApp.ClickRow(main, main.getString(R.string.sponsor)));
        assertViews(main, row(R.layout.sponsor_layout), topPage(main));
        for (int i = 0; i < 3; i++) back(main);

        // Song page, then album page, each with its own expected button sets.
        assertSortDialog(main, R.string.song, SORT_IDS, COMBINATION_IDS);
        assertSortDialog(main, R.string.album, ALBUM_SORT_IDS, ALBUM_COMBINATION_IDS);

        // The other activities; TestActivity lists the library that Main has loaded.
        List<Class<? extends Activity>> activities = List.of(MainActivity.class, TestActivity.class, USBActivity.class);
        // Matched to the activities by index, so both lists must keep the same order.
        int[] layouts = {R.layout.main_activity, R.layout.activity_test_layout, R.layout.usb};
        for (int i = 0; i < activities.size(); i++) {
            // Each activity is created, started and resumed by setup() before its decor view is
            // searched.
            Activity activity = Robolectric.buildActivity(activities.get(i)).setup().get();
            assertViews(activity, row(layouts[i]), activity.getWindow().getDecorView());
        }
        // The notification's own view, as the service that Main starts builds it.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent of the service that Main started at launch; it is null when no service was
        // started.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        // Creating the service is expected to fill its static field named "RemoteViews", which is
        // read by reflection; renaming the field breaks this line.
        Robolectric.buildService(AudioPlayerService.class, start).create();
        RemoteViews views = ReflectionHelpers.getStaticField(AudioPlayerService.class, "RemoteViews");
        // apply() inflates the remote layout into real views under a throwaway parent so
        // assertViews can search them.
        assertViews(app, NOTIFICATION, views.apply(app, new FrameLayout(app)));

        // The USB screen's buttons call the activity's handlers by name.
        Set<String> handlers = new HashSet<>();
        // Walks the raw layout XML and collects the android:onClick value of every start tag that
        // has one.
        XmlResourceParser parser = main.getResources().getLayout(R.layout.usb);
        for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            String onClick = e == XmlPullParser.START_TAG
                    ? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "onClick") : null;
            if (onClick != null) handlers.add(onClick);
        }
        // Set equality: exactly these two handler names, spelled and cased as written, with none
        // more.
        assertEquals(Set.of("onConnectClick", "OnCloseClick"), handlers);
    }

    @Test
    public void formatStringsTakeTheCallersArguments() {
        // The static application context is used, so no activity is built.
        Context context = Application.context;
        assertTrue(context.getString(R.string.scan_songs, 12).contains("12"));
        assertTrue(context.getString(R.string.songs, 3).contains("3"));
        // Goes through Application.string and String.format, the other path the code formats with.
        assertTrue(String.format(Application.string(R.string.songs), new Object[] {7}).contains("7"));
        assertTrue(context.getString(R.string.generated_file, "/sdcard/a.m3u").contains("/sdcard/a.m3u"));
        // Passing both a String and an int passes only if the placeholder takes both, such as %s;
        // a %d would throw on the path string.
        assertTrue(context.getString(R.string.generated_file, 4).contains("4"));
        // Each of these must have a placeholder that puts a string argument into the text.
        for (int id : new int[] {R.string.unable_to_parse_file, R.string.wallpaper_delete_dialog_description,
                R.string.export_playlist_to_m3u_description, R.string.delete_confirmation_dialog})
            assertTrue(context.getString(id, "ARG").contains("ARG"));
    }

    @Test
    public void artAndDialogStyleLoad() {
        // A plain activity supplies the theme context the drawables and the dialog are loaded in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int id : new int[] {R.drawable.ic_launcher, R.drawable.svg_audio, R.drawable.svg_ic_launcher,
                R.drawable.svg_emoji_dizzy, R.drawable.ic_play_arrow_black, R.drawable.ic_pause_black,
                R.drawable.ic_skip_next_black, R.drawable.ic_skip_previous_black, R.drawable.play_music,
                R.drawable.pause_music, R.drawable.next_music, R.drawable.previous_music})
            assertNotNull(activity.getDrawable(id));
        // The sponsor page saves these two to the gallery as bitmaps.
        for (int id : new int[] {R.drawable.wx, R.drawable.zfb})
            assertTrue(BitmapFactory.decodeResource(activity.getResources(), id).getWidth() > 0);

        // The Dialog style must inflate with a message and a positive button; isShowing confirms
        // that show() completed.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Dialog).setMessage("m")
                .setPositiveButton(Application.string(R.string.sure), null).create();
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
