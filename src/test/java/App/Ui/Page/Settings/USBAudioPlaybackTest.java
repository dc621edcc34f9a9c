package App.Ui.Page.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import USB.Audio.USBAudioManagerTest;
import USB.StandInDAC;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

/**
 * From the app's start with the stand-in DAC plugged in and USB audio turned on in its page: a
 * 48 kHz 24-bit WAV tapped in the song list streams its PCM to the DAC in that format, the page's
 * format-info dialog shows it, and the player's volume (ducked when another app takes the focus)
 * reaches the DAC. A 16-bit mono WAV reaches it as stereo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class USBAudioPlaybackTest
{
    private static final int RATE = 48000;
    /** One second: whole 1 ms transfers of 48 frames. */
    private static final int FRAMES = RATE;
    private static final String USB_PAGE = "USB AUDIO CLASS 2.0";

    @Rule
    public TemporaryFolder Temp = new TemporaryFolder();

    @After
    public void TearDown()
    {
        USBAudioManagerTest.ReleaseUSB();
    }

    /** A WAV of this PCM (channels, bits) with its title in an "id3 " chunk. */
    private static void Wav(File Dir, String Name, String Title, byte[] Pcm, int Channels, int Bits) throws Exception
    {
        byte[] Id3 = TestMusic.Id3("TIT2", Title, "TPE1", "USB Artist", "TALB", "USB Album");
        int Pad = Id3.length & 1;
        int FrameBytes = Channels * Bits / 8;
        ByteBuffer Buffer = ByteBuffer.allocate(44 + Pcm.length + 8 + Id3.length + Pad).order(ByteOrder.LITTLE_ENDIAN);
        Buffer.put("RIFF".getBytes()).putInt(Buffer.capacity() - 8).put("WAVE".getBytes());
        Buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) Channels)
                .putInt(RATE).putInt(RATE * FrameBytes).putShort((short) FrameBytes).putShort((short) Bits);
        Buffer.put("data".getBytes()).putInt(Pcm.length).put(Pcm);
        Buffer.put("id3 ".getBytes()).putInt(Id3.length).put(Id3);
        try (FileOutputStream Out = new FileOutputStream(new File(Dir, Name)))
        {
            Out.write(Buffer.array());
        }
    }

    /** The received stream without its all-zero (silent) frames. */
    private static byte[] Sounding(int FrameBytes)
    {
        byte[] Received = StandInDAC.Received();
        ByteArrayOutputStream Out = new ByteArrayOutputStream();
        for (int Offset = 0; Offset + FrameBytes <= Received.length; Offset += FrameBytes)
        {
            boolean Silent = true;
            for (int Index = 0; Index < FrameBytes; Index++) Silent &= Received[Offset + Index] == 0;
            if (!Silent) Out.write(Received, Offset, FrameBytes);
        }
        return Out.toByteArray();
    }

    /** Lets the playback run (the main looper kept going) until the condition holds, at most a minute. */
    private static void WaitFor(BooleanSupplier Condition) throws InterruptedException
    {
        for (int Wait = 0; Wait < 600 && !Condition.getAsBoolean(); Wait++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String DialogText(String Row, Main Main)
    {
        assertTrue(Row, StartApp.ClickRow(Main, Row));
        AlertDialog Dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String Text = ((TextView) Dialog.findViewById(android.R.id.message)).getText().toString();
        Dialog.dismiss();
        StartApp.Settle();
        return Text;
    }

    /** Settings → audio playback output → USB AUDIO CLASS 2.0: the user turns USB audio on, then goes back to the menu. */
    private static Main OpenWithUSBAudioOn(File Music) throws Exception
    {
        Main Main = SettingsScreen.Open(Music.getPath(), R.string.audio_playback_output);
        assertTrue(StartApp.ClickRow(Main, USB_PAGE));
        SettingsScreen.Switch(Main, "启用 USB AUDIO CLASS 2.0", true);
        WaitFor(() -> AudioPlayerUsers.ConnectedUSBAudio);
        assertTrue("the DAC was not connected", AudioPlayerUsers.ConnectedUSBAudio);
        StartApp.Settle();
        for (int Page = 0; Page < 3; Page++) SettingsScreen.Back(Main);
        return Main;
    }

    @Test
    public void AWavTappedInTheSongListStreamsToTheDACAtItsRateAndDepth() throws Exception
    {
        Context App = RuntimeEnvironment.getApplication();
        File Music = Temp.newFolder("music");
        byte[] Pcm = USBAudioManagerTest.Pcm24(FRAMES);
        Wav(Music, "ramp24.wav", "Ramp Tone", Pcm, 2, 24);
        StandInDAC.Attach(App);

        Main Main = OpenWithUSBAudioOn(Music);

        // Main menu → songs → the track's row; it plays in a loop (the play mode on the first start).
        assertTrue(StartApp.ClickRow(Main, Main.getString(R.string.song)));
        assertTrue(StartApp.ClickRow(Main, "Ramp Tone"));
        WaitFor(() -> Sounding(6).length > 0);

        // Another app ducks the music, then gives the focus back: the DAC's volume follows.
        AudioManager.OnAudioFocusChangeListener Focus = shadowOf((AudioManager) App.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        Focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(-6 * 256, StandInDAC.Volume());
        Focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0, StandInDAC.Volume());

        // The whole track reaches the DAC, sample for sample, at 48 kHz in the 24-bit setting; then
        // the loop starts it again, until the user pauses.
        WaitFor(() -> Sounding(6).length >= Pcm.length);
        Main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
        StartApp.Settle();
        assertFalse(AudioPlayerUsers.IsPlaying());
        byte[] Sounding = Sounding(6);
        byte[] Looped = new byte[Sounding.length];
        for (int Index = 0; Index < Looped.length; Index++) Looped[Index] = Pcm[Index % Pcm.length];
        assertTrue(Sounding.length >= Pcm.length);
        assertArrayEquals(Looped, Sounding);
        int[] Format = StandInDAC.ReceivedFormat();
        assertEquals(RATE, Format[0]);
        assertEquals(24, Format[3]);

        // The USB page's format-info dialog shows the format in use.
        assertTrue(StartApp.ClickRow(Main, Main.getString(R.string.setting)));
        assertTrue(StartApp.ClickRow(Main, Main.getString(R.string.audio_playback_output)));
        assertTrue(StartApp.ClickRow(Main, USB_PAGE));
        String Info = DialogText("查看当前格式信息", Main);
        assertTrue(Info, Info.contains("BitResolution : 24") && Info.contains("CurrentSampleRate : 48000"));
    }

    @Test
    public void AMonoWavPlaysToTheDACAsStereo() throws Exception
    {
        Context App = RuntimeEnvironment.getApplication();
        File Music = Temp.newFolder("music");
        // 16-bit mono, no sample zero; the DAC should get each sample in both channels.
        ByteArrayOutputStream Mono = new ByteArrayOutputStream();
        ByteArrayOutputStream Stereo = new ByteArrayOutputStream();
        for (int Frame = 0; Frame < FRAMES; Frame++)
        {
            int Value = Frame % 500 + 1;
            Mono.write(Value);
            Mono.write(Value >> 8);
            for (int Channel = 0; Channel < 2; Channel++)
            {
                Stereo.write(Value);
                Stereo.write(Value >> 8);
            }
        }
        byte[] Pcm = Stereo.toByteArray();
        Wav(Music, "mono16.wav", "Mono Tone", Mono.toByteArray(), 1, 16);
        StandInDAC.Attach(App);

        Main Main = OpenWithUSBAudioOn(Music);

        assertTrue(StartApp.ClickRow(Main, Main.getString(R.string.song)));
        assertTrue(StartApp.ClickRow(Main, "Mono Tone"));
        WaitFor(() -> Sounding(4).length >= Pcm.length);
        Main.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout).performClick();
        StartApp.Settle();
        byte[] Sounding = Sounding(4);
        assertTrue(Sounding.length >= Pcm.length);
        byte[] Looped = new byte[Sounding.length];
        for (int Index = 0; Index < Looped.length; Index++) Looped[Index] = Pcm[Index % Pcm.length];
        assertArrayEquals(Looped, Sounding);
        int[] Format = StandInDAC.ReceivedFormat();
        assertEquals(RATE, Format[0]);
        assertEquals(16, Format[3]);
    }
}
