/*
 * Prepares one audio file for playback and holds the state that playback reads. It picks a decoder
 * (the project's own file reader, MediaCodec fed by a MediaExtractor, or MediaPlayer), gathers
 * tags, ReplayGain, lyrics and cover art, fills the source format fields and AudioInformation, and
 * checks the start, end and seek window in microseconds. CreateAudioDecoder is the entry point: it
 * calls InitAudioFileReader when the file changed or the reader is missing, then InitEQ once rate
 * and channels are known, and sets IsCanPlayback only when every step passed. The volatile flags
 * are shared across threads, and StopPlaybackThread waits on InAudioPlaybackProgress. The Release
 * methods free native resources, and ReleaseCodec also runs at the start of each
 * CreateAudioDecoder call.
 */
package Player;

import App.Alert;

import Audio.AudioChannelsMixer;
import Audio.AudioFile;
import Audio.AudioFileReader;
import Audio.AudioFormat;
import Audio.DataUtils;
import Audio.Equalizer;
import Audio.Metadata.AudioTag;
import Audio.Models.AudioProperties;

import Lyrics.TTML;

import Util.FileHelper;
import Util.TimeConsumingCalculation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import static Player.AudioPlayer.AudioDataSource_DSD;
import static Player.AudioPlayer.AudioDataSource_PCM;
import static Player.AudioPlayer.DSDMethodD2P;
import static Player.AudioPlayer.DSDMethodNative_System;
import static Player.AudioPlayer.Decoder_AudioFileReader;
import static Player.AudioPlayer.Decoder_MediaCodec;
import static Player.AudioPlayer.Decoder_MediaPlayer;
import static Player.AudioPlayer.PCMFormatFromSource;
import static Player.AudioPlayer.PlayerAPI_JavaAudioTrack;
import static Player.AudioPlayer.PlayerAPI_MediaPlayer;
import static Player.AudioPlayer.PlayerAPI_USBAudioTrack;

/**
 * Per-track decoding state: the fields hold either their declared defaults or the values written
 * by the most recent CreateAudioDecoder and InitAudioFileReader calls.
 */
public class AudioPlaybackTrack
{
    /**
     * Owning player, set by the constructor, which rejects null. Its settings (lyrics priority,
     * ReplayGain preference, equalizer switch and parameters) are read at each call rather than
     * copied here.
     */
    AudioPlayer AudioPlayer;

    /**
     * While true, StopPlaybackThread keeps spinning; CreateAudioDecoder resets it to false before
     * it sets anything up.
     */
    volatile boolean InAudioPlaybackProgress = false;
    /**
     * True on Android 12 (API level 31) and later.
     */
    final boolean IsAndroid12 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S;
    public boolean WriteSilentAudioData = false;
    /**
     * Set to true only at the end of a CreateAudioDecoder call that passed every check; cleared at
     * that call's start and by ReleaseCodec and ReleaseAudioFileReader.
     */
    boolean IsCanPlayback = false;
    /**
     * Set together with IsCanPlayback. InitEQ uses it with Playing to decide whether the active
     * Equalizer may be dropped.
     */
    boolean IsFirstTimeToStartPlayback = false;

    volatile boolean Playing = false;
    volatile boolean HasMusic = false;
    volatile boolean PlaybackComplete = false;
    /**
     * Raised by StopPlaybackThread to ask the playback loop to leave.
     */
    boolean PlaybackThreadExit = false;

    /**
     * Playback window in microseconds. CreateAudioDecoder resets start and end to 0, then sets the
     * end to the caller's EndTime or the file duration, and accepts a start or seek only inside
     * that window.
     */
    long StartMicroseconds = 0L, EndMicroseconds = -1L, SeekMicroseconds = -1L;
    /**
     * The AudioSource* values describe the file as decoded and are rewritten by
     * CreateAudioDecoder; the AudioPlayback*, Output* and USBOutput* values are settings that this
     * code only reads. Decoder stays -1 until InitAudioFileReader picks one.
     */
    int AudioDataSource = AudioDataSource_PCM, AudioSourceSampleRate = 44100, AudioSourceBitWidth = 16, AudioSourceChannels = 2, AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT,
     AudioPlaybackSampleRate = 44100, AudioPlaybackBitWidth = 16, AudioPlaybackChannels = 2, AudioPlaybackFormat = android.media.AudioFormat.ENCODING_PCM_16BIT, OutputPCMFormat = PCMFormatFromSource, USBOutputPCMFormat = PCMFormatFromSource,
     OutputDSDMethod = DSDMethodNative_System, USBOutputDSDMethod = DSDMethodD2P, OutputDSD2PCMSampleRate = 0, OutputDSD2PCMGain = 6, PlayerAPI = PlayerAPI_JavaAudioTrack, Decoder = -1, ChannelConfig = 3;
    /**
     * Output latency in milliseconds. CalculationPresentationTimeUs multiplies it by 1000 to
     * subtract it from a microsecond timestamp.
     */
    int Latency;
    /**
     * AudioDuration is in microseconds. AudioFileSize and PreviousAudioFilePath together decide
     * whether CreateAudioDecoder is being asked for the same file again.
     */
    long AudioDuration, AudioFileSize;
    /**
     * PreviousAudioFilePath is compared ignoring case and only changes when a different path
     * arrives.
     */
    String AudioFilePath, PreviousAudioFilePath, AudioMime, TagTitle, TagArtist;
    /**
     * Holds a String, a TTML object or whatever the lyric file reader returns.
     * AudioInformation.HasLyrics is updated only for null, String and TTML.
     */
    Object Lyrics;
    /**
     * Cover art. InitAudioFileReader recycles the previous bitmap under its own lock before it
     * decodes a new one.
     */
    Bitmap Picture;
    MediaCodec MediaCodec;
    MediaFormat MediaFormat, OutputFormat;
    MediaExtractor MediaExtractor;
    /**
     * Index of the selected audio track in MediaExtractor; -1 means none is selected and the
     * tracks must be scanned.
     */
    int MediaExtractorAudioTrackIndex = -1;
    AudioFileReader AudioFileReader;

