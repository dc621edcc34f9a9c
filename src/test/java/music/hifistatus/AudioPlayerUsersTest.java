package music.hifistatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Library.MusicLibrary;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Plays a library track the way a list page does: AudioPlayerUsers.PlayMusicFromID on the id of
 * a 16-bit WAV that the library scan found.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerUsersTest {
    private static final int RATE = 8000;

    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    private final LinkedBlockingQueue<byte[]> Writes = new LinkedBlockingQueue<>();
    /** Each write to the AudioTrack waits for a permit, so the test steps the playback. */
    private final Semaphore Permits = new Semaphore(0);

    @After
    public void TearDown() {
        Permits.release(100000);
    }

    /** 3 s of 16-bit stereo whose left sample in frame i is i. */
    private static void WriteWav(File File) throws Exception {
        int Frames = RATE * 3;
        ByteBuffer Buffer = ByteBuffer.allocate(44 + Frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        Buffer.put("RIFF".getBytes()).putInt(36 + Frames * 4).put("WAVE".getBytes());
        Buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        Buffer.put("data".getBytes()).putInt(Frames * 4);
        for (int Frame = 0; Frame < Frames; Frame++) {
            Buffer.putShort((short) Frame).putShort((short) -Frame);
        }
        try (FileOutputStream Out = new FileOutputStream(File)) {
            Out.write(Buffer.array());
        }
    }

    private static short Left(byte[] Data) {
        return ByteBuffer.wrap(Data).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }

    /** Lets one write through and returns the next one. */
    private byte[] NextWrite() throws InterruptedException {
        Permits.release();
        byte[] Data = Writes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no PCM written to AudioTrack", Data);
        return Data;
    }

    @Test
    public void PlayMusicFromIDPlaysLibraryWav() throws Exception {
        Context Context = RuntimeEnvironment.getApplication();
        File Music = Folder.newFolder("Music");
        File Wav = new File(Music, "ramp.wav");
        WriteWav(Wav);
        ShadowAudioTrack.addAudioDataListener((Track, Data, Format) -> {
            // The 1 ms of silence written when a track is set up passes freely.
            if (Data.length <= RATE / 1000 * 4) return;
            Writes.add(Data.clone());
            Permits.acquireUninterruptibly();
        });

        MusicLibrary.SetSelectedPaths(new String[]{Music.getAbsolutePath()});
        MusicLibrary.StartUpdateMusicLibrary(Context);
        AudioPlayerUsers.Init(Context);
        AudioPlayerUsers.MultiThreadedInitMusicList(Context);
        int Id = Wav.getAbsolutePath().hashCode();
        for (int Wait = 0; Wait < 100 && (AudioPlayerUsers.MusicList == null || !AudioPlayerUsers.MusicList.containsKey(Id)); Wait++) Thread.sleep(50);
        assertTrue("the scan did not list the WAV", AudioPlayerUsers.MusicList.containsKey(Id));

        AudioPlayerUsers.PlayMusicFromID(Id);

        // The decoded chunks reach the AudioTrack in file order.
        byte[] First = Writes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no PCM written to AudioTrack", First);
        assertEquals(0, Left(First), 1);
        assertEquals(First.length / 4, Left(NextWrite()), 1);
        NextWrite();
        assertTrue("progress did not advance", AudioPlayerUsers.PlayingMusicPresentationTimeUs > 0);

        // Pause from the user: nothing more is written.
        AudioPlayerUsers.MusicPlayControl();
        Permits.release();
        assertFalse(AudioPlayerUsers.IsPlaying());
        assertNull(Writes.poll(500, TimeUnit.MILLISECONDS));

        // Seek to 2 s and resume: the next chunk starts at frame 2 * RATE.
        AudioPlayerUsers.SeekTo(2_000_000L);
        assertTrue(AudioPlayerUsers.MusicPlayControl());
        assertEquals(2 * RATE, Left(Writes.poll(10, TimeUnit.SECONDS)), 1);
        assertTrue(AudioPlayerUsers.PlayingMusicPresentationTimeUs >= 1_500_000L);

        // At the end the completion callback moves on: the list loops back to the track's start.
        byte[] Data;
        do {
            Data = NextWrite();
        } while (Left(Data) != 0);
        assertEquals(Id, AudioPlayerUsers.PlayingMusicId);
    }
}
