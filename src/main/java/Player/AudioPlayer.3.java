package Player;
import App.Application;
import Util.StringUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;
import android.widget.Toast;

import java.io.File;

import util_Exception.ExceptionActivity;

/**
 * Wraps the output backends and the current and preloaded playback tasks. _PlayerAPI picks the
 * backend: 0 is AudioTrack, 1 is the Hi-Res track's Java AudioTrack, 2 is the task's MediaPlayer,
 * and 3 is labelled USB Audio.
 */
public class AudioPlayer {
    //正在载入歌曲
    protected volatile boolean IsLoading = false;
    //当前播放相关变量
    //Hi-Res
    private NativeAudio.AudioTrack HiResAudioTrack;
    //USB Audio
    private USB.Audio.AudioTrack USBAudioTrack;
    private AudioTrack AudioTrack;
    //音频播放方式（AudioTrack、Hi-Res Output、USB Audio、MediaPlayer）
    public String AudioPlay = "AudioTrack";
    //音频名称
    protected String AudioName;
    protected int _PlayerAPI = 0;
    protected int _OutputPCMFormat = 0;
    protected int _USBOutputPCMFormat = 0;
    protected int _OutputDSDMethod = 1;
    protected int _USBOutputDSDMethod = 3;
    //DSD2PCM输出采样率
    protected int _OutputDSD2PCMSampleRate = 0;
    //播放状态记录
    protected float PlaybackPitch = 1.0F;

    //播放速度
    protected float PlaybackSpeed = 1.0F;
    public AudioInformation AudioInformation = new AudioInformation();
    public AudioOutputInformation AudioOutputInformation = new AudioOutputInformation();
    //下一个音频播放任务
    private AudioPlaybackTrack NextAudioPlaybackTrack;
    /**
     * Set to false while the next task's decoder is being built. If CreateAudioDecoder throws, it
     * stays false.
     */
    boolean IsInitNextAudioPlaybackTrackComplete = true;
    //当前音频播放任务
    private AudioPlaybackTrack AudioPlaybackTrack;
    private boolean IsPlaying;
    private Context Context;

    /**
     * Android 6.0 (API 23) is the first version with PlaybackParams. Pitch and speed changes
     * depend on this check.
     */
    public boolean IsAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns null when the backend for the current _PlayerAPI is not created yet, or when
     * _PlayerAPI is not 0, 1 or 2.
     */
    public PlaybackParams GetPlaybackParams() {
        PlaybackParams PlaybackParams = null;
        switch (_PlayerAPI) {
            case 0:
                if (AudioTrack != null)
                    PlaybackParams = AudioTrack.getPlaybackParams();
                break;
            case 1:
                if (HiResAudioTrack != null) {
                    android.media.AudioTrack JavaAudioTrack = HiResAudioTrack.getJavaAudioTrack();
                    if (JavaAudioTrack != null)
                        PlaybackParams = JavaAudioTrack.getPlaybackParams();
                }
                break;
            case 2:
                if (AudioPlaybackTrack != null && AudioPlaybackTrack.MediaPlayer != null)
                    PlaybackParams = AudioPlaybackTrack.MediaPlayer.getPlaybackParams();
                break;
        }
        return PlaybackParams;

    }

    /**
     * A null value is ignored. For an unmatched _PlayerAPI nothing is changed.
     */
    public void SetPlaybackParams(PlaybackParams PlaybackParams) {
        if (PlaybackParams == null)
            return;
        switch (_PlayerAPI) {
            case 0:
                if (AudioTrack != null)
                    AudioTrack.setPlaybackParams(PlaybackParams);
                break;
            case 1:
                if (HiResAudioTrack != null) {
                    android.media.AudioTrack JavaAudioTrack = HiResAudioTrack.getJavaAudioTrack();
                    if (JavaAudioTrack != null)
                        JavaAudioTrack.setPlaybackParams(PlaybackParams);
                }
                break;
            case 2:
                if (AudioPlaybackTrack != null && AudioPlaybackTrack.MediaPlayer != null)
                    AudioPlaybackTrack.MediaPlayer.setPlaybackParams(PlaybackParams);
                break;
        }
    }

    //设置变调
    public void SetPlaybackPitch(final float Pitch) {
        try {
            if (IsAndroid6()) {
                // The value is stored before the params are read, so it is kept even when no
                // output exists yet. Exceptions are silently dropped.
                PlaybackPitch = Pitch;
                PlaybackParams PlaybackParams = GetPlaybackParams();
                if (PlaybackParams == null)
                    return;
                PlaybackParams.setPitch(PlaybackPitch);
                SetPlaybackParams(PlaybackParams);
            }
        } catch (Exception E) {
        }
    }

