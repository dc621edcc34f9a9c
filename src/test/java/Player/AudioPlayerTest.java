package Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Before;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Drives Player.AudioPlayer the way music.hifistatus.AudioPlayerUsers does (listeners, output
 * settings, LoadMusic, Pause/Start, SeekTo) and watches what reaches Android's AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private static final int RATE = 8000;
    private static final int SECONDS = 3;

    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    private AudioPlayer Player;
    private File Wav;
    /** Every write to an AudioTrack, in order. */
    private final LinkedBlockingQueue<byte[]> Writes = new LinkedBlockingQueue<>();
    private final List<AudioTrack> Tracks = new CopyOnWriteArrayList<>();
    /** Each write waits for a permit, so the test steps the playback thread chunk by chunk. */
    private final Semaphore Permits = new Semaphore(0);
    private final List<Long> Progress = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Boolean> StateChanges = new LinkedBlockingQueue<>();
    private final CountDownLatch Completed = new CountDownLatch(1);

    @Before
    public void SetUp() throws Exception {
        Wav = WriteWav(Folder.newFile("ramp.wav"));
        ShadowAudioTrack.addAudioDataListener((Track, Data, Format) -> {
            Tracks.add(Track);
            Writes.add(Data.clone());
            Permits.acquireUninterruptibly();
        });
        Context Context = RuntimeEnvironment.getApplication();
        Player = AudioPlayer.GetAudioPlayer(Context);
        Player.SetOnPlaybackProcessListener((Position, Duration) -> Progress.add(Position));
        Player.SetOnPlaybackStateChangeListener(StateChanges::add);
        Player.SetOnPlaybackCompleteCallback(Completed::countDown);
    }

    @After
    public void TearDown() {
        Permits.release(100000);
        Player.Release();
    }

    /** A 16-bit stereo WAV whose left sample in frame i is i and right sample is -i. */
    private static File WriteWav(File File) throws Exception {
        int Frames = RATE * SECONDS;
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
        return File;
    }

    private void Load(int PlayerAPI) {
        Player.Stop();
        Player.SeekTo(-1);
        Player.SetAudioPlayerAPI(PlayerAPI);
        Player.SetAudioTrackPlayOutputPCMFormat(0);
        Player.LoadMusic(Wav.getAbsolutePath(), true, 0, -1, -1);
    }

    /** Lets the next write through and returns it. */
    private byte[] NextWrite() throws InterruptedException {
        Permits.release();
        byte[] Data = Writes.poll(5, TimeUnit.SECONDS);
        assertNotNull("no PCM written to AudioTrack", Data);
        return Data;
    }

    private static short Left(byte[] Data, int Frame) {
        return ByteBuffer.wrap(Data).order(ByteOrder.LITTLE_ENDIAN).getShort(Frame * 4);
    }

    @Test
    public void PlaysWavThroughAudioTrackWithProgressPauseSeekAndCompletion() throws Exception {
        Load(0);

        // The load writes 1 ms of silence first, then the decoded chunks in file order.
        byte[] Silence = Writes.poll(5, TimeUnit.SECONDS);
        assertNotNull("no PCM written to AudioTrack", Silence);
        assertEquals(RATE / 1000 * 4, Silence.length);
        byte[] First = NextWrite();
        byte[] Second = NextWrite();
        assertEquals(0, Left(First, 0), 1);
        assertEquals(First.length / 4, Left(Second, 0), 1);
        assertEquals(-Left(Second, 5), ByteBuffer.wrap(Second).order(ByteOrder.LITTLE_ENDIAN).getShort(5 * 4 + 2), 1);
        AudioTrack Track = Tracks.get(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, Track.getPlayState());
        assertEquals(RATE, Track.getSampleRate());
        assertTrue("progress did not advance", Progress.size() >= 2 && Progress.get(Progress.size() - 1) > Progress.get(0));

        // Pause: once the chunk in hand is written the output pauses and nothing more is written.
        Player.Pause();
        Permits.release();
        assertEquals(Boolean.FALSE, StateChanges.poll(5, TimeUnit.SECONDS));
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, Track.getPlayState());
        assertEquals(null, Writes.poll(300, TimeUnit.MILLISECONDS));
        assertFalse(Player.IsPlaying());

        // Seek to 2 s and resume: the next chunk comes from frame 2 * RATE.
        int Before = Progress.size();
        Player.SeekTo(2_000_000L);
        Player.Start();
        assertEquals(Boolean.TRUE, StateChanges.poll(5, TimeUnit.SECONDS));
        byte[] AfterSeek = Writes.poll(5, TimeUnit.SECONDS);
        assertNotNull(AfterSeek);
        assertEquals(2 * RATE, Left(AfterSeek, 0), 1);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, Track.getPlayState());
        assertTrue(Progress.get(Progress.size() - 1) >= 1_500_000L && Progress.size() > Before);

        // The rest plays out and the completion callback fires.
        Permits.release(100000);
        assertTrue("completion callback not called", Completed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void NativeTrackOutputFallsBackToAudioTrack() throws Exception {
        // What AudioPlayerUsers registers: the test starts by setting output API 0, and only a
        // native track that could be built sets it back to 1.
        CountDownLatch TestBegun = new CountDownLatch(1);
        CountDownLatch TestEnded = new CountDownLatch(1);
        Player.SetHiResOutputTest(new AudioPlayer.HiResOutputTest() {
            @Override
            public void OnTestBegin() {
                Player.SetAudioPlayerAPI(0);
                TestBegun.countDown();
            }

            @Override
            public void OnTestEnd() {
                Player.SetAudioPlayerAPI(1);
                TestEnded.countDown();
            }
        });

        Load(1);
        assertEquals(0, TestBegun.getCount());
        assertEquals(1, TestEnded.getCount());
        assertEquals("CannotOpenLibrary", Player.AudioOutputInformation.AudioTrackInfo);
        assertEquals(null, Writes.poll(300, TimeUnit.MILLISECONDS));

        // The next load of the same track goes to android.media.AudioTrack.
        Player.LoadMusic(Wav.getAbsolutePath(), true, 0, -1, -1);
        assertNotNull("no PCM written to AudioTrack", Writes.poll(5, TimeUnit.SECONDS));
        assertEquals("AudioTrack", Player.AudioPlay);
        assertEquals(0, Left(NextWrite(), 0), 1);
    }
}