    /**
     * 1.0f means no adjustment. InitAudioFileReader also treats a computed gain of exactly 1.0f as
     * "tag missing" when it falls back between album and track values.
     */
    public float ReplayGain = 1.0f, ReplayPeak = 1.0f;

    DataUtils DataUtils;
    AudioChannelsMixer AudioChannelsMixer;
    /**
     * InitEQ builds a new equalizer into NewEqualizer. Equalizer is only released here, either by
     * InitEQ before the first start or by ReleaseOther.
     */
    Equalizer Equalizer, NewEqualizer;

    MediaPlayer MediaPlayer;

    /**
     * Collects timing lines for one CreateAudioDecoder call; the StringBuilder is replaced at the
     * start of every call.
     */
    private TimeConsumingCalculation TimeConsumingCalculation = new TimeConsumingCalculation();
    private StringBuilder TimeConsumingInfo = new StringBuilder();
    /**
     * A single instance is returned to callers and overwritten field by field on each successful
     * decoder setup.
     */
    private AudioInformation AudioInformation = new AudioInformation();

    /**
     * Only DataUtils is created here. Everything else is built lazily by InitAudioFileReader,
     * CreateAudioDecoder and InitEQ.
     */
    public AudioPlaybackTrack(AudioPlayer Player)
    {
        if (Player == null)
            throw new IllegalArgumentException("AudioPlayer = null");

        AudioPlayer = Player;
        DataUtils = new DataUtils();
    }

    /**
     * True while either the active or the pending equalizer exists, even if only NewEqualizer has
     * been built.
     */
    public boolean IsLoadEQ()
    {
        return Equalizer != null || NewEqualizer != null;
    }

    /**
     * Callers get the live object, so its fields change when another file is prepared.
     */
    public AudioInformation GetAudioInformation()
    {
        return AudioInformation;
    }

    private void ShowAlertMessage(Object Message)
    {
        ShowAlertMessage(Message, Toast.LENGTH_SHORT);
    }

    /**
     * Null messages are dropped; the rest are posted to the UI thread, so this can be called from
     * a decoding thread.
     */
    private void ShowAlertMessage(final Object Message, final int Duration)
    {
        if (Message == null) return;

        Alert.showAlertMessageInUIThread(Message, Duration);
    }

    /**
     * Affects only the MediaPlayer path, with the same gain on left and right. Nothing happens
     * when no MediaPlayer is held, and any exception is shown as an alert rather than thrown.
     */
    public void SetVolume(final float Volume)
    {
        try
        {
            if (MediaPlayer != null)
            {
                synchronized (MediaPlayer)
                {
                    MediaPlayer.setVolume(Volume, Volume);
                }
            }
        }
        catch (Exception Error)
        {
            ShowAlertMessage(Error.toString());
        }
    }

    /**
     * Blocks the caller with no overall timeout. Each inner spin lasts at most 2000 ms; then the
     * exit flag is raised again and the outer loop spins again until InAudioPlaybackProgress
     * drops.
     */
    public void StopPlaybackThread()
    {
        PlaybackThreadExit = true;

        // Busy-wait until the playback loop has left
        while (InAudioPlaybackProgress)
        {
            try
            {
                PlaybackThreadExit = true;

                // Window after which the outer loop re-raises PlaybackThreadExit and starts a new
                // 2000 ms spin.
                long OutTime = System.currentTimeMillis() + 2000L;

                while (InAudioPlaybackProgress && System.currentTimeMillis() < OutTime);
            }
            catch (Exception Ignored)
            {

            }
        }
    }

    /**
     * Clears HasMusic and IsCanPlayback first so that playback stops treating the track as ready.
     * Releasing happens under a class-wide lock, so releases from several instances run one at a
     * time.
     */
    public void ReleaseCodec()
    {
        HasMusic = false;
        IsCanPlayback = false;

        synchronized (AudioPlaybackTrack.class)
        {
            if (MediaCodec != null)
            {
                synchronized (MediaCodec)
                {
                    // If stop or release throws, the alert is shown and the field keeps its
                    // reference, because the null assignment comes after both calls.
                    try
                    {
                        MediaCodec.stop();
                        MediaCodec.release();

                        MediaCodec = null;
                    }
                    catch (Exception Error)
                    {
                        ShowAlertMessage("释放解码器资源时出错：" + Error.toString());
                    }
                }
            }

            if (MediaPlayer != null)
            {
                synchronized (MediaPlayer)
                {
                    try
                    {
                        MediaPlayer.stop();
                        MediaPlayer.release();

                        MediaPlayer = null;
                    }
                    catch (Exception Error)
                    {
                        ShowAlertMessage(Error.toString());
                    }
                }
            }
        }

        // The formats are cleared outside the lock; they are plain references and own no native
        // resources.
        MediaFormat = null;
        OutputFormat = null;
    }

    /**
     * Also clears the playback-ready flags, as ReleaseCodec does, because a track without its
     * reader cannot be played.
     */
    public void ReleaseAudioFileReader()
    {
        HasMusic = false;
        IsCanPlayback = false;

        if (AudioFileReader != null)
        {
            synchronized (AudioFileReader)
            {
                try
                {
                    // Re-checked inside the lock in case another thread released and nulled the
                    // reader between the outer check and acquiring the lock.
                    if (AudioFileReader != null)
                    {
                        AudioFileReader.Release();
                        AudioFileReader = null;
                    }
                }
                catch (Exception Error)
                {
                    ShowAlertMessage(Error.toString());
                }
            }
        }
    }

    /**
     * Releases the processing helpers and nulls each one, so calling it twice is harmless.
     */
    public void ReleaseOther()
    {
        if (DataUtils != null)
        {
            DataUtils.Release();
            DataUtils = null;
        }

        if (AudioChannelsMixer != null)
        {
            AudioChannelsMixer.Release();
            AudioChannelsMixer = null;
        }

        if (Equalizer != null)
        {
            Equalizer.Release();
            Equalizer = null;
        }

        if (NewEqualizer != null)
        {
            NewEqualizer.Release();
            NewEqualizer = null;
        }
    }