    //设置播放速度
    public void SetPlaybackSpeed(final float Speed) {
        try {
            if (IsAndroid6()) {
                // Stored first for the same reason as pitch. On Android below 6 nothing is stored
                // or applied.
                PlaybackSpeed = Speed;
                PlaybackParams PlaybackParams = GetPlaybackParams();
                if (PlaybackParams == null)
                    return;
                PlaybackParams.setSpeed(PlaybackSpeed);
                SetPlaybackParams(PlaybackParams);
            }
        } catch (Exception E) {
        }
    }

    //获取歌词
    public Object GetLyrics() {
        if (AudioPlaybackTrack != null) {
            return AudioPlaybackTrack.Lyrics;
        }
        return null;
    }

    //获取封面
    public Bitmap GetPicture() {
        if (AudioPlaybackTrack == null)
            return null;
        return AudioPlaybackTrack.Picture;
    }

    //获取歌曲名称
    public String GetTitleName() {
        if (AudioPlaybackTrack == null)
            return null;
        if (StringUtil.IsNotEmpty(AudioPlaybackTrack.TagTitle))
            return AudioPlaybackTrack.TagTitle;
        return null;
    }

    //获取歌手名称
    public String GetArtistName() {
        if (AudioPlaybackTrack == null)
            return null;
        if (StringUtil.IsNotEmpty(AudioPlaybackTrack.TagArtist))
            return AudioPlaybackTrack.TagArtist;
        return null;
    }

    //获取音频播放器信息
    public String GetAudioPlayerInformation() {
        StringBuilder Info = new StringBuilder();
        Info.append("解码器：");
        // Needs a current task, since there is no null check here. Decoder values other than 0 and
        // 2 are all reported as MediaCodec.
        switch (AudioPlaybackTrack.Decoder) {
            case 0:
                Info.append("AudioFileReader");
                break;
            case 2:
                Info.append("Android.MediaPlayer");
                break;
            default:
                Info.append("Android.MediaCodec");
                break;
        }
        Info.append('\n').append('\n');
        Info.append("AudioTrack 信息：\n");
        Info.append(AudioOutputInformation.getAllInformation());

        Info.append('\n').append('\n');
        Info.append("音频信息：\n");
        Info.append(AudioInformation.getAllInformation());
        return Info.toString();
    }

    //创建下一首的播放任务
    public void CreateNextPlaybackTask(final String Path, final long StartTime, final long EndTime, final long SeekTime) {

        if (Path == null)
            return;
        try {
            File File = new File(Path);
            if (!File.exists() && !File.isFile())
                return;
            String AudioFilePath = File.getAbsolutePath();
            if (NextAudioPlaybackTrack != null) {
                // An existing preloaded task is reused only if all of these hold: API 3 is active,
                // its decoder is not 2, the start and end match, and the path matches ignoring
                // case. Any other preloaded task is released and rebuilt.
                if (NextAudioPlaybackTrack.PlayerAPI == _PlayerAPI && NextAudioPlaybackTrack.PlayerAPI == 3 && NextAudioPlaybackTrack.Decoder != 2 && NextAudioPlaybackTrack.StartMicroseconds == StartTime && NextAudioPlaybackTrack.EndMicroseconds == EndTime && NextAudioPlaybackTrack.AudioFilePath != null && AudioFilePath.equalsIgnoreCase(NextAudioPlaybackTrack.AudioFilePath)) {
                    // A matching task that cannot play back is still kept. Only a message is
                    // shown.
                    if (!NextAudioPlaybackTrack.IsCanPlayback)
                        ShowAlertMessage("NextAudioPlaybackTrack 已创建，但未创建解码器或创建解码器时出错", Toast.LENGTH_LONG);
                    return;
                }
                ReleaseNextPlaybackTask();
            }
            InitNextAudioPlaybackTrack();
            IsInitNextAudioPlaybackTrackComplete = false;
            NextAudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
            IsInitNextAudioPlaybackTrackComplete = true;
        } catch (Exception E) {
            ShowAlertMessage(E.toString(), Toast.LENGTH_LONG);
        }
    }

    //释放下一首任务
    public void ReleaseNextPlaybackTask() {
        try {
            if (NextAudioPlaybackTrack != null) {
                // Locked on this player, so the release and the clearing of the reference happen
                // together for other code locking the same object.
                synchronized (this) {
                    NextAudioPlaybackTrack.Release();
                    NextAudioPlaybackTrack = null;
                }
            }
        } catch (Exception E) {
            ShowAlertMessage("释放资源时出错：" + E.toString());
        }
    }

