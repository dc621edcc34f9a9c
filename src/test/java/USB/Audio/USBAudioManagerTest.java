package USB.Audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import USB.StandInDAC;
import music.hifistatus.AudioPlayerUsers;

import static org.robolectric.Shadows.shadowOf;

/**
 * USB audio as the app joins it: the switch of USBAudioPlaybackOutputSettingsPage calls
 * AudioPlayerUsers.SetEnableUSBAudio, which finds and connects the DAC through USBAudioManager;
 * the next track plays through output API 3 to the stand-in DAC of stubs/native/USBJava.c.
 */
@RunWith(RobolectricTestRunner.class)
public class USBAudioManagerTest
{
    private static final int RATE = 44100;
    /** Whole 1 ms transfers (44 frames at 44.1 kHz): a shorter tail waits for the next track's samples. */
    private static final int FRAMES = 44 * 500;

    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    @After
    public void TearDown()
    {
        ReleaseUSB();
    }

    /** Turns USB audio off and lets the DAC go, as the next test's app starts without it. */
    public static void ReleaseUSB()
    {
        // The player stops first, while the DAC is still there: a track left in its playback loop
        // when the DAC goes can leave that loop without marking it ended, and the next test's stop
        // then waits for ever.
        if (AudioPlayerUsers._AudioPlayer != null) AudioPlayerUsers._AudioPlayer.Stop();
        AudioPlayerUsers.SetEnableUSBAudio(false);
        if (AudioPlayerUsers._USBAudioManager != null) AudioPlayerUsers._USBAudioManager.Release();
        AudioPlayerUsers._USBAudioManager = null;
        AudioPlayerUsers.ConnectedUSBAudio = false;
    }

    /** 24-bit stereo PCM whose samples are never zero: left = frame + 1, right = -(frame + 1). */
    public static byte[] Pcm24(int Frames)
    {
        ByteArrayOutputStream Pcm = new ByteArrayOutputStream();
        for (int Frame = 0; Frame < Frames; Frame++)
        {
            for (int Value : new int[] {(Frame + 1) * 37, -(Frame + 1) * 37})
            {
                Pcm.write(Value);
                Pcm.write(Value >> 8);
                Pcm.write(Value >> 16);
            }
        }
        return Pcm.toByteArray();
    }

    private File WriteWav(byte[] Pcm) throws Exception
    {
        ByteBuffer Buffer = ByteBuffer.allocate(44 + Pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        Buffer.put("RIFF".getBytes()).putInt(36 + Pcm.length).put("WAVE".getBytes());
        Buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(RATE).putInt(RATE * 6).putShort((short) 6).putShort((short) 24);
        Buffer.put("data".getBytes()).putInt(Pcm.length).put(Pcm);
        File Wav = Folder.newFile("ramp24.wav");
        try (FileOutputStream Out = new FileOutputStream(Wav))
        {
            Out.write(Buffer.array());
        }
        return Wav;
    }

    /** The received stream without its all-zero (silent) frames. */
    private static byte[] Sounding(byte[] Received, int FrameBytes)
    {
        ByteArrayOutputStream Out = new ByteArrayOutputStream();
        for (int Offset = 0; Offset + FrameBytes <= Received.length; Offset += FrameBytes)
        {
            boolean Silent = true;
            for (int Index = 0; Index < FrameBytes; Index++) Silent &= Received[Offset + Index] == 0;
            if (!Silent) Out.write(Received, Offset, FrameBytes);
        }
        return Out.toByteArray();
    }

    private static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void EnablingUSBConnectsTheDACAndAWavStreamsToItAtItsRateAndDepth() throws Exception
    {
        Context Context = RuntimeEnvironment.getApplication();
        StandInDAC.Attach(Context);
        AudioPlayerUsers.Init(Context);

        AudioPlayerUsers.SetEnableUSBAudio(true);
        for (int Wait = 0; Wait < 100 && !AudioPlayerUsers.ConnectedUSBAudio; Wait++) Thread.sleep(50);
        Idle();
        assertTrue("the DAC was not connected", AudioPlayerUsers.ConnectedUSBAudio);
        String DeviceInfo = AudioPlayerUsers._USBAudioManager.GetDeviceInfoLog();
        assertTrue(DeviceInfo, DeviceInfo.contains("Clock ID: 5") && DeviceInfo.contains("Feature Unit Descriptor")
                && DeviceInfo.contains("TerminalType : Headphone") && DeviceInfo.contains("设备名称：Stand-in UAC2 DAC"));

        byte[] Pcm = Pcm24(FRAMES);
        AudioPlayerUsers.PlayMusic(WriteWav(Pcm).getAbsolutePath());
        byte[] Sounding = new byte[0];
        for (int Wait = 0; Wait < 200 && Sounding.length < Pcm.length; Wait++)
        {
            Thread.sleep(50);
            Sounding = Sounding(StandInDAC.Received(), 6);
        }
        assertArrayEquals(Pcm, Sounding);
        int[] Format = StandInDAC.ReceivedFormat();
        assertEquals(RATE, Format[0]);
        assertEquals(24, Format[3]);
        String FormatInfo = AudioPlayerUsers._USBAudioManager.GetFormatInfoLog();
        assertTrue(FormatInfo, FormatInfo.contains("BitResolution : 24") && FormatInfo.contains("CurrentSampleRate : 44100"));

        AudioPlayerUsers._AudioPlayer.SetVolume(0.5f);
        assertEquals(-6 * 256, StandInDAC.Volume());
        Idle();
    }

    @Test
    public void EnablingUSBWithNoDACSaysThatNoDeviceIsThere() throws Exception
    {
        AudioPlayerUsers.Init(RuntimeEnvironment.getApplication());

        AudioPlayerUsers.SetEnableUSBAudio(true);
        for (int Wait = 0; Wait < 100 && ShadowToast.getTextOfLatestToast() == null; Wait++)
        {
            Thread.sleep(50);
            Idle();
        }
        assertEquals("找不到 USB AUDIO 设备", ShadowToast.getTextOfLatestToast());
        assertFalse(AudioPlayerUsers.ConnectedUSBAudio);
    }
}