    /**
     * Codec and player first, then the reader and the extractor, then the processing helpers.
     */
    public void Release()
    {
        ReleaseCodec();
        ReleaseAudioFileReader();

        // The extractor is released only here and in CreateAudioDecoder. ReleaseCodec leaves it
        // alone so that a repeat of the same file can reuse it.
        if (MediaExtractor != null)
        {
            MediaExtractor.release();
            MediaExtractor = null;
            MediaExtractorAudioTrackIndex = -1;
        }

        ReleaseOther();
    }

    /**
     * Runs Release when the object is garbage collected and always calls the superclass finalizer,
     * even if Release throws.
     */
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable
    {
        try
        {
            Release();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Opens the file with the project's reader and chooses the decoder. The MediaPlayer API always
     * gets MediaPlayer. The USB API gets the reader when it can decode and MediaCodec otherwise.
     * Any other API gets the reader for decodable files that are not type 3, and MediaCodec for
     * undecodable ones. Type 3 files get the reader only when the reader can decode them and the
     * DSD method is D2P; otherwise they get MediaPlayer. Tags, ReplayGain, lyrics and the cover
     * are then read.
     */
    public void InitAudioFileReader(final String MusicFileUrl)
    {
        Lyrics = null;
        TagTitle = null;
        TagArtist = null;
        ReplayGain = 1.0f;
        ReplayPeak = 1.0f;

        try
        {
            // Stays -1 if the reader constructor throws, and CreateAudioDecoder then fails on the
            // zero duration.
            Decoder = -1;

            if (AudioFileReader != null)
            {
                AudioFileReader.Release();
                AudioFileReader = null;
            }

            AudioFileReader = new AudioFileReader(MusicFileUrl);

            if (AudioFileReader != null)
            {
                Decoder = Decoder_AudioFileReader;

                if (PlayerAPI != PlayerAPI_MediaPlayer)
                {
                    if (PlayerAPI == PlayerAPI_USBAudioTrack)
                    {
                        if (AudioFileReader.IsCanDecode())
                            Decoder = Decoder_AudioFileReader;
                        else
                            Decoder = Decoder_MediaCodec;
                    }
                    else
                    {
                        if (AudioFileReader.IsCanDecode())
                        {
                            if (AudioFileReader.GetAudioMIMEInInteger() == 3)
                            {
                                if (OutputDSDMethod == DSDMethodD2P)
                                    Decoder = Decoder_AudioFileReader;
                                else
                                    Decoder = Decoder_MediaPlayer;
                            }
                            else
                                Decoder = Decoder_AudioFileReader;
                        }
                        else
                        {
                            if (AudioFileReader.GetAudioMIMEInInteger() == 3)
                                Decoder = Decoder_MediaPlayer;
                            else
                                Decoder = Decoder_MediaCodec;
                        }
                    }

                    // When there is no tag, or PlayerAPI is 2, ReplayGain and ReplayPeak stay at
                    // 1, no gain.
                    AudioTag Tag = AudioFileReader.GetAudioTag();

                    // Album preference: album gain, then track gain, then the player's default;
                    // the track preference tries the same values in the other order. Peak follows
                    // the last tag tried. For example, when album gain normalizes to 1.0f but
                    // track gain does not, the track gain and track peak are used.
                    if (Tag != null)
                    {
                        if (AudioPlayer.ReplayGainPreferencesFromAlbum)
                        {
                            ReplayGain = DigitalSignalProcessing.CalculateNormalizedGain(Tag.GetReplaygainForAlbumGain());
                            ReplayPeak = Tag.GetReplaygainForAlbumPeak();

                            if (ReplayGain == 1.0f)
                            {
                                ReplayGain = DigitalSignalProcessing.CalculateNormalizedGain(Tag.GetReplaygainForTrackGain());
                                ReplayPeak = Tag.GetReplaygainForTrackPeak();
                            }

                            if (ReplayGain == 1.0f)
                                ReplayGain = AudioPlayer._DigitalSignalProcessing.DefaultReplayGain;
                        }
                        else
                        {
                            ReplayGain = DigitalSignalProcessing.CalculateNormalizedGain(Tag.GetReplaygainForTrackGain());
                            ReplayPeak = Tag.GetReplaygainForTrackPeak();

                            if (ReplayGain == 1.0f)
                            {
                                ReplayGain = DigitalSignalProcessing.CalculateNormalizedGain(Tag.GetReplaygainForAlbumGain());
                                ReplayPeak = Tag.GetReplaygainForAlbumPeak();
                            }

                            if (ReplayGain == 1.0f)
                                ReplayGain = AudioPlayer._DigitalSignalProcessing.DefaultReplayGain;
                        }
                    }
                }
                else
                    Decoder = Decoder_MediaPlayer;

                // Metadata comes from the reader whichever decoder was chosen.
                if (AudioInformation != null)
                    AudioInformation.AudioMetadata = AudioFileReader.GetAudioMetadataInformation();

                // With file priority, a TTML file wins. Otherwise embedded text is trimmed and
                // CRLF becomes LF. An external lyric file is read when the embedded text is null
                // or at most one character long; for example, embedded text of "\n" trims to ""
                // and so falls through to the file.
                if (AudioPlayer.PriorityReadLyricsFromFile)
                {
                    TTML ttmlLyrics = AudioPlayerUtils.readLyricFromTTMLFile(MusicFileUrl);

                    if (ttmlLyrics == null)
                    {
                        String LyricsText = AudioFileReader.GetLyricsText();

                        if (LyricsText != null)
                        {
                            LyricsText = LyricsText.trim().replaceAll("\r\n", "\n");
                            Lyrics = LyricsText;
                        }

                        if (LyricsText == null || LyricsText.length() <= 1)
                        {
                            Object LyricsObject = AudioPlayerUtils.ReadMusicLyricFromFile(MusicFileUrl);

                            Lyrics = LyricsObject;
                        }
                    }
                    else
                        Lyrics = ttmlLyrics;
                }
                else
                {
                    // Without file priority, embedded text is kept untrimmed, and the external
                    // file is consulted only when there is no embedded text at all.
                    String LyricsText = AudioFileReader.GetLyricsText();

                    if (LyricsText != null)
                    {
                        LyricsText = LyricsText.replaceAll("\r\n", "\n");
                        Lyrics = LyricsText;
                    }
                    else
                    {
                        if (LyricsText == null || LyricsText.length() <= 1)
                        {
                            Object LyricsObject = AudioPlayerUtils.ReadMusicLyricFromFile(MusicFileUrl);

                            Lyrics = LyricsObject;
                        }
                    }
                }

                // Title and artist are read even when the decoder is MediaPlayer or MediaCodec.
                TagTitle = AudioFileReader.GetAudioMetadataTitleTag();
                TagArtist = AudioFileReader.GetAudioMetadataArtistTag();
            }
            else
                Decoder = -1;
        }
        catch (Exception Error)
        {
            ShowAlertMessage("解析音频文件失败：" + Error.toString());
        }

        try
        {
            // The old cover is recycled first, so a file without art never shows the previous
            // track's picture.
            if (Picture != null)
            {
                synchronized (Picture)
                {
                    if (!Picture.isRecycled())
                        Picture.recycle();

                    Picture = null;
                }
            }

            // A reader that failed to open leaves Picture null.
            if (AudioFileReader == null)
                return;

            byte[] Bytes = AudioFileReader.GetAudioPictureBytes();

            if (Bytes != null)
            {
                // Decodes the full image (not only its bounds) at ARGB_8888; outConfig is only set
                // on API 26 and later.
                BitmapFactory.Options Options = new BitmapFactory.Options();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    Options.outConfig = Bitmap.Config.ARGB_8888;

                Options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Options.inJustDecodeBounds = false;

                Bitmap DecodedBitmap = BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length, Options);

                // An undecodable image shows an alert and leaves Picture null; it does not fall
                // back to the external picture file.
                if (DecodedBitmap == null)
                    ShowAlertMessage("封面来源：系统");

                Picture = DecodedBitmap;
            }
            else
                Picture = AudioPlayerUtils.ReadMusicPictureFromFile(MusicFileUrl);
        }
        catch (Exception Error)
        {
            ShowAlertMessage("解析音频内嵌图片出错：" + Error.toString());
        }
    }

    /**
     * Plays the whole file: start 0, and no end or seek.
     */
    public boolean _CreateAudioDecoder_(Context Context, String MusicFileUrl)
    {
        return CreateAudioDecoder(Context, MusicFileUrl, 0L, -1L, -1L);
    }

    /**
     * Times are in microseconds. Order matters: resolve the file and its identity, reuse or
     * rebuild the reader and extractor, derive the source format for the chosen decoder, publish
     * AudioInformation, validate the window, then build the equalizer. Each failure shows an alert
     * and returns false, leaving IsCanPlayback false.
     */
    public boolean CreateAudioDecoder(Context Context, String AudioPath, long StartTime, long EndTime, long SeekTime)
    {
        IsCanPlayback = false;
        InAudioPlaybackProgress = false;
        Playing = false;
        AudioFilePath = AudioPath;

        // An EndTime of 0 or less means the track runs to the end, so only a positive EndTime is
        // checked here.
        if (EndTime > 0L && StartTime + SeekTime > EndTime)
        {
            ShowAlertMessage("分轨文件错误：StartTime = " + StartTime + " SeekTime = " + SeekTime + " EndTime = " + EndTime);
            return false;
        }

        StartMicroseconds = 0L;
        EndMicroseconds = 0L;

        // Drops any codec or MediaPlayer from the previous file before new ones are created.
        ReleaseCodec();
        MediaFormat = null;
        MediaCodec = null;

        int AudioExtractorSampleRate = 44100, AudioExtractorChannels = 2;
        int AudioExtractorBitWidth = 16, AudioExtractorEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;

        // Source values are reset so that a branch which does not set them cannot leave stale data
        // from the previous file.
        AudioDuration = 0L;
        AudioSourceSampleRate = 0;
        AudioSourceChannels = 0;
        AudioSourceBitWidth = 16;
        AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
        AudioDataSource = AudioDataSource_PCM;

        boolean IsSameAudioFile = false, IsSameAudioFileSize = false, MustInitAudioFileReader = false;

        TimeConsumingInfo = new StringBuilder();
        TimeConsumingCalculation.Start();

        File SourceFile = new File(AudioFilePath);

        try
        {
            if (SourceFile.isFile())
            {
                AudioFilePath = SourceFile.getAbsolutePath();

                // The stored size is updated when it differs, so the next call compares against
                // this file.
                if (SourceFile.length() != AudioFileSize)
                    AudioFileSize = SourceFile.length();
                else
                    IsSameAudioFileSize = true;

                boolean IsSameAudioFilePath;

                if (PreviousAudioFilePath != null && AudioFilePath.equalsIgnoreCase(PreviousAudioFilePath))
                    IsSameAudioFilePath = true;
                else
                {
                    PreviousAudioFilePath = AudioFilePath;
                    IsSameAudioFilePath = false;
                }

                // Same file means the same path, ignoring case, and the same byte size; a
                // rewritten file at the same path with a new size counts as a new file.
                if (IsSameAudioFilePath && IsSameAudioFileSize)
                    IsSameAudioFile = true;

                // A Decoder left as MediaPlayer from an earlier selection does not fit the USB
                // API, so the reader is re-initialized to choose again.
                if (PlayerAPI == PlayerAPI_USBAudioTrack && Decoder == Decoder_MediaPlayer)
                {
                    MustInitAudioFileReader = true;
                    ShowAlertMessage("MustInitAudioFileReader");
                }

                // When none of these hold, the previous decoder choice, tags, lyrics and cover are
                // kept without reopening the file.
                if (AudioFileReader == null || !IsSameAudioFile || MustInitAudioFileReader)
                    InitAudioFileReader(AudioFilePath);

                if (Decoder == Decoder_MediaCodec)
                {
                    // The same file with an extractor already set up: only the audio track is
                    // reselected instead of reopening the file.
                    if (MediaExtractor != null && IsSameAudioFile && MediaExtractorAudioTrackIndex != -1)
                    {
                        MediaExtractor.unselectTrack(MediaExtractorAudioTrackIndex);
                        MediaExtractor.selectTrack(MediaExtractorAudioTrackIndex);
                    }
                    else
                    {
                        // The MediaCodec path gives up the reader and rebuilds the extractor from
                        // scratch.
                        ReleaseAudioFileReader();
                        MediaExtractorAudioTrackIndex = -1;

                        if (MediaExtractor != null)
                        {
                            MediaExtractor.release();
                            MediaExtractor = null;
                        }

                        // API 30 and later open the file through FileHelper. API 26 to 29 also use
                        // FileHelper, older versions use the path string, and if either of those
                        // throws the FileHelper route is tried.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        {
                            MediaExtractor = new MediaExtractor();
                            FileHelper.setDataSource(MediaExtractor, SourceFile);
                        }
                        else
                        {
                            MediaExtractor = new MediaExtractor();

                            try
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    FileHelper.setDataSource(MediaExtractor, SourceFile);
                                else
                                    MediaExtractor.setDataSource(AudioFilePath);
                            }
                            catch (Exception Cause)
                            {
                                FileHelper.setDataSource(MediaExtractor, SourceFile);
                            }
                        }
                    }
                }
            }
            else
            {
                ShowAlertMessage("音频文件不存在：" + AudioFilePath, Toast.LENGTH_LONG);
                return false;
            }
        }
        catch (Exception Error)
        {
            ShowAlertMessage("初始化音频解析器出错：\nAudioFilePath : " + AudioFilePath + "\n" + Error.toString(), Toast.LENGTH_LONG);
            return false;
        }

