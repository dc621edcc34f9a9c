package App.Ui.Page.Settings;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import UI.ActivityPage.ActivityPageManager;
import UI.ActivityPage.Intent;
import USB.StandInDAC;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;

/**
 * From the app's start with the stand-in DAC plugged in: the output settings page opens the USB
 * page, whose switch connects the DAC and whose device-info row shows its descriptors.
 */
@RunWith(RobolectricTestRunner.class)
public class USBAudioPlaybackOutputSettingsPageTest
{
    /**
     * USB state lives in static fields of AudioPlayerUsers, so it is turned off, the manager is
     * released and the fields are cleared; a later test in the same JVM then starts disconnected.
     */
    @After
    public void TearDown()
    {
        AudioPlayerUsers.SetEnableUSBAudio(false);
        if (AudioPlayerUsers._USBAudioManager != null) AudioPlayerUsers._USBAudioManager.Release();
        AudioPlayerUsers._USBAudioManager = null;
        AudioPlayerUsers.ConnectedUSBAudio = false;
    }

    /** Clicks the list row that shows Title, scrolling the lists to their ends when it is not on screen. */
    private static void ClickRow(View Root, String Title)
    {
        // If the title is not drawn, every list is scrolled to its last row and searched once
        // more. The text view's parents are then climbed up to the ListView to find the row, whose
        // position and id go to performItemClick, as a tap on that row would.
        TextView Text = Find(Root, Title);
        if (Text == null)
        {
            ScrollToEnd(Root);
            StartApp.Settle();
            Text = Find(Root, Title);
        }
        assertTrue("no row " + Title, Text != null);
        View Row = Text;
        ViewParent Parent = Row.getParent();
        while (!(Parent instanceof ListView))
        {
            Row = (View) Parent;
            Parent = Parent.getParent();
        }
        ListView List = (ListView) Parent;
        int Position = List.getPositionForView(Row);
        List.performItemClick(Row, Position, List.getItemIdAtPosition(Position));
        StartApp.Settle();
    }

    private static void ScrollToEnd(View View)
    {
        // setSelection on the last index brings the list's end into view; lists nested inside
        // other views are reached by the recursion.
        if (View instanceof ListView) ((ListView) View).setSelection(((ListView) View).getCount() - 1);
        else if (View instanceof ViewGroup)
            for (int Index = 0; Index < ((ViewGroup) View).getChildCount(); Index++) ScrollToEnd(((ViewGroup) View).getChildAt(Index));
    }

    private static TextView Find(View View, String Title)
    {
        // Hidden subtrees are skipped, so a title that exists only on a page that is not shown
        // cannot match.
        if (View.getVisibility() != android.view.View.VISIBLE) return null;
        if (View instanceof TextView && Title.contentEquals(((TextView) View).getText())) return (TextView) View;
        if (View instanceof ViewGroup)
        {
            // Children are searched from last to first, so when the title shows twice the view
            // drawn on top wins.
            for (int Index = ((ViewGroup) View).getChildCount() - 1; Index >= 0; Index--)
            {
                TextView Found = Find(((ViewGroup) View).getChildAt(Index), Title);
                if (Found != null) return Found;
            }
        }
        return null;
    }

    @Test
    public void TheUSBPageOpensFromTheOutputSettingsAndConnectsTheDAC() throws Exception
    {
        // The DAC is attached before Launch, so it is already plugged in when the app starts.
        StandInDAC.Attach(RuntimeEnvironment.getApplication());
        Main Main = StartApp.Launch(null);
        ActivityPageManager Pages = Main.findViewById(R.id.ActivityPageManagerLayout);
        Pages.StartActivityPage(new Intent(AudioPlaybackOutputSettingsPage.class));
        StartApp.Settle();
        View Root = Main.getWindow().getDecorView();

        ClickRow(Root, "USB AUDIO CLASS 2.0");
        assertTrue(Pages.IsTopStackActivityPage(USBAudioPlaybackOutputSettingsPage.class));
        ClickRow(Root, "启用 USB AUDIO CLASS 2.0");
        // Waits up to 100 rounds of 50 ms, about 5 s, for the connection. The wait ends as soon as
        // the flag turns true.
        for (int Wait = 0; Wait < 100 && !AudioPlayerUsers.ConnectedUSBAudio; Wait++) Thread.sleep(50);
        StartApp.Settle();
        assertTrue("the DAC was not connected", AudioPlayerUsers.ConnectedUSBAudio);

        ClickRow(Root, "查看 USB 设备信息");
        AlertDialog Dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String Info = ((TextView) Dialog.findViewById(android.R.id.message)).getText().toString();
        // Both the clock line and the device-name line must appear in the dialog's message.
        assertTrue(Info, Info.contains("Clock ID: 5") && Info.contains("设备名称：Stand-in UAC2 DAC"));
    }
}
