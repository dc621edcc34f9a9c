/*
 * Robolectric tests of USBActivity against the device StandInDAC.Attach registers with the app's
 * UsbManager. Each test attaches it before building the activity, then presses connect and close
 * and reads the status and data text views, or the bytes and format StandInDAC received. The tone
 * is written by a background thread, so the tests poll with short sleeps, idling the main looper
 * where they wait for work posted to it, such as a toast.
 */
package music.hifistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import App.Ui.Page.Settings.SettingsScreen;
import USB.StandInDAC;

import static org.robolectric.Shadows.shadowOf;

/**
 * The "USB 测试" screen of the developer options with the stand-in DAC plugged in: connect opens
 * it, lists its descriptors and plays the test tone; close stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class USBActivityTest
{
    @Rule
    public TemporaryFolder Temp = new TemporaryFolder();

    @Test
    public void ConnectListsTheDescriptorsAndPlaysTheToneUntilClosed() throws Exception
    {
        Application App = RuntimeEnvironment.getApplication();
        // Attached before the activity is built, because setup() runs onCreate through onResume
        // and the status text is checked straight after with no further step.
        StandInDAC.Attach(App);
        USBActivity Activity = Robolectric.buildActivity(USBActivity.class).setup().get();
        assertTrue(((TextView) Activity.findViewById(R.id.text_status)).getText().toString().contains("Device Class = 239"));

        Activity.findViewById(R.id.button_connect).performClick();
        String Text = ((TextView) Activity.findViewById(R.id.text_data)).getText().toString();
        assertTrue(Text, Text.contains("Clock Source Descriptor") && Text.contains("Output Terminal Descriptor")
                && Text.contains("制造商：Stand-in Audio") && Text.contains("DeviceSpeed: High Speed")
                && Text.contains("Formats : FORMAT_TYPEI_PCM") && Text.contains("CurrentSampleRate : 44100"));

        // Polls up to 100 times at 20 ms, about two seconds, until at least 8 * 196 * 10 = 15680
        // bytes have arrived; the empty start makes the loop run at least once.
        byte[] Received = new byte[0];
        for (int Wait = 0; Wait < 100 && Received.length < 8 * 196 * 10; Wait++)
        {
            Thread.sleep(20);
            Received = StandInDAC.Received();
        }
        assertTrue("the tone did not reach the DAC", Received.length >= 8 * 196 * 10);
        // The first entry of the recorded format must match the 44100 shown above, and the fourth
        // must be 16.
        assertEquals(44100, StandInDAC.ReceivedFormat()[0]);
        assertEquals(16, StandInDAC.ReceivedFormat()[3]);

        // Close ends the tone: its thread reports the end instead of submitting to a closed device.
        Activity.findViewById(R.id.button_close).performClick();
        // Up to 250 passes of 20 ms, five seconds; each pass idles the main looper so work posted
        // to it, such as the toast, runs.
        for (int Wait = 0; Wait < 250 && ShadowToast.getTextOfLatestToast() == null; Wait++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("传输完毕", ShadowToast.getTextOfLatestToast());
    }

    /** A HID boot keyboard (interface class 3, subclass 1) listed after the DAC is not taken as the audio device. */
    @Test
    public void AKeyboardBesideTheDACIsNotTakenAsTheAudioDevice() throws Exception
    {
        Application App = RuntimeEnvironment.getApplication();
        StandInDAC.Attach(App);
        // One configuration whose single interface has class 3, subclass 1 and one interrupt-in
        // endpoint, address 0x81.
        UsbConfiguration Configuration = new UsbConfiguration(1, null, 0xA0, 50);
        UsbInterface Hid = new UsbInterface(0, 0, null, 3, 1, 1);
        Hid.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 3, 8, 10)});
        Configuration.setInterfaces(new UsbInterface[] {Hid});
        UsbDevice Keyboard = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x046D, 0xC31C, 0, 0, 0, "Logitech", "Keyboard", "1.00",
                new UsbConfiguration[] {Configuration}, "", false, false, false, false, false).build(new IUsbSerialReader.Stub()
        {
            @Override
            public String getSerial(String PackageName)
            {
                return "";
            }
        });
        // Added after Attach, so the keyboard comes later in the manager's list; the data text
        // must still name 001/002, not the keyboard's 001/003.
        shadowOf((UsbManager) App.getSystemService(App.USB_SERVICE)).addOrUpdateUsbDevice(Keyboard, true);

        USBActivity Activity = Robolectric.buildActivity(USBActivity.class).setup().get();
        String Text = ((TextView) Activity.findViewById(R.id.text_data)).getText().toString();
        assertTrue(Text, Text.contains("Device Name: /dev/bus/usb/001/002"));
    }

    /** From the start: Main → settings → developer options → "USB 测试", connect and close at once; the tone thread ends. */
    @Test
    public void CloseRightAfterConnectEndsTheToneThread() throws Exception
    {
        Main Main = SettingsScreen.Open(Temp.newFolder("music").getPath(), R.string.developer_options);
        StandInDAC.Attach(Main.getApplication());
        assertTrue(StartApp.ClickRow(Main, "USB 测试"));
        // Robolectric records the activity the click started instead of launching it, so it is
        // built from that recorded intent.
        USBActivity Activity = Robolectric.buildActivity(USBActivity.class, shadowOf(Main.getApplication()).getNextStartedActivity()).setup().get();

        // No wait between connect and close, so close can arrive while the tone thread is still
        // starting.
        Activity.findViewById(R.id.button_connect).performClick();
        Activity.findViewById(R.id.button_close).performClick();
        boolean Running = true;
        // Each pass idles the main looper, then rescans every live thread for one named
        // USBAudioPlaybackThread; the loop ends when none is left or after 250 passes.
        for (int Wait = 0; Wait < 250 && Running; Wait++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Running = false;
            for (Thread Each : Thread.getAllStackTraces().keySet())
                Running |= Each.getName().equals("USBAudioPlaybackThread");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tone thread still runs", !Running);
        assertTrue("toasts: " + ShadowToast.shownToastCount(), ShadowToast.shownToastCount() < 20);
    }
}