        TimeConsumingInfo.append(TimeConsumingCalculation.End("音频信息读取器耗时")).append('\n');

        try
        {
            // A Decoder of -1 enters neither inner branch, so AudioDuration stays 0 and the
            // duration check below rejects the file.
            if (Decoder != Decoder_MediaCodec)
            {
                if (Decoder == Decoder_AudioFileReader)
                {
                    // Format type 3 switches the data source to DSD. All other types stay PCM.
                    AudioDataSource = AudioDataSource_PCM;

                    AudioFormat FormatInfo = AudioFileReader.AudioFormat;

                    if (FormatInfo != null)
                    {
                        switch (FormatInfo.FileFormat)
                        {
                            case 0:
                                AudioMime = "audio/x-wav";
                                break;

                            case 1:
                                AudioMime = "audio/mp3";
                                break;

                            case 2:
                                AudioMime = "audio/flac";
                                break;

                            case 3:
                                if (FormatInfo.AudioFormat == 436207616)
                                    AudioMime = "audio/x-dsf";
                                else if (FormatInfo.AudioFormat == 436207617)
                                    AudioMime = "audio/x-dff";
                                else
                                    AudioMime = "audio/dsd";

                                AudioSourceEncoding = 436207616;
                                AudioDataSource = AudioDataSource_DSD;
                                break;

                            case 4:
                                AudioMime = "audio/mp4a-latm";
                                break;

                            case 5:
                                AudioMime = "audio/aiff";
                                break;

                            default:
                                AudioMime = "audio/unknown";
                                break;
                        }

                        AudioExtractorSampleRate = FormatInfo.SampleRate;
                        AudioExtractorChannels = FormatInfo.ChannelNum;
                        AudioExtractorBitWidth = FormatInfo.BitPerSample;
                        AudioDuration = FormatInfo.DurationUs;

                        AudioSourceSampleRate = AudioExtractorSampleRate;
                        AudioSourceChannels = AudioExtractorChannels;
                        AudioSourceBitWidth = AudioExtractorBitWidth;

                        // Bit width selects the source encoding: 24 becomes packed 24-bit, 32 and
                        // 64 both become float, and 1 becomes the same fixed value that type 3
                        // uses. Any other width keeps the 16-bit encoding set earlier.
                        switch (AudioExtractorBitWidth)
                        {
                            case 1:
                                AudioSourceEncoding = 436207616;
                                break;

                            case 16:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
                                break;

                            case 24:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED;
                                break;

                            case 32:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_FLOAT;
                                break;

                            case 64:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_FLOAT;
                                break;
                        }
                    }
                }
                else if (Decoder == Decoder_MediaPlayer)
                {
                    // Same MIME and format mapping as the reader branch, but AudioDataSource stays
                    // PCM even for type 3.
                    AudioFormat FormatInfo = AudioFileReader.AudioFormat;

                    if (FormatInfo != null)
                    {
                        switch (FormatInfo.FileFormat)
                        {
                            case 0:
                                AudioMime = "audio/x-wav";
                                break;

                            case 1:
                                AudioMime = "audio/mp3";
                                break;

                            case 2:
                                AudioMime = "audio/flac";
                                break;

                            case 3:
                                if (FormatInfo.AudioFormat == 436207616)
                                    AudioMime = "audio/x-dsf";
                                else if (FormatInfo.AudioFormat == 436207617)
                                    AudioMime = "audio/x-dff";
                                else
                                    AudioMime = "audio/dsd";

                                AudioSourceEncoding = 436207616;
                                break;

                            case 4:
                                AudioMime = "audio/mp4a-latm";
                                break;

                            case 5:
                                AudioMime = "audio/aiff";
                                break;

                            default:
                                AudioMime = "audio/unknown";
                                break;
                        }

                        AudioExtractorSampleRate = FormatInfo.SampleRate;
                        AudioExtractorChannels = FormatInfo.ChannelNum;
                        AudioExtractorBitWidth = FormatInfo.BitPerSample;
                        AudioDuration = FormatInfo.DurationUs;

                        AudioSourceSampleRate = AudioExtractorSampleRate;
                        AudioSourceChannels = AudioExtractorChannels;
                        AudioSourceBitWidth = AudioExtractorBitWidth;

                        switch (AudioExtractorBitWidth)
                        {
                            case 1:
                                AudioSourceEncoding = 436207616;
                                break;

                            case 16:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
                                break;

                            case 24:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED;
                                break;

                            case 32:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_FLOAT;
                                break;

                            case 64:
                                AudioSourceEncoding = android.media.AudioFormat.ENCODING_PCM_FLOAT;
                                break;
                        }
                    }

                    // Fall back to MediaPlayer to obtain the duration
                    if (FormatInfo == null || FormatInfo.FileFormat == -1 || FormatInfo.FileFormat == 1 || FormatInfo.FileFormat == 4 || AudioDuration == 0L)
                    {
                        // Types 1 and 4 (MP3 and AAC in the mapping above), unknown formats and a
                        // zero duration have their duration taken from MediaPlayer instead.
                        // getDuration is in milliseconds, so 215000 ms becomes 215000000 µs.
                        if (MediaPlayer != null)
                            MediaPlayer.release();

                        MediaPlayer = new MediaPlayer();
                        MediaPlayer.reset();

                        try
                        {
                            FileHelper.setDataSource(MediaPlayer, SourceFile);

                            MediaPlayer.prepare();
                        }
                        catch (Exception Error)
                        {
                            // On a failed prepare the player is released and the error is
                            // rethrown, so the outer catch shows it and returns false.
                            MediaPlayer.release();
                            MediaPlayer = null;
                            throw Error;
                        }

                        AudioDuration = MediaPlayer.getDuration() * 1000L;

                        MediaPlayer.reset();
                        MediaPlayer.release();

                        // The player is only used to measure the duration. Afterwards the
                        // extractor values are zeroed, channels are forced to 2 and the source
                        // encoding to 0.
                        MediaPlayer = null;
                        AudioExtractorSampleRate = 0;
                        AudioExtractorBitWidth = 0;
                        AudioExtractorEncoding = 0;
                        AudioSourceChannels = 2;
                        AudioSourceEncoding = 0;
                    }
                }
            }
            else
            {
                // Takes the first track whose MIME starts with "audio/". If none matches,
                // MediaFormat and AudioMime are left from the last track scanned, and the check
                // below rejects the file.
                if (MediaExtractorAudioTrackIndex == -1)
                {
                    for (int Index = 0; Index < MediaExtractor.getTrackCount(); Index++)
                    {
                        MediaFormat = MediaExtractor.getTrackFormat(Index);
                        AudioMime = MediaFormat.containsKey(MediaFormat.KEY_MIME) ? MediaFormat.getString(MediaFormat.KEY_MIME) : "";

                        if (!TextUtils.isEmpty(AudioMime) && AudioMime.startsWith("audio/"))
                        {
                            MediaExtractorAudioTrackIndex = Index;

                            MediaExtractor.selectTrack(MediaExtractorAudioTrackIndex);

                            break;
                        }
                    }
                }
                else
                {
                    MediaFormat = MediaExtractor.getTrackFormat(MediaExtractorAudioTrackIndex);
                    AudioMime = MediaFormat.containsKey(MediaFormat.KEY_MIME) ? MediaFormat.getString(MediaFormat.KEY_MIME) : "";
                }

                if (TextUtils.isEmpty(AudioMime) || !AudioMime.startsWith("audio/"))
                {
                    ShowAlertMessage("该文件似乎没有音轨：" + AudioMime, Toast.LENGTH_LONG);
                    return false;
                }

                // Without lyrics from the reader, these container types may carry text under the
                // extractor's "unsynced-lyrics" key.
                if (Lyrics == null || (Lyrics instanceof String && ((String) Lyrics).length() == 0))
                {
                    String UnsyncedLyricsKey;

                    switch (AudioMime)
                    {
                        case "audio/raw":
                        case "audio/flac":
                        case "audio/vorbis":
                        case "application/ogg":
                            UnsyncedLyricsKey = "unsynced-lyrics";
                            Lyrics = MediaFormat.getString(UnsyncedLyricsKey);
                            break;
                    }
                }

                // Defaults are used when the extractor omits a key; the duration is taken as an
                // absolute value.
                AudioExtractorSampleRate = MediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? MediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                AudioExtractorChannels = MediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? MediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 3;
                AudioDuration = MediaFormat.containsKey(MediaFormat.KEY_DURATION) ? Math.abs(MediaFormat.getLong(MediaFormat.KEY_DURATION)) : 0L;

                boolean CannotGetEncoding = false;
                AudioExtractorBitWidth = 0;

                if (AudioMime != null)
                {
                    if ("audio/mp4a-latm".equals(AudioMime))
                    {
                        if (AudioExtractorSampleRate == 22050)
                            AudioExtractorSampleRate = AudioExtractorSampleRate * 2;
                    }
                    else if ("audio/eac3".equals(AudioMime))
                    {
                        if (AudioExtractorSampleRate == 48000)
                            AudioExtractorSampleRate = 22050;
                    }

                    // The possibly adjusted rate is written back, because this MediaFormat is the
                    // one passed to configure.
                    MediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, AudioExtractorSampleRate);
                }

                // 24-bit packed, 32-bit and float PCM all collapse to float. A missing key assumes
                // 16-bit and records that the encoding was guessed.
                if (MediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING))
                {
                    AudioExtractorEncoding = MediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);