    public void PlayTask(final String Path, final boolean IsStartPlaying, long StartTime, long EndTime, long SeekTime) {

        if (Path == null)
            return;
        try {
            IsPlaying = IsStartPlaying;
            // The same path is already loaded, so only the play state changes. Start, end and seek
            // are ignored here.
            if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic && Path.equalsIgnoreCase(AudioPlaybackTrack.AudioFilePath)) {
                AudioPlaybackTrack.Playing = IsStartPlaying;
                return;
            }
            Stop();

            //获取歌曲名称（无扩展名时取到末尾）
            int NameStart = Path.lastIndexOf("/") + 1;
            // A dot in a folder name, as in "/my.dir/song", falls before NameStart, so the whole
            // "song" is used.
            int NameEnd = Path.lastIndexOf(".");
            AudioName = Path.substring(NameStart, NameEnd >= NameStart ? NameEnd : Path.length());

            //音频切换
            if (NextAudioPlaybackTrack != null && (NextAudioPlaybackTrack.StartMicroseconds != StartTime || NextAudioPlaybackTrack.PlayerAPI != _PlayerAPI || (NextAudioPlaybackTrack.PlayerAPI == 2 && NextAudioPlaybackTrack.Decoder != 2) || (NextAudioPlaybackTrack.PlayerAPI == 3 && NextAudioPlaybackTrack.Decoder == 2))) {
                IsLoading = true;
                //不可回放，重新创建任务
                ReleaseNextPlaybackTask();
                InitAudioPlaybackTrack();
                AudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
                IsLoading = false;
                StartPlayTask(IsStartPlaying);
                return;
            }

            String AudioFilePath = Path;
            // A preloaded task for this path and API is promoted to current. The old current task
            // is stopped and released only if it could play back.
            if (NextAudioPlaybackTrack != null && NextAudioPlaybackTrack.PlayerAPI == _PlayerAPI && NextAudioPlaybackTrack.AudioFilePath != null && NextAudioPlaybackTrack.AudioFilePath.equalsIgnoreCase(AudioFilePath)) {
                try {
                    if (AudioPlaybackTrack != null && AudioPlaybackTrack.IsCanPlayback) {
                        AudioPlaybackTrack.StopPlaybackThread();
                        AudioPlaybackTrack.Release();
                    }
                } catch (Exception E) {
                    ShowAlertMessage("释放资源出错：" + E.toString());
                }
                AudioPlaybackTrack = NextAudioPlaybackTrack;
                NextAudioPlaybackTrack = null;

                // The output settings are copied again because they may have changed since the
                // next task was created.
                AudioPlaybackTrack.PlayerAPI = _PlayerAPI;
                AudioPlaybackTrack.OutputPCMFormat = _OutputPCMFormat;
                AudioPlaybackTrack.OutputDSDMethod = _OutputDSDMethod;
                AudioPlaybackTrack.OutputDSD2PCMSampleRate = _OutputDSD2PCMSampleRate;
                AudioPlaybackTrack.USBOutputPCMFormat = _USBOutputPCMFormat;
                AudioPlaybackTrack.USBOutputDSDMethod = _USBOutputDSDMethod;


                // A promoted task without a working decoder gets one now, and the message is shown
                // anyway.
                if (!AudioPlaybackTrack.IsCanPlayback) {
                    AudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
                    ShowAlertMessage("无法回放");
                    StartPlayTask(IsStartPlaying);
                    return;
                }

                // With StartTime 0, the preloaded start and end are kept. The seek position is
                // always replaced.
                if (StartTime > 0) {
                    AudioPlaybackTrack.StartMicroseconds = StartTime;
                    AudioPlaybackTrack.EndMicroseconds = EndTime;
                }
                AudioPlaybackTrack.SeekMicroseconds = SeekTime;
                StartPlayTask(IsStartPlaying);
                return;
            }

            // There is no usable preloaded task, so the current task is built from scratch.
            IsLoading = true;
            ReleaseNextPlaybackTask();
            InitAudioPlaybackTrack();
            AudioPlaybackTrack.CreateAudioDecoder(Context, Path, StartTime, EndTime, SeekTime);
            IsLoading = false;
            StartPlayTask(IsStartPlaying);
        } catch (Exception E) {
            ShowAlertMessage("创建音频解码器出错：" + E.toString(), Toast.LENGTH_LONG);
        }
    }

    //开始播放
    public void StartPlayTask(final boolean IsStartPlaying) {
        try {
            IsPlaying = IsStartPlaying;
            if (AudioPlaybackTrack == null || !AudioPlaybackTrack.IsCanPlayback)
                return;
            AudioPlaybackTrack.Playing = IsStartPlaying;

            // The output is started and the audio information is read only on the task's first
            // start. Later calls just toggle Playing.
            if (AudioPlaybackTrack.IsFirstTimeToStartPlayback) {
                StartPlaybackTrack(AudioPlaybackTrack);
                AudioInformation = AudioPlaybackTrack.GetAudioInformation();
                AudioInformation.AudioName = AudioName;
                AudioInformation.Path = AudioPlaybackTrack.AudioFilePath;
                // Decoder 2 is always labelled MediaPlayer, whatever the API. API 2 with another
                // decoder leaves AudioPlay unchanged.
                if (AudioPlaybackTrack.Decoder == 2)
                    AudioPlay = "MediaPlayer";
                else
                    switch (AudioPlaybackTrack.PlayerAPI) {
                        case 0:
                            AudioPlay = "AudioTrack";
                            break;
                        case 1:
                            AudioPlay = "Hi-Res Output";
                            break;
                        case 3:
                            AudioPlay = "USB Audio";
                            break;
                    }
            }
        } catch (Exception E) {
            ShowAlertMessage("创建播放任务出错：" + E.toString(), Toast.LENGTH_LONG);
        }
    }


    //是否正在播放
    public boolean IsPlaying() {
        // Reads the task's own flag, not the IsPlaying field.
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            return AudioPlaybackTrack.Playing;
        return false;
    }

    /**
     * Same effect as Pause().
     */
    public void Pause(String Play) {
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            AudioPlaybackTrack.Playing = false;
        IsPlaying = false;

    }

    public void Pause() {
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            AudioPlaybackTrack.Playing = false;
        IsPlaying = false;
    }

    public void Start() {
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
            AudioPlaybackTrack.Playing = true;
        IsPlaying = true;
    }

    /**
     * The volume is set on every output that exists, not only the active one. Each output is
     * locked on itself, and errors are swallowed.
     */
    public void SetVolume(final float Volume) {
        try {
            if (HiResAudioTrack != null)
                synchronized (HiResAudioTrack) {
                    HiResAudioTrack.setVolume(Volume);
                }
            if (USBAudioTrack != null)
                synchronized (USBAudioTrack) {
                    USBAudioTrack.setVolume(Volume);
                }
            if (AudioTrack != null)
                synchronized (AudioTrack) {
                    AudioTrack.setVolume(Volume);
                }
            if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic)
                AudioPlaybackTrack.SetVolume(Volume);
        } catch (Exception E) {
        }
    }

    //准备歌曲
    public void LoadMusic(String Path, boolean IsStartPlaying, long StartTime, long EndTime, long SeekTime) {
        // When a task already has music, Path and the times are ignored. Only the play state
        // changes.
        if (AudioPlaybackTrack != null && AudioPlaybackTrack.HasMusic) {
            AudioPlaybackTrack.Playing = IsStartPlaying;
            IsPlaying = IsStartPlaying;
        } else {
            PlayTask(Path, IsStartPlaying, StartTime, EndTime, SeekTime);
            IsPlaying = IsStartPlaying;
        }
    }

    /**
     * Returns true if at least one output was released. An output whose release throws keeps its
     * reference. The system audio effect is turned off first.
     */
    public boolean ReleaseAudioTrack() {
        boolean Release = false;
        SetSystemAudioEffect(false);

        if (HiResAudioTrack != null) {
            try {
                HiResAudioTrack.release();
                HiResAudioTrack = null;
                Release = true;
            } catch (Exception E) {
                ShowAlertMessage(E.toString());
            }
        }

        if (USBAudioTrack != null) {
            try {
                USBAudioTrack.release();
                USBAudioTrack = null;
                Release = true;
            } catch (Exception E) {
                // A USB release failure also opens the exception screen, not just a toast.
                ExceptionActivity.startExceptionActivityNoClearTask(Application.context, "Release USB AudioTrack Error：" + E.toString());
                ShowAlertMessage(E.toString());
            }
        }

        if (AudioTrack != null) {
            try {
                // Flushing first discards any data still queued in the track.
                AudioTrack.flush();
                AudioTrack.release();
                AudioTrack = null;
                Release = true;
            } catch (Exception E) {
                ShowAlertMessage(E.toString());
            }
        }
        return Release;
    }

    /**
     * Blocks the calling thread for 280 ms, but only when something was actually released.
     */
    public void ReleaseAudioTrackWaitAMoment() {
        boolean Release = ReleaseAudioTrack();
        if (Release)
            try {
                Thread.currentThread().sleep(280);
            } catch (Exception E) {
            }
    }
}