                    switch (AudioExtractorEncoding)
                    {
                        case android.media.AudioFormat.ENCODING_PCM_FLOAT:
                        case android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED:
                        case android.media.AudioFormat.ENCODING_PCM_32BIT:
                            AudioExtractorEncoding = android.media.AudioFormat.ENCODING_PCM_FLOAT;
                            break;
                    }
                }
                else
                {
                    CannotGetEncoding = true;
                    AudioExtractorEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
                }

                // For raw, FLAC and MPEG tracks, an accurate tag read replaces rate, channels,
                // bits and duration (milliseconds × 1000 into µs). A guessed encoding becomes
                // 16-bit for MPEG and float for 24- or 32-bit FLAC. The results are written back
                // into the codec format. Other types force 16-bit output.
                switch (AudioMime)
                {
                    case "audio/raw":
                    case "audio/flac":
                    case "audio/mpeg":
                    {
                        AudioFile TagFile = null;

                        try
                        {
                            TagFile = new AudioFile(SourceFile, true, AudioProperties.ReadStyle.Accurate);

                            if (!TagFile.isNull())
                            {
                                AudioProperties Properties = TagFile.audioProperties();

                                if (Properties != null)
                                {
                                    AudioExtractorSampleRate = Properties.sampleRate();
                                    AudioExtractorChannels = Properties.channels();
                                    AudioExtractorBitWidth = Properties.bitsPerSample();
                                    AudioDuration = Math.abs(Properties.lengthInMilliseconds() * 1000L);

                                    if (CannotGetEncoding)
                                    {
                                        String Format = TagFile.MIME();

                                        if (Format != null)
                                        {
                                            if (Format.equals("audio/mpeg"))
                                                AudioExtractorEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
                                            else
                                            {
                                                if (Format.equals("audio/flac"))
                                                {
                                                    switch (AudioExtractorBitWidth)
                                                    {
                                                        case 24:
                                                        case 32:
                                                            AudioExtractorEncoding = android.media.AudioFormat.ENCODING_PCM_FLOAT;
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                        else
                                            AudioExtractorEncoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
                                    }

                                    MediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, AudioExtractorSampleRate);
                                    MediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, AudioExtractorChannels);
                                    MediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioExtractorEncoding);
                                }
                            }
                        }
                        catch (Exception Error)
                        {
                            Alert.showAlertMessageInUIThread(Error.toString());
                        }
                        finally
                        {
                            // The tag file is destroyed even when reading throws, because the
                            // finally block runs in both cases.
                            if (TagFile != null)
                                TagFile.destroy();
                        }

                        break;
                    }

                    default:
                        MediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, android.media.AudioFormat.ENCODING_PCM_16BIT);
                        break;
                }

                // Bit width follows the chosen encoding and overrides the tag value. A 24-bit FLAC
                // ends up as float, so AudioExtractorBitWidth becomes 32.
                switch (AudioExtractorEncoding)
                {
                    case android.media.AudioFormat.ENCODING_PCM_16BIT:
                        AudioExtractorBitWidth = 16;
                        break;

                    case android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED:
                        AudioExtractorBitWidth = 24;
                        break;

                    case android.media.AudioFormat.ENCODING_PCM_32BIT:
                        AudioExtractorBitWidth = 32;
                        break;

                    case android.media.AudioFormat.ENCODING_PCM_FLOAT:
                        AudioExtractorBitWidth = 32;
                        break;
                }

                AudioSourceSampleRate = AudioExtractorSampleRate;
                AudioSourceChannels = AudioExtractorChannels;

                // When a reader is still open and reports type 3, its native rate, channels, bits
                // and duration replace the extractor values.
                if (AudioFileReader != null)
                {
                    AudioFormat FormatInfo = AudioFileReader.AudioFormat;

                    if (FormatInfo != null && AudioFileReader.IsReadAudioFormatSuccessful() && AudioFileReader.GetAudioMIMEInInteger() == 3)
                    {
                        AudioExtractorSampleRate = FormatInfo.SampleRate;
                        AudioExtractorChannels = FormatInfo.ChannelNum;
                        AudioExtractorBitWidth = FormatInfo.BitPerSample;
                        AudioDuration = FormatInfo.DurationUs;

                        AudioSourceSampleRate = AudioExtractorSampleRate;
                        AudioSourceChannels = AudioExtractorChannels;
                        AudioSourceBitWidth = AudioExtractorBitWidth;
                        AudioSourceEncoding = 436207616;
                    }
                }

                if (Decoder == Decoder_MediaCodec)
                {
                    long StartTimeNs = System.nanoTime();

                    // The codec is configured with the adjusted format, no surface, no crypto and
                    // flag 0 (decode). The elapsed nanoseconds are logged as milliseconds.
                    MediaCodec = MediaCodecHelper.createMediaCodec(AudioMime, false);
                    MediaCodec.configure(MediaFormat, null, null, 0);

                    StartTimeNs = System.nanoTime() - StartTimeNs;
                    TimeConsumingInfo.append("创建解码器耗时 = " + ((float) StartTimeNs / 1000000.0F) + " ms\n");

                    OutputFormat = MediaCodec.getOutputFormat();

                    // These assignments replace the source values above, including any encoding
                    // set by the type 3 override.
                    AudioSourceSampleRate = AudioExtractorSampleRate;
                    AudioSourceBitWidth = AudioExtractorBitWidth;
                    AudioSourceEncoding = AudioExtractorEncoding;
                }
            }

            // Published only once a decoder path has completed without an exception, so a failed
            // call leaves the previous file's information in place.
            AudioInformation.Mime = AudioMime;
            AudioInformation.SampleRate = AudioSourceSampleRate;
            AudioInformation.ChannelCount = AudioSourceChannels;
            AudioInformation.BitWidth = AudioSourceBitWidth;
            AudioInformation.Encoding = AudioSourceEncoding;
            AudioInformation.Duration = AudioDuration;

            // Empty lyric text counts as no lyrics. A Lyrics object of any other type leaves
            // HasLyrics as it was.
            if (Lyrics == null)
                AudioInformation.HasLyrics = false;
            else if (Lyrics instanceof String)
                AudioInformation.HasLyrics = ((String) Lyrics).length() > 0;
            else if (Lyrics instanceof TTML)
                AudioInformation.HasLyrics = true;

            if (AudioDuration <= 0)
            {
                ShowAlertMessage("解码器错误，音频文件时长为：" + AudioDuration, Toast.LENGTH_LONG);
                return false;
            }

            // An EndTime of 0 or less plays to the end. For example, EndTime 0 with a 240 s file
            // gives EndMicroseconds 240000000, and StartTime 60000000 is accepted.
            if (EndTime > 0L)
                EndMicroseconds = EndTime;
            else
                EndMicroseconds = AudioDuration;

            // A start at or beyond the end is ignored and playback starts at 0.
            if (StartTime > 0L && StartTime < EndMicroseconds)
                StartMicroseconds = StartTime;

            if (StartMicroseconds >= EndMicroseconds)
            {
                ShowAlertMessage("解码器错误，音频起始时间大于时长：\n" + AudioPlayerUtils.getAudioDurationInMicroseconds(StartMicroseconds) + "\n" + AudioPlayerUtils.getAudioDurationInMicroseconds(EndMicroseconds), Toast.LENGTH_LONG);
                return false;
            }

            // A seek is kept only if it lands before the end. With start 60000000 and seek
            // 30000000, 90000000 < 240000000 is accepted.
            if (SeekTime > 0L && StartMicroseconds + SeekTime < EndMicroseconds)
                SeekMicroseconds = SeekTime;

            // Must run after the source rate and channel count are final, because the equalizer is
            // built from them.
            InitEQ();

            IsCanPlayback = true;
            IsFirstTimeToStartPlayback = true;

            return true;
        }
        catch (Exception Error)
        {
            ShowAlertMessage("初始化解码器时出错：" + Error.toString());
        }

        return false;
    }

    /**
     * Does nothing when the equalizer is disabled or has no parameters. Otherwise it replaces
     * NewEqualizer with a freshly built filter, or with null when the source cannot be equalized.
     */
    public void InitEQ()
    {
        if (AudioPlayer.EnableEqualizer && AudioPlayer.EqualizerParameters != null && AudioPlayer.EqualizerParameters.Parameters != null)
        {
            // Before the first start of a new track the active Equalizer is dropped. During
            // playback it is kept, and only the pending NewEqualizer is replaced.
            if (IsFirstTimeToStartPlayback && !Playing)
            {
                if (Equalizer != null)
                {
                    Equalizer.Release();
                    Equalizer = null;
                }
            }

            if (NewEqualizer != null)
            {
                NewEqualizer.Release();
                NewEqualizer = null;
            }

            Equalizer EQ = null;

            boolean Allow = false;

            // PCM sources always qualify. Other sources qualify only when MediaPlayer is not
            // decoding and the DSD method in use is D2P, either for USB output or for any other
            // output API that is not MediaPlayer.
            if (AudioDataSource == AudioDataSource_PCM)
                Allow = true;
            else
            {
                if (Decoder != Decoder_MediaPlayer)
                {
                    if (PlayerAPI == PlayerAPI_USBAudioTrack && USBOutputDSDMethod == DSDMethodD2P)
                        Allow = true;
                    else if (PlayerAPI != PlayerAPI_MediaPlayer && OutputDSDMethod == DSDMethodD2P)
                        Allow = true;
                }
            }

            if (Allow)
            {
                if (AudioDataSource == AudioDataSource_PCM)
                    EQ = new Equalizer(AudioSourceSampleRate, 100);
                else
                {
                    // For type 3 sources the filter runs at the conversion rate:
                    // OutputDSD2PCMSampleRate when positive, otherwise the rate the reader reports
                    // for each DSD stream.
                    if (AudioFileReader != null && AudioFileReader.IsCanDecode() && AudioFileReader.AudioFormat.FileFormat == 3 && (USBOutputDSDMethod == DSDMethodD2P || OutputDSDMethod == DSDMethodD2P))
                    {
                        if (OutputDSD2PCMSampleRate > 0)
                            EQ = new Equalizer(OutputDSD2PCMSampleRate, 100);
                        else
                            EQ = new Equalizer(AudioFileReader.getDSDPerPCMSampleRate(), 100);
                    }
                }
            }

            // The equalizer is given the current parameters and its filter is built for the source
            // channel count before it is published as NewEqualizer.
            if (EQ != null)
            {
                EQ.Init(AudioPlayer.EqualizerParameters.Parameters);
                EQ.CreateFIR(AudioSourceChannels);
            }

            NewEqualizer = EQ;
        }
    }

    /**
     * Converts a decoder timestamp into the time being heard by subtracting the device latency and
     * the play time of the bytes still buffered. Bytes per sample are 2, 3 or 4 for 16-bit, packed
     * 24-bit and 32-bit PCM, 4 for float PCM, and every other encoding counts as 1. For 44100 Hz stereo 16-bit, one
     * second is 176400 bytes, so 17640 buffered bytes are 100 ms. With Latency 50 that subtracts
     * (50 + 100) * 1000 = 150000 µs. The result never goes below zero.
     */
    protected long CalculationPresentationTimeUs(long PresentationTimeUs, int SampleRate, int Encoding, int Channels, int AudioDataLength)
    {
        int Sample = 1;

        switch (Encoding)
        {
            case android.media.AudioFormat.ENCODING_PCM_16BIT:
                Sample = 2;
                break;

            case android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED:
                Sample = 3;
                break;

            case android.media.AudioFormat.ENCODING_PCM_32BIT:
            case android.media.AudioFormat.ENCODING_PCM_FLOAT:
                Sample = 4;
                break;
        }

        // Milliseconds of audio per buffered byte. For 44100 Hz stereo 16-bit this is 1000 /
        // 176400, about 0.00567 ms.
        double PerSecond = (1000.0D / (SampleRate * Channels * Sample));
        // The buffered time is truncated to whole milliseconds, added to the latency and converted
        // to microseconds.
        long FinalLatency = (Latency + (long) (AudioDataLength * PerSecond)) * 1000L;

        return Math.max(0L, PresentationTimeUs - FinalLatency);
    }
}
