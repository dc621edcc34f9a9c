/*
 * Acts as the app's single static playback controller: it holds the current track, playlist
 * position, library maps, album bitmaps and timer state in shared static fields. Those fields are
 * read and written by the UI, by two handler threads and by the player's callbacks. Init creates
 * the player, wires its begin, progress, state and completion callbacks, and starts a message
 * thread that runs control and UI-update requests one at a time. Track changes resolve a playlist
 * position to an ID, an ID to a Music, and a Music to a path, which goes to a second thread. That
 * thread loads the track under Lock and then queues the following track for seamless playback.
 * Progress callbacks save the position, record play history and fire the sleep timer; Release
 * tears things down, ending with the message thread.
 */
package music.hifistatus;

import App.Alert;
import App.Application;
import App.AsynchronousProcessing;
import App.AudioPlayer.AudioPlayerSettings;
import App.Color;
import App.Ui.Settings;

import Audio.EqualizerParameters;

import Library.Album;
import Library.Artist;
import Library.ArtistLibrary;
import Library.CUE.CUETrack;
import Library.CUELibrary;
import Library.Music;
import Library.MusicCollectionLibrary;
import Library.MusicLibrary;
import Library.MusicPlayListLibrary;
import Library.PlaybackHistoryLibrary;

import Player.AudioPlayer;

import USB.Audio.USBAudioManager;

import Util.BitmapUtil;
import Util.ColorUtil;
import Util.FileHelper;
import Util.LocalDataUtil;
import Util.StringUtil;
import Util.TimeConsumingCalculation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so all callers share one player state; fields are touched from the UI
 * thread, both handler threads and player callbacks without a common lock.
 */
public class AudioPlayerUsers {
    //这个类把主要的播放控制函数都实现了，方便调用
    public static AudioPlayer _AudioPlayer;
    public static USBAudioManager _USBAudioManager;
    public static MediaSessionManager _MediaSessionManager;
    public static Context Context;
    public static AudioManager AudioManager;
    public static EqualizerParameters EqualizerParameters;
    /**
     * EnableUSBAudio mirrors the saved user setting, while ConnectedUSBAudio is driven by the USB
     * device listener; only when both are true does LoadAndPlayMusic pick player API 3.
     */
    public static boolean EnableUSBAudio = false, ConnectedUSBAudio = false;
    /**
     * Index into the MusicPlayListLibrary playlist, not a key of MusicList; it is turned into an
     * ID through GetMusicId.
     */
    public static int PlayingMusicPosition = 0;
    /**
     * Current track, read from callback and handler threads; GetMusic fills it lazily from
     * MusicList using PlayingMusicId.
     */
    public static volatile Music Music;
    public static Bitmap AlbumBitmap; //这张图片没有进行渐变处理，适用于直接显示在 ImageView 上
    public static Bitmap SmallMusicPicture; //这张图片没有进行渐变处理，但对图片尺寸进行了缩放
    public static Bitmap GradualFadeAlbumBitmap; //经过渐变处理的专辑图片
    /**
     * Keyed by music ID; every playlist position is mapped to a track through this map.
     */
    public static LinkedHashMap<Integer, Music> MusicList;
    public static LinkedHashMap<Integer, Album> AlbumList;
    /**
     * Stack of playlist positions visited in shuffle mode: PlayNextMusic pushes, PlayPreviousMusic
     * pops from the end.
     */
    public static ArrayList<Integer> RecentlyPlayList;
    public static ArrayList<Artist> ArtistList;
    /**
     * Insertion pointer for AddMusicInPlayList; null means the next added track goes right after
     * the current one.
     */
    public static Integer LastAddedId;
    public static ArrayList<String> FolderPathList = new ArrayList<>();
    public static Handler ThreadHandler;
    /**
     * -1 until Init restores the saved ID; the two times below are in microseconds and -1 means
     * not yet known.
     */
    public static int PlayingMusicId = -1;
    public static long PlayingMusicPresentationTimeUs = -1;
    public static long PlayingMusicDuration = -1;
    public static String PlayingMusicPath;
    private static String CurrentMusicTitle, CurrentMusicArtist;
    /**
     * Second of the last position written to storage, compared in the progress callback to keep
     * writes at least 5 seconds apart.
     */
    private static long OldPresentationTimeUsToSecond = -1;
    /**
     * Measures time actually listened: started when a track begins, paused and continued with the
     * play state, and read and stopped by SavePlaybackHistory, which divides its result by 1000 to
     * get seconds.
     */
    private static Timer Timer = new Timer();
    /**
     * True from the moment a track begins until its counted play record has been attempted.
     */
    public static boolean PlaybackHistoryNeedSetupFlag = false;
    public static boolean IsInActivity = true;
    public static boolean IsSeamlessPlayback = true;
    public static boolean IsHeadsetOn = false;
    public static final int PlaybackMode_ListLoop = 0; //顺序播放列表循环
    public static final int PlaybackMode_List = 1; //顺序播放列表
    public static final int PlaybackMode_SingleTrackLoop = 2; //单曲循环
    public static final int PlaybackMode_Shuffle = 3; //随机播放
    public static int PlaybackMode = PlaybackMode_ListLoop;
    private static final Random Random = new Random();
    /**
     * Set when the sleep timer pauses playback; PlayMusic(boolean) then refuses every resume until
     * PlayMusic() or MusicPlayControl clears it.
     */
    private static boolean IsStopPlaybackByTimer = false;
    public static boolean IsEnableTimer = false;
    /**
     * Wall-clock deadline in milliseconds; 0 means no timer is armed.
     */
    public static long TimerForEndTime = 0;
    /**
     * True makes the timer wait for the current track to end (checked on the load thread); false
     * lets the progress callback stop playback mid-track.
     */
    public static boolean TimerForIsCompletePlayback = true;
    private static HandlerThread HandlerThread,LoadPlaybackTaskHandlerThread;
    private static Handler LoadPlaybackTaskThreadHandler;
    /**
     * Held by the load thread for the whole of each load; StopLoadPlaybackThread enters it only to
     * wait for that load to finish.
     */
    private static Object Lock = new Object();
    public static String OnNewIntentToPlayback = null;
    /**
     * Position in microseconds to restore on the next load; -1 means start without a resume seek.
     * ResumePlayback sets it and LoadAndPlayMusic resets it.
     */
    private static long PlaybackSeekTo = -1;
    /**
     * Tells the next load whether to start playing or only prepare; PlayMusic(String) sets it
     * true, ResumePlayback sets it from its argument.
     */
    private static boolean IsLoadAfterShouldStartPlay = false;
    /**
     * Set when PlayNextMusic wraps past the end in list mode, so the next load brings up the first
     * track without starting it.
     */
    private static boolean IsHandleListPlaybackMode = false;
    /**
     * Set by a user pause; while set, automatic resumes such as regaining audio focus are ignored.
     */
    private static boolean IsPauseControlFromUsers = false;
    /**
     * Set when a non-user pause happens while playing, so that a later focus gain resumes
     * playback.
     */
    public static boolean IsStopByAudioFocus = false;
    public static boolean IsEnableAudioFocus = false;
    //Handler 传入参数
    public static final int HandleMusicPlayControl = 1;
    public static final int HandlePlayPreviousMusic = 2;
    public static final int HandlePlayNextMusic = 3;
    public static final int HandleUpdatePlayTimeForActivity = 4;
    public static final int HandleUpdateMediaNotification = 5;
    public static final int HandleUpdateInfo = 6;

    /**
     * Reacts to system audio focus changes by changing volume or by pausing and resuming through
     * the non-user paths, so a user pause is never undone here.
     */
    private static AudioManager.OnAudioFocusChangeListener OnAudioFocusChangrListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int AudioFocusChange) {
            // Nothing happens until a player, a music list and a non-empty playlist exist.
            if (!IsCanPlayMusic()) return;
            switch (AudioFocusChange) {
                case 1: //AUDIOFOCUS_GAIN
                case 2: //AUDIOFOCUS_GAIN_TRANSIENT
                case 3: //AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                case 4: //AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
                    //获得焦点
                    _AudioPlayer.SetVolume(1f);
                    // Only a pause caused by focus loss is resumed; the flag is cleared first so a
                    // second gain does not restart playback again.
                    if (IsStopByAudioFocus) {
                        IsStopByAudioFocus = false;
                        PlayMusic(false);
                    }
                    break;
                case -1: //AUDIOFOCUS_LOSS
                    //长时间丢失焦点，会触发此回调事件，需pause播放，避免一直在后台偷偷播放......
                    PauseMusic(false);
                    if (AudioManager != null) {
                        AudioManager.abandonAudioFocus(OnAudioFocusChangrListener);
                    }
                    break;
                case -3: //AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    //瞬间丢失焦点，此时设置音量减小
                    _AudioPlayer.SetVolume(0.5f);
                    break;
                case -2: //AUDIOFOCUS_LOSS_TRANSIENT
                    //暂时丢失焦点，需pause播放
                    PauseMusic(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only when the player exists, MusicList is loaded and the playlist has entries; most
     * control methods do nothing otherwise.
     */
    public static boolean IsCanPlayMusic() {
        if (_AudioPlayer == null || MusicList == null || !(MusicPlayListLibrary.INSTANCE.IsNotEmpty())) return false;
        return true;
    }

    /**
     * Runs once per process, since an existing AudioManager is kept; it also records whether a
     * wired headset is plugged in, which ResumePlayback uses to decide whether to start playing.
     */
    public static void CreateAudioManager(Context SystemContext) {
        if (SystemContext != null && AudioManager == null) {
            try {
                AudioManager = ((AudioManager)(SystemContext.getSystemService(Context.AUDIO_SERVICE)));
                IsHeadsetOn = AudioManager.isWiredHeadsetOn();
            }
            catch (Exception E) {
                Alert.showAlertMessageInUIThread("创建 AudioManager 时出错：" + E.toString());
            }
        }
    }

    /**
     * Synchronized so that concurrent callers cannot create two sessions; failures leave the field
     * null, which makes every wrapper below a no-op.
     */
    public static synchronized void CreateMediaSessionManager() {
        if (MediaSessionManager.CanUseMediaSession()) {
            try {
                if (_MediaSessionManager == null) _MediaSessionManager = MediaSessionManager.GetInstance();
            }
            catch (Exception e) { }
        }
    }
    /**
     * Each MediaSession wrapper does nothing when sessions cannot be used or none was created, and
     * swallows any exception.
     */
    public static void ReleaseMediaSessionManager() {
        if (MediaSessionManager.CanUseMediaSession()) {
            try {
                if (_MediaSessionManager != null) {
                    _MediaSessionManager.Release();
                    _MediaSessionManager = null;
                }
            }
            catch (Exception e) { }
        }
    }
    public static void UpdateMediaSessionManagerForMediaInfo() {
        if (MediaSessionManager.CanUseMediaSession()) {
            try {
                if (_MediaSessionManager != null) _MediaSessionManager.UpdateMediaMetadata();
            }
            catch (Exception e) { }
        }
    }
    public static void UpdateMediaSessionManagerForUpdatePlaybackMode() {
        if (MediaSessionManager.CanUseMediaSession()) {
            try {
                if (_MediaSessionManager != null) _MediaSessionManager.UpdatePlaybackMode();
            }
            catch (Exception e) { }
        }
    }
    public static void UpdateMediaSessionManagerForPlayState(final boolean IsPlaying,final long Position) {
        if (MediaSessionManager.CanUseMediaSession()) {
            try {
                if (_MediaSessionManager != null) _MediaSessionManager.Update(IsPlaying,Position);
            }
            catch (Exception e) { }
        }
    }
    public static void UpdateMediaSessionManagerForQueueItem() {
        if (MediaSessionManager.CanUseMediaSession()) {
            try {
                if (_MediaSessionManager != null) _MediaSessionManager.UpdateQueue();
            }
            catch (Exception e) { }
        }
    }
    /**
     * Posts the update to AsynchronousProcessing, so player callbacks and seek calls do not wait
     * on the session; Position is in milliseconds, and callers pass microseconds divided by 1000.
     */
    public static void AsyncUpdatePlayStateForMediaSession(final boolean Playing,final long Position) {
        Runnable Runnable = new Runnable() {
            @Override
            public void run() {
                UpdateMediaSessionManagerForPlayState(Playing,Position);
            }
        };
        AsynchronousProcessing.GetInstance().Start(Runnable);
    }
    /**
     * Uses the static Context; any failure, including a null Context, is caught and ignored.
     */
    public static void StartMediaBrowserService() {
        try {
            Context.startService(new Intent(Context,MediaBrowserService.class));
        }
        catch (Exception e) { }
    }

    /**
     * Created once; the listener reacts to device events by reloading the current track so the
     * output path matches the new device.
     */
    public static void CreateUSBAudioManager(Context Context) {
        if (Context != null && _USBAudioManager == null) {
            try {
                _USBAudioManager = USBAudioManager.GetUSBAudioManager(Context);
                _USBAudioManager.SetOnDeviceConnectListener(new USBAudioManager.OnDeviceConnectListener() {
                    @Override
                    public void OnFoundDevice() {
                        // A found device is not yet connected; a connection is attempted only
                        // while USB audio is enabled.
                        ConnectedUSBAudio = false;
                        if (EnableUSBAudio) {
                            Alert.showAlertMessageInUIThread("已找到设备，正在连接");
                            _USBAudioManager.ConnectDevice();
                        }
                    }
                    @Override
                    public void OnConnectedDevice() {
                        // Waits for any running load, drops the prepared next track because it was
                        // built for the old output, then reloads the current track at its saved
                        // position.
                        ConnectedUSBAudio = true;
                        Alert.showAlertMessageInUIThread("已连接设备");
                        StopLoadPlaybackThread();
                        if (_AudioPlayer != null) _AudioPlayer.ReleaseNextPlaybackTask();
                        ResumePlayback();
                    }
                    @Override
                    public void OnDisconnectDevice() {
                        // Same reload sequence as on connect, so playback moves back to the
                        // regular output.
                        ConnectedUSBAudio = false;
                        Alert.showAlertMessageInUIThread("已取消连接设备");
                        StopLoadPlaybackThread();
                        if (_AudioPlayer != null) _AudioPlayer.ReleaseNextPlaybackTask();
                        ResumePlayback();
                    }
                });
            }
            catch (Exception E) {
                Alert.showAlertMessageInUIThread("创建 USB AudioManager 时出错：" + E.toString());
            }
        }
    }

    /**
     * Callers enable USB audio first; Init and SetEnableUSBAudio create the manager whenever the
     * setting is on.
     */
    public static void StartSearchUSBAudioDevice() {
        if (EnableUSBAudio) _USBAudioManager.SearchDevice();
    }

    public static boolean HasUSBDevice() {
        if (_USBAudioManager != null) return _USBAudioManager.HasDevice();
        else return false;
    }

    /**
     * Out-of-range modes wrap around, so stepping Mode+1 or Mode-1 cycles through the four modes:
     * 4 becomes 0 (list loop) and -1 becomes 3 (shuffle). The new mode is pushed to the media
     * session and saved.
     */
    public static void SetPlaybackMode(int Mode) { //设置播放模式
        if (Mode < 0) Mode = AudioPlayerUsers.PlaybackMode_Shuffle;
        else if (Mode > AudioPlayerUsers.PlaybackMode_Shuffle) Mode = AudioPlayerUsers.PlaybackMode_ListLoop;
        PlaybackMode = Mode;
        UpdateMediaSessionManagerForUpdatePlaybackMode();
        AudioPlayerSettings.INSTANCE.SetPlaybackMode(Application.context,AudioPlayerUsers.PlaybackMode);
    }

    /**
     * Returns "?" for any value outside the four modes.
     */
    public static String GetPlaybackModeName() {
        String ModeName = "?";
        switch (PlaybackMode) {
            case PlaybackMode_ListLoop: ModeName = "列表循环";  break;
            case PlaybackMode_List: ModeName = "列表";  break;
            case PlaybackMode_SingleTrackLoop: ModeName = "单曲循环";  break;
            case PlaybackMode_Shuffle: ModeName = "随机";  break;
            default: break;
        }
        return ModeName;
    }

    /**
     * Returns -1 when no player exists or the player throws.
     */
    public static int GetAudioSessionId() {
        try {
            if (_AudioPlayer != null) return _AudioPlayer.GetAudioSessionId();
        }
        catch (Exception e) { }
        return -1;
    }

    /**
     * Only the first call with a Context does anything, because the later ones find _AudioPlayer
     * already set.
     */
    public static void Init(Context _Context) {
        if (_Context != null && _AudioPlayer == null) {
            Context = _Context;

            // The message thread must exist before the callbacks below are wired, since they post
            // messages to it.
            AudioPlayerUsers.CreateHandlerThread();

            if (AudioPlayerUsers.AudioManager == null) CreateAudioManager(Context);
            AudioPlayerUsers.EnableUSBAudio = AudioPlayerSettings.INSTANCE.GetEnableUSBAudio(Context);
            if (AudioPlayerUsers.EnableUSBAudio) CreateUSBAudioManager(Context);

            AudioPlayerUsers._AudioPlayer = AudioPlayer.GetAudioPlayer(Context);
            AudioPlayerSettings.INSTANCE.Init(Context,AudioPlayerUsers._AudioPlayer);

            // On completion the pending play is first counted, which also stops the listen timer;
            // then the next track is posted to the message thread, or in single-track loop the
            // same ID is played again.
            AudioPlayerUsers._AudioPlayer.SetOnPlaybackCompleteCallback(new Runnable() {
                @Override
                public void run() { //播放完成回调函数
                    if (AudioPlayerUsers.PlaybackHistoryNeedSetupFlag) AudioPlayerUsers.SavePlaybackHistory(1,true);
                    if (AudioPlayerUsers.PlaybackMode != PlaybackMode_SingleTrackLoop) AudioPlayerUsers.SendAudioPlayerControl(AudioPlayerUsers.HandlePlayNextMusic);
                    else AudioPlayerUsers.PlayMusicFromID(AudioPlayerUsers.GetMusic().Id);
                }
            });
            AudioPlayerUsers._AudioPlayer.SetOnBeginPlaybackListener(new AudioPlayer.OnBeginPlaybackListener() {
                @Override
                public void OnBegin(boolean IsPlaying, long PresentationTime, long EndMicrosecodes) { //开始播放回调函数
                    try {
                        AudioPlayerUsers.PlayingMusicPresentationTimeUs = PresentationTime;
                        AudioPlayerUsers.PlayingMusicDuration = EndMicrosecodes;
                        AudioPlayerUsers.SendHandleMessage(AudioPlayerUsers.HandleUpdateInfo);
                        AudioPlayerUsers.PutPlayingMusicDuration(EndMicrosecodes);
                        AudioPlayerUsers.SavePlaybackHistory(0,false);
                        AudioPlayerUsers.PlaybackHistoryNeedSetupFlag = true;
                        // The listen timer starts only when the track begins already playing; a
                        // track loaded without starting leaves it stopped.
                        if (IsPlaying) Timer.Start();
                    }
                    catch (Exception e) { }
                }
            });
            _AudioPlayer.SetOnPlaybackStateChangeListener(new AudioPlayer.OnPlaybackStateChangeListener() { //播放状态改变回调函数
                @Override
                public void OnStateChange(boolean IsPlaying) {
                    try {
                        // Keeps the listen timer in step with the player, so paused time is not
                        // counted toward history.
                        if (IsPlaying) Timer.Continue();
                        else {
                            Timer.Pause();
                            if (TickerLyrics.EnableTickerLyrics) {
                                TickerLyrics.ClearCurrentLyrics();
                                SendHandleMessage(HandleUpdateMediaNotification);
                            }
                        }
                        // Converts microseconds to milliseconds for the media session.
                        AsyncUpdatePlayStateForMediaSession(IsPlaying,PlayingMusicPresentationTimeUs / 1000);
                    }
                    catch (Exception e) { }
                }
            });
            _AudioPlayer.SetOnPlaybackProcessListener(new AudioPlayer.OnPlaybackProcessListener() { //播放进度改变回调函数
                @Override
                public void OnProcess(long PresentationTimeUs, long EndMicrosecodes) {
                    // Repeated reports of the same position are dropped, so the handler is not
                    // flooded.
                    if (PlayingMusicPresentationTimeUs != PresentationTimeUs) {
                        long PlayingMusicPresentationTimeUsToSecond = PlayingMusicPresentationTimeUs / (1000000); //读取当前 PlayingMusicPresentationTimeUs 的秒数
                        long PresentationTimeUsToSecond = PresentationTimeUs / (1000000); //计算新传进函数来参数 PresentationTimeUs 的秒数
                        PlayingMusicPresentationTimeUs = PresentationTimeUs;
                        SendHandleMessage(HandleUpdatePlayTimeForActivity); //仅在新的进度与之前的不一样才调用 Handler
                        if (PlayingMusicPresentationTimeUsToSecond != PresentationTimeUsToSecond) { //仅在秒数改变时才执行代码
                            // The absolute difference also lets a backward seek of 5 seconds or
                            // more trigger a write. Starting from -1, the first write happens at
                            // second 4, because |4 - (-1)| = 5, then at second 9, and so on.
                            if (Math.abs(PresentationTimeUsToSecond - OldPresentationTimeUsToSecond) >= 5) { //与上次写入相差至少 5 秒才把进度写入磁盘，避免频繁写入
                                OldPresentationTimeUsToSecond = PresentationTimeUsToSecond;
                                PutPlayingMusicPresentationTimeUs(PresentationTimeUs);
                                // The pending play-count record is attempted once, at the first
                                // position write that reaches the history threshold, and the flag
                                // is cleared whatever SavePlaybackHistory decides.
                                if (PlaybackHistoryNeedSetupFlag && PresentationTimeUsToSecond >= (long)((PlayingMusicDuration / 1000000) * PlaybackHistoryLibrary.SaveHistoryThreshold)) { //如果有播放历史等待设置，更新播放历史数据
                                    SavePlaybackHistory(1,true);
                                    PlaybackHistoryNeedSetupFlag = false;
                                }
                            }
                            // Refreshes the notification once per second of progress, and only for
                            // notification style 0.
                            if (AudioPlayerService.Style == 0) SendHandleMessage(HandleUpdateMediaNotification); //更新通知
                        }
                        // A mid-track sleep timer is checked on every new position, so it fires
                        // within one progress report of its deadline.
                        if (IsEnableTimer && !TimerForIsCompletePlayback) HandleTimer();
                    }
                }
            });
            // Switches the saved output API setting to 0 while the player's hi-res output test
            // runs and to 1 when it ends.
            _AudioPlayer.SetHiResOutputTest(new AudioPlayer.HiResOutputTest() {
                @Override
                public void OnTestBegin() {
                    AudioPlayerSettings.INSTANCE.SetOutputAPI(0);
                }
                @Override
                public void OnTestEnd() {
                    AudioPlayerSettings.INSTANCE.SetOutputAPI(1);
                }
            });

            // Restores the last track ID, path and length saved by LoadAndPlayMusic and the
            // progress callback; the position is restored only when progress memory is enabled,
            // and starts at 0 otherwise.
            AudioPlayerUsers.PlayingMusicId = GetPlayingMusicId();
            AudioPlayerUsers.PlayingMusicPath = GetPlayingMusicPath();
            AudioPlayerUsers.PlayingMusicPresentationTimeUs = Settings.IsMemoryPlaybackProgress(Context) ? GetPlayingMusicPresentationTimeUs() : 0;
            AudioPlayerUsers.PlayingMusicDuration = GetPlayingMusicDuration();

            float SavePlayHistoryThreshold = Settings.GetSavePlayHistoryThreshold(Context);
            // Thresholds below 0.25 are replaced with 0.5: a saved 0.1 becomes 0.5, while 0.3 is
            // kept.
            if (SavePlayHistoryThreshold < 0.25f) SavePlayHistoryThreshold = 0.5f;
            PlaybackHistoryLibrary.SetSaveHistoryThreshold(SavePlayHistoryThreshold);

            Main.SendAudioPlayActivityControl(104);
            Main.SendAudioPlayActivityControl(103);

            ScreenBroadcastReceiver.ScreenOn = true;
            ScreenBroadcastReceiver.registerReceiver(Context);

            // Focus is requested at startup only when the setting is on; later PlayMusic calls
            // request it again while IsEnableAudioFocus holds.
            if (Settings.IsEnableAudioFocus(Context)) EnableAudioFocus();

            HeadsetReceiver.getHeadsetReceiver(Context);

            MediaButtonReceiver.getMediaButtonReceiver(Context);

            // Any failure in these final steps is reported through an alert and does not undo the
            // earlier setup.
            try {
                TickerLyrics.Init();
                TickerLyrics.CheckFlymeTicker();
                CreateMediaSessionManager();
                StartMediaBrowserService();
            } catch (Exception E) {
                Alert.showAlertMessageInUIThread(E.toString());
            }
        }
    }

    /**
     * Creates the single message thread; every message is handled on it in arrival order, so play,
     * next and previous requests posted through SendHandleMessage never overlap each other.
     */
    private static synchronized void CreateHandlerThread() {
        if (HandlerThread == null) {
            HandlerThread = new HandlerThread("AudioPlayerUsersHandlerThread");
            HandlerThread.start();
            ThreadHandler = new Handler(HandlerThread.getLooper()) {
                @Override
                    public void handleMessage(Message Msg) {
                       switch (Msg.what) {
                           case HandleMusicPlayControl: MusicPlayControl(); break;
                           case HandlePlayPreviousMusic: PlayPreviousMusic(); break;
                           case HandlePlayNextMusic: PlayNextMusic(); break;
                           case HandleUpdatePlayTimeForActivity:
                               Main.SendAudioPlayActivityControl(103);
                               Main.SendAudioPlayActivityControl(101);
                               break;
                           case HandleUpdateMediaNotification: AudioPlayerService.UpdateMediaNotification(Context); break;
                           // A new track rebuilds the album bitmaps and colors first, then
                           // refreshes text, the session state and metadata, and the notification.
                           case HandleUpdateInfo:
                               UpdateMusicPicture();
                               UpdateInformation();
                               AsyncUpdatePlayStateForMediaSession(IsPlaying(),PlayingMusicPresentationTimeUs / 1000);
                               UpdateMediaSessionManagerForMediaInfo();
                               AudioPlayerService.ClearCurrentLyrics();
                               AudioPlayerService.UpdateMediaNotification(Context);
                               break;
                       }
                    }
            };
        }
    }

    /**
     * After this, SendHandleMessage silently drops messages until CreateHandlerThread runs again.
     */
    private static synchronized void QuitHandlerThread() {
        if (HandlerThread != null) {
            HandlerThread.quit();
            HandlerThread = null;
            ThreadHandler = null;
        }
    }

    /**
     * Messages are dropped without error while the thread does not exist, that is before Init or
     * after Release.
     */
    public static void SendHandleMessage(final int What) {
        if (ThreadHandler != null) {
            Message Msg = Message.obtain();
            Msg.what = What;
            ThreadHandler.sendMessage(Msg);
        }
    }

    public static void SendHandleMessage(final int What,final Object Object) {
        if (ThreadHandler != null) {
            Message Msg = Message.obtain();
            Msg.what = What;
            Msg.obj = Object;
            ThreadHandler.sendMessage(Msg);
        }
    }

    /**
     * Control codes are delivered through the same queue as UI updates, so they run after any
     * update already queued.
     */
    public static void SendAudioPlayerControl(final int Action) {
        SendHandleMessage(Action);
    }

    /**
     * Called on the message thread when a track begins; it sets the floating lyrics visibility
     * from whether the new track has lyrics, notifies the activity and clears any lyrics left from
     * the previous track.
     */
    public static void UpdateInformation() {
        if (_AudioPlayer == null) return;

        // Without lyrics the window is first set to the in-activity visibility, emptied and then
        // hidden, so it always ends up hidden.
        if (!_AudioPlayer.AudioInformation.HasLyrics) { //没有歌词时隐藏桌面歌词
            FloatingLyrics.SetHide(IsInActivity);
            FloatingLyrics.SetLyrics(null);
            FloatingLyrics.SetHide(true);
        } else FloatingLyrics.SetHide(IsInActivity);

        Main.SendAudioPlayActivityControl(100);
        Main.SendAudioPlayActivityControl(102);
        Main.SendAudioPlayActivityControl(101);
        Main.SendAudioPlayActivityControl(106);

        if (FloatingLyrics.EnableFloatingLyrics) FloatingLyrics.SetLyrics(null); //清空桌面歌词
        if (TickerLyrics.EnableTickerLyrics) TickerLyrics.ClearCurrentLyrics(); //清空状态栏歌词
    }

    /**
     * Snapshots Music at entry so that a track change during the call cannot change the recorded
     * ID; the write itself runs asynchronously.
     */
    public static void SavePlaybackHistory(final int PlaybackCount,final boolean UpdatePlaybackDuration) {
        Music CurrentMusic = Music;
        if (UpdatePlaybackDuration) {
            // Listened seconds are the smaller of the timer value and the position. Example: timer
            // 200 s and position 150 s give 150; with a 240 s track and threshold 0.5 the limit is
            // 120, so the record is written.
            long PlaybackDuration = Timer.Stop() / 1000; //单位：秒
            long PlaybackDuration2 = PlayingMusicPresentationTimeUs / 1000000; //单位：秒
            if (PlaybackDuration > PlaybackDuration2) PlaybackDuration = PlaybackDuration2;
            long SaveHistoryThreshold = (long)((PlayingMusicDuration / 1000000) * PlaybackHistoryLibrary.SaveHistoryThreshold);
            if (PlaybackDuration >= SaveHistoryThreshold) { //播放时长达到阈值才异步写入播放历史
                final int CurrentMusicId = CurrentMusic.Id;
                final long _PlaybackDuration = PlaybackDuration;
                Runnable Runnable = new Runnable() {
                    @Override
                    public void run() {
                        PlaybackHistoryLibrary.SaveAMusicPlaybackHistory(Application.context, CurrentMusicId, PlaybackCount, _PlaybackDuration);
                    }
                };
                AsynchronousProcessing.GetInstance().Start(Runnable);
            }
        }
        else {
            // Without a duration update the record carries only the count and a duration of 0, as
            // used when a track begins.
            final int CurrentMusicId = CurrentMusic.Id;
            Runnable Runnable = new Runnable() {
                @Override
                public void run() {
                    PlaybackHistoryLibrary.SaveAMusicPlaybackHistory(Application.context, CurrentMusicId, PlaybackCount, 0);
                }
            };
            AsynchronousProcessing.GetInstance().Start(Runnable);
        }
    }

    /**
     * Loads history, CUE tracks, music, albums, artists and collections in parallel and blocks the
     * caller until all tasks finish or an hour passes.
     */
    public static void MultiThreadedInitMusicList(final Context Context) {
        if (Context == null) return;

        try {
            TimeConsumingCalculation _TimeConsumingCalculation = new TimeConsumingCalculation();
            _TimeConsumingCalculation.Start();

            // The music library is initialised before any task is submitted, because the tasks
            // read from it.
            MusicLibrary.Init(Context);
            //收集所有需要初始化的任务
            ArrayList<Runnable> Handlers = new ArrayList<>(6);

            Runnable _InitPlaybackHistory = new Runnable() {
                @Override
                public void run() {
                    PlaybackHistoryLibrary.InitPlaybackHistoryDataBase(Context);
                }
            };
            Handlers.add(_InitPlaybackHistory);

            // CUE tracks are loaded only when none are held yet, so a second call does not reload
            // them.
            if (CUELibrary.CUETrackList == null || CUELibrary.CUETrackList.isEmpty()) {
                Runnable _InitCUE = new Runnable() {
                    @Override
                    public void run() {
                        CUELibrary.GetAllCUETrackFromDatabase(Context);
                    }
                };
                Handlers.add(_InitCUE);
            }

            Runnable _InitMusicList = new Runnable() {
                @Override
                public void run() {
                    // The first call reads the database; later calls rebuild the map through
                    // GetAllMusicByMusicList after clearing the old one.
                    if (MusicList != null) MusicList.clear();
                    if (MusicList == null) MusicList = MusicLibrary.GetAllMusicFromDatabase(Context);
                    else MusicList = MusicLibrary.GetAllMusicByMusicList();

                    // A saved playlist is restored only when the reset-to-all-music setting is
                    // off; otherwise the playlist is rebuilt from the whole music list below.
                    boolean IsResetPlayListToAllMusic = Settings.IsResetPlayListToAllMusic(Context);
                    if (!MusicPlayListLibrary.INSTANCE.IsNotEmpty() && !IsResetPlayListToAllMusic) MusicPlayListLibrary.INSTANCE.Init(Application.context);

                    if (!MusicList.isEmpty()) { //如果音乐列表不为空
                        // The playlist position is found from the ID restored in Init, and
                        // GetMusic then fills Music for that ID.
                        if (MusicPlayListLibrary.INSTANCE.IsNotEmpty() && !IsResetPlayListToAllMusic) PlayingMusicPosition = MusicPlayListLibrary.INSTANCE.GetPlayListPosition(PlayingMusicId); //如果歌单列表不为空，同步歌单列表位置
                        else PlayingMusicPosition = MusicPlayListLibrary.INSTANCE.SetPlayListByMusicList(Application.context,PlayingMusicId);
                        GetMusic();
                    }
                    // Runs even for an empty list, so the media session queue always reflects the
                    // result.
                    UpdateMediaSessionManagerForQueueItem();
                }
            };
            Handlers.add(_InitMusicList);

            Runnable _InitAlbumList = new Runnable() {
                @Override
                public void run() {
                    if (AlbumList != null) AlbumList.clear();
                    AlbumList = MusicLibrary.GetAllAlbumFromDatabase(Context);
                }
            };
            Handlers.add(_InitAlbumList);

            Runnable _InitArtistList = new Runnable() {
                @Override
                public void run() {
                    if (ArtistList == null) ArtistList = ArtistLibrary.GetAllArtistFromDatabase(Context);
                    else ArtistList = ArtistLibrary.GetAllArtistFromArtistList();
                }
            };
            Handlers.add(_InitArtistList);

            // Collections are initialised only once per process.
            if (!MusicCollectionLibrary.INSTANCE.HasInitialized()) {
                Runnable _InitMusicCollectionList = new Runnable() {
                    @Override
                    public void run() {
                        MusicCollectionLibrary.INSTANCE.Init(Context);
                    }
                };
                Handlers.add(_InitMusicCollectionList);
            }

            // One thread per task, so every task starts at once; the pool therefore has between
            // four and six threads.
            ExecutorService Executor = Executors.newFixedThreadPool(Handlers.size());
            for (int I = 0; I < Handlers.size(); I++) { //开始执行初始化任务
                Runnable _Runnable = Handlers.get(I);
                Executor.submit(_Runnable);
            }
            Executor.shutdown();
            try {
                // shutdown lets the submitted tasks finish; awaitTermination blocks this caller
                // until then, and an interrupt is reported through an alert while the task list is
                // still cleared.
                Executor.awaitTermination(1, TimeUnit.HOURS); //最多等待 1 个小时，直到执行完毕
            }
            catch (Exception E) {
                Alert.showAlertMessageInUIThread(E.toString());
            }
            finally {
                Handlers.clear();
            }
        } catch (Exception E) {
            Alert.showAlertMessageInUIThread(E.toString());
        }
    }

    /**
     * Reloads only the album map from the database, without touching the other lists.
     */
    public static void InitAlbumList(Context Context) {
        if (Context == null) return;

        MusicLibrary.Init(Context);
        if (AlbumList != null) AlbumList.clear();
        AlbumList = MusicLibrary.GetAllAlbumFromDatabase(Context);
    }

    /**
     * The new map is assigned before the old one is cleared, so the field never points at an
     * emptied map; any other value of By is ignored.
     */
    public static void SortOrderForMusicLibrary(String By) {
        if (By == null) return;
        switch (By) {
            case "MusicList":
                LinkedHashMap<Integer, Music> Old = MusicList;
                if (MusicList == null && Context != null) MusicList = MusicLibrary.GetAllMusicFromDatabase(Context);
                else MusicList = MusicLibrary.GetAllMusicByMusicList();
                if (Old != null) Old.clear();
            break;
            case "AlbumList":
                if (AlbumList != null) {
                    LinkedHashMap<Integer, Album> Old2 = AlbumList;
                    AlbumList = MusicLibrary.SortAlbumList(AlbumList);
                    if (Old2 != null) Old2.clear();
                }
                else AlbumList = MusicLibrary.GetAllAlbumFromDatabase(Context);
                break;
        }
    }

    /**
     * Prefers the loaded track's ID and falls back to PlayingMusicId when Music is null; used
     * after any playlist change that can shift positions.
     */
    public static void SetPlayListPosition() {
        PlayingMusicPosition = MusicPlayListLibrary.INSTANCE.GetPlayListPosition(Music != null ? Music.Id : PlayingMusicId);
    }

    /**
     * Rebuilds the playlist from the whole music list, then notifies the activity and the media
     * session queue.
     */
    public static void SetPlayListByMusicList() { //在此方法里确定歌单列表播放位置和通知更新歌单列表数据。
        PlayingMusicPosition = MusicPlayListLibrary.INSTANCE.SetPlayListByMusicList(Application.context,PlayingMusicId);
        Main.SendAudioPlayActivityControl(409);
        UpdateMediaSessionManagerForQueueItem();
    }

    public static void SetPlayList(ArrayList<Integer> List) {
        PlayingMusicPosition = MusicPlayListLibrary.INSTANCE.SetPlayList(Application.context,List,Music != null ? Music.Id : PlayingMusicId);
        Main.SendAudioPlayActivityControl(409);
        UpdateMediaSessionManagerForQueueItem();
    }

    /**
     * Reorders the playlist with the shared Random and then finds the current track's new
     * position; the original order can be restored through SetOriginalPlayList.
     */
    public static void SetShufflePlayList() {
        MusicPlayListLibrary.INSTANCE.UseShufflePlayList(Application.context,Random);
        SetPlayListPosition();
        Main.SendAudioPlayActivityControl(409);
    }

    public static void SetOriginalPlayList() {
        MusicPlayListLibrary.INSTANCE.UseOriginalPlayList(Application.context);
        SetPlayListPosition();
        Main.SendAudioPlayActivityControl(409);
    }

    /**
     * Positions after a deleted entry shift, so the playing position is looked up again
     * afterwards.
     */
    public static void DeleteMusicForPlayList(Integer[] MusicIdArray) {
        if (MusicIdArray != null) {
            MusicPlayListLibrary.INSTANCE.DeleteMusic(Application.context,MusicIdArray);
            SetPlayListPosition();
        }
    }

    public static void ResetLastAddedIdIfNeeded() {
        boolean IsResetAddMusic = Settings.IsResetAddMusicPointer(Application.context);
        if (IsResetAddMusic) LastAddedId = null;
    }

    /**
     * Successive adds queue in order: with current track X, adding A puts it after X and adding B
     * puts it after A. The pointer clears when its track starts playing; adding the current track
     * or the last added ID again is ignored.
     */
    public static void AddMusicInPlayList(final int MusicIdToAdd) {
        if (LastAddedId == null) {
            if (Music != null) {
                if (MusicIdToAdd == Music.Id) return; // 不能添加当前播放的歌曲
                LastAddedId = MusicPlayListLibrary.INSTANCE.AddMusicInPlayList(Application.context,MusicIdToAdd,Music.Id);
                SetPlayListPosition();
                Main.SendAudioPlayActivityControl(409);
            }
        }
        else {
            // LastAddedId is unboxed here, so the comparison is by value.
            if (LastAddedId == MusicIdToAdd) return; // 不能重复添加上次添加的歌曲
            LastAddedId = MusicPlayListLibrary.INSTANCE.AddMusicInPlayList(Application.context,MusicIdToAdd,LastAddedId);
            SetPlayListPosition();
            Main.SendAudioPlayActivityControl(409);
        }
    }

    /**
     * Saves the setting, drops the prepared next track, creates the USB manager on first enable,
     * then searches for a device or disconnects the connected one; errors are swallowed.
     */
    public static void SetEnableUSBAudio(final boolean Enable) {
        try {
            EnableUSBAudio = Enable;
            if (Context == null) Context = Application.context;
            AudioPlayerSettings.INSTANCE.SetEnableUSBAudio(Context,EnableUSBAudio);
            if (_AudioPlayer != null) _AudioPlayer.ReleaseNextPlaybackTask();
            if (_USBAudioManager == null && EnableUSBAudio) CreateUSBAudioManager(Context); // 需要时才创建，省点资源
            if (EnableUSBAudio && !ConnectedUSBAudio) _USBAudioManager.SearchDevice();
            else if (!EnableUSBAudio && ConnectedUSBAudio && _USBAudioManager != null) _USBAudioManager.DisconnectDevice();
        }
        catch (Exception e) { }
    }

    /**
     * Returns null for a null item or when the library holds no CUE entry for its ID.
     */
    public static CUETrack GetCUETrack(Music Item) {
        CUETrack CUETrack = null;
        if (Item != null) CUETrack = CUELibrary.GetCUETrack(Item.Id);
        return CUETrack;
    }

    /**
     * Music is filled from MusicList at most once and then reused; it stays null while the list is
     * empty or the saved ID is absent.
     */
    public static Music GetMusic() {
        if (Music != null) return Music;
        if (MusicList != null && !MusicList.isEmpty()) {
            Music = MusicList.get(PlayingMusicId);
            return Music;
        }
        return null;
    }

    /**
     * A CUE track returns its library title at once; otherwise the player's tag title is used once
     * loading is done, with the library title as fallback when that is empty.
     */
    public static String GetTitleName() {
        String Title = null;
        Music _Music = GetMusic();
        if (_Music != null && _Music.IsCUETrack && _Music != null) return _Music.Title;
        if (_AudioPlayer != null && !_AudioPlayer.IsAudioPlayerLoading()) Title = _AudioPlayer.GetTitleName();
        if (StringUtil.IsEmpty(Title) && _Music != null) Title = _Music.Title;
        return Title;
    }

    /**
     * Follows the same order as GetTitleName: library artist for CUE tracks, then the player's
     * tag, then the library value.
     */
    public static String GetArtistName() {
        String Artist = null;
        Music _Music = GetMusic();
        if (_Music != null && _Music.IsCUETrack && _Music != null) return _Music.Artist;
        if (_AudioPlayer != null && !_AudioPlayer.IsAudioPlayerLoading()) Artist = _AudioPlayer.GetArtistName();
        if (StringUtil.IsEmpty(Artist) && _Music != null) Artist = _Music.Artist;
        return Artist;
    }

    public static String GetAlbumName() {
        String Name = null;
        Music _Music = GetMusic();
       if (_Music != null) Name = _Music.Album;
        return Name;
    }

    public static String GetAlbumArtistName() {
        String Name = null;
        Music _Music = GetMusic();
        if (_Music != null) Name = _Music.AlbumArtist;
        return Name;
    }

    /**
     * Delegates straight to the player, so Init must have created it.
     */
    public static Object GetLyricsText() {
        return _AudioPlayer.GetLyrics();
    }

    /**
     * Zero or negative minutes disarm the timer. Example: 30 minutes sets the deadline to now plus
     * 1,800,000 ms. The product is computed in int, which stays exact up to 35791 minutes.
     */
    public static void EnableTimer(int Minutes,boolean IsEnableCompletePlayback) {
        if (Minutes <= 0) {
           IsEnableTimer = false;
           TimerForEndTime = 0;
           IsStopPlaybackByTimer = false;
           return;
        }
        TimerForEndTime = System.currentTimeMillis() + (Minutes * 1000 * 60);
        TimerForIsCompletePlayback = IsEnableCompletePlayback;
        IsEnableTimer = true;
    }

    public static void DisableTimer() {
        IsEnableTimer = false;
        TimerForEndTime = 0;
        IsStopPlaybackByTimer = false;
    }

    /**
     * True once an armed deadline has passed; used by LoadAndPlayMusic for the complete-playback
     * mode.
     */
    private static boolean IsCanHandleTimer() {
        return IsEnableTimer && TimerForEndTime > 0 && System.currentTimeMillis() >= TimerForEndTime;
    }

    /**
     * Pauses and then saves position, length and path, so a later ResumePlayback reopens the same
     * point; the finally block disarms the timer even when pausing fails.
     */
    private static void HandleTimer() {
        if (IsEnableTimer && TimerForEndTime > 0 && System.currentTimeMillis() >= TimerForEndTime) {
           try {
               // The plain PauseMusic does not set IsStopByAudioFocus, so regaining focus cannot
               // restart playback; IsStopPlaybackByTimer also blocks automatic resumes.
               PauseMusic();
               PutPlayingMusicPresentationTimeUs(PlayingMusicPresentationTimeUs);
               PutPlayingMusicDuration(PlayingMusicDuration);
               PutPlayingMusicPath(PlayingMusicPath);
               IsStopPlaybackByTimer = true;
           }
           catch (Exception E) {
               Alert.showAlertMessageInUIThread("定时器在结束播放任务时出错：TimerForIsCompletePlayback = " + TimerForIsCompletePlayback + "\n" + E.toString());
           }
           finally {
               IsEnableTimer = false;
               TimerForEndTime = 0;
           }
           return;
        }
    }

    /**
     * Enabling sets the flag and prepares the next track immediately; disabling releases the
     * prepared task when playback is possible.
     */
    public static void SetEnableSeamlessPlayback(boolean Enable) {
        if (Enable) {
            IsSeamlessPlayback = true;
            SeamlessPlayback();
        }
        else {
            if (IsCanPlayMusic()) _AudioPlayer.ReleaseNextPlaybackTask();
        }
    }

    /**
     * In shuffle mode nothing is prepared, because the next position is only drawn at random when
     * PlayNextMusic runs.
     */
    public static void SeamlessPlayback() {
        if (IsSeamlessPlayback && AudioPlayerUsers.PlaybackMode != AudioPlayerUsers.PlaybackMode_Shuffle) PreparePlayNextMusic();
    }

    /**
     * Starts playing after the reload only when a wired headset is plugged in or the auto-playback
     * setting is on.
     */
    public static void ResumePlayback() {
        ResumePlayback(IsHeadsetOn || Settings.IsAutoPlayback(Application.context));
    }

    /**
     * Reloads the saved path at the saved position; it does nothing until a path is known, as
     * after a first run with nothing saved.
     */
    public static synchronized void ResumePlayback(final boolean IsStartPlay) {
        if (PlayingMusicPath != null) {
            IsLoadAfterShouldStartPlay = IsStartPlay;
            PlaybackSeekTo = PlayingMusicPresentationTimeUs;
            if (Music != null && LastAddedId != null && Music.Id == LastAddedId) LastAddedId = null;
            if (LoadPlaybackTaskHandlerThread == null) CreateLoadPlaybackTaskHandlerThread();
            StartLoadPlaybackTask(0,PlayingMusicPath);
        }
    }

    /**
     * Creates the load thread once; it handles one path message at a time, so loads never overlap.
     */
    private static synchronized void CreateLoadPlaybackTaskHandlerThread() {
        if (LoadPlaybackTaskHandlerThread != null) return;
        LoadPlaybackTaskHandlerThread = new HandlerThread("LoadPlaybackTaskHandlerThread");
        LoadPlaybackTaskHandlerThread.start();
        LoadPlaybackTaskThreadHandler = new Handler(LoadPlaybackTaskHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message Msg) {
                // Messages without a path are ignored.
                if (Msg.obj == null) return;
                String Path = (String)(Msg.obj);
                synchronized (Lock) { //加载任务持有锁，StopLoadPlaybackThread 可借此等待加载结束
                    LoadAndPlayMusic(Path);
                    // In complete-playback mode the position is zeroed before HandleTimer saves
                    // it, so a resume after the timer stop starts the newly loaded track from its
                    // beginning.
                    if (IsEnableTimer && TimerForIsCompletePlayback) {
                        PlayingMusicPresentationTimeUs = 0;
                        HandleTimer();
                    }
                    // Each load is followed by preparing the next track for seamless playback.
                    SeamlessPlayback();
                }
            }
        };
    }

    private static synchronized void QuitLoadPlaybackTaskHandlerThread() {
        if (LoadPlaybackTaskHandlerThread != null) {
            LoadPlaybackTaskHandlerThread.quit();
            LoadPlaybackTaskHandlerThread = null;
            LoadPlaybackTaskThreadHandler = null;
        }
    }

    /**
     * Dropped silently while the load thread does not exist; PlayMusic(String) and ResumePlayback
     * create it first.
     */
    public static void StartLoadPlaybackTask(final int TaskType,final String Path) {
        if (LoadPlaybackTaskThreadHandler != null) {
            Message Msg = Message.obtain();
            Msg.what = TaskType;
            Msg.obj = Path;
            LoadPlaybackTaskThreadHandler.sendMessage(Msg);
        }
    }

    /**
     * Loads already queued behind the running one are left in the queue.
     */
    private static void StopLoadPlaybackThread() {
        synchronized (Lock) { // 等待正在执行的加载任务结束
        }
    }

    /**
     * Stops the player, applies the pending seek, decides whether to start playing, applies the
     * output settings, sets CUE bounds and loads, then saves the path and ID for the next Init.
     */
    public static synchronized void LoadAndPlayMusic(final String Path) {
        if (_AudioPlayer == null) return ;
        TimeConsumingCalculation _TimeConsumingCalculation = new TimeConsumingCalculation();
        _TimeConsumingCalculation.Start();
        _AudioPlayer.Stop();
        _AudioPlayer.SeekTo(PlaybackSeekTo);
        boolean StartPlay = IsLoadAfterShouldStartPlay;
        // Only a wrap in list mode reaches this; the first track is loaded but not started, and
        // the flag is cleared so later loads start normally.
        if (PlaybackMode == PlaybackMode_List && IsHandleListPlaybackMode) {
            if (IsHandleListPlaybackMode) StartPlay = false;
            IsHandleListPlaybackMode = false;
        } // 列表播放模式播放到列表末尾后回到开头但不自动播放
        // A complete-playback timer whose deadline passed during the previous track ends here: the
        // new track loads paused at position 0 and the timer is disarmed.
        if (IsCanHandleTimer() && TimerForIsCompletePlayback) {
            StartPlay = false;
            IsEnableTimer = false;
            TimerForEndTime = 0;
            PlayingMusicPresentationTimeUs = 0; //定时结束且需要播放完整首歌曲时，加载后不再开始播放
        }
        int PlayerAPI;
        // A connected USB device overrides the saved output API setting.
        if (EnableUSBAudio && ConnectedUSBAudio) PlayerAPI = 3;
        else PlayerAPI = AudioPlayerSettings.INSTANCE.OutputAPI();
        _AudioPlayer.SetAudioPlayerAPI(PlayerAPI);
        _AudioPlayer.SetAudioTrackPlayOutputPCMFormat(AudioPlayerSettings.INSTANCE.OutputPCMFormat());
        _AudioPlayer.SetAudioTrackPlayOutputDSDMethod(AudioPlayerSettings.INSTANCE.OutputDSDMethod());
        _AudioPlayer.SetAudioTrackPlayUSBOutputPCMFormat(AudioPlayerSettings.INSTANCE.USBOutputPCMFormat());
        _AudioPlayer.SetAudioTrackPlayUSBOutputDSDMethod(AudioPlayerSettings.INSTANCE.USBOutputDSDMethod());
        _AudioPlayer.SetAudioTrackPlayOutputDSD2PCMSampleRate(AudioPlayerSettings.INSTANCE.OutputDSD2PCMSampleRate());
        long StartTime = 0, EndTime = -1, SeekTime = -1;
        Music _Music = GetMusic();
        if (_Music != null) {
            CUETrack Track = GetCUETrack(_Music);
            if (Track != null) {
                StartTime = Track.StartTime;
                EndTime = Track.EndTime;
                // Example: a saved seek of 300 s beyond a track ending at 250 s restarts at the
                // track's start with seek 0; a seek inside the range is kept.
                if (PlaybackSeekTo > EndTime) { // 定位超出 CUE 分轨范围时从分轨开头播放
                    PlayingMusicPresentationTimeUs = StartTime;
                    PlaybackSeekTo = 0;
                    _AudioPlayer.SeekTo(PlaybackSeekTo);
                }
                // The flag set here makes GetTitleName and GetArtistName use library tags for this
                // track.
                _Music.IsCUETrack = true;
            }
            else _Music.IsCUETrack = false;
        }
        _AudioPlayer.LoadMusic(Path,StartPlay,StartTime,EndTime,SeekTime);
        // The seek is consumed, so a later PlayMusic does not jump to an old position.
        PlaybackSeekTo = -1;
        PutPlayingMusicPath(Path);
        PutPlayingMusicId(PlayingMusicId);
    }

    /**
     * A fresh start: no resume seek, always start playing, and the add pointer is cleared when its
     * track is the current one.
     */
    public static synchronized void PlayMusic(final String Path) {
        PlaybackSeekTo = -1;
        IsLoadAfterShouldStartPlay = true;
        if (Music != null && LastAddedId != null && Music.Id == LastAddedId) LastAddedId = null; //如果当前播放歌曲 ID 等于添加指针，重置添加指针
        if (LoadPlaybackTaskHandlerThread == null) CreateLoadPlaybackTaskHandlerThread();
        StartLoadPlaybackTask(0,Path);
    }

    /**
     * Clamps the position into the playlist. Example with 10 entries: -3 becomes 0 and 12 becomes
     * 9. A hidden track is left as Music without being loaded, so the next and previous methods
     * can skip it.
     */
    public static void PlayMusicByPlayListPosition(int Position) {
        if (!MusicPlayListLibrary.INSTANCE.IsNotEmpty()) return;

        int PlayListSize = MusicPlayListLibrary.INSTANCE.GetSize();
        PlayingMusicPosition = Position;
        if (PlayingMusicPosition < 0) PlayingMusicPosition = 0;
        else if (PlayingMusicPosition > PlayListSize - 1) PlayingMusicPosition = PlayListSize - 1;
        PlayingMusicId = MusicPlayListLibrary.INSTANCE.GetMusicId(PlayingMusicPosition);
        Music = MusicList.get(PlayingMusicId);

        // A playlist entry whose ID is missing from MusicList is deleted, and the same clamped
        // position is read again once. The clamp uses the size measured after the deletion.
        // Errors are ignored.
        if (Music == null) {
            try { //如果歌曲已不存在，尝试把它从歌单列表中删除
                int DeletedPosition = PlayingMusicPosition;
                Integer[] DeleteMusicIdArray = { PlayingMusicId };
                DeleteMusicForPlayList(DeleteMusicIdArray);
                PlayingMusicPosition = DeletedPosition;
                PlayListSize = MusicPlayListLibrary.INSTANCE.GetSize();

                if (PlayingMusicPosition < 0) PlayingMusicPosition = 0;
                else if (PlayingMusicPosition > PlayListSize - 1) PlayingMusicPosition = PlayListSize - 1;
                PlayingMusicId = MusicPlayListLibrary.INSTANCE.GetMusicId(PlayingMusicPosition);
                Music = MusicList.get(PlayingMusicId);
            }
            catch (Exception e) { }
        }

        if (Music != null && !Music.Hide) {
            PlayingMusicPath = Music.Path;
            PlayMusic(PlayingMusicPath);
        }
    }

    /**
     * Unknown IDs are ignored. The playlist position follows the ID when a playlist exists, and
     * hidden tracks are never loaded.
     */
    public static void PlayMusicFromID(int ID) {
        if (MusicList == null || MusicList.size() <= 0) return;
        Music _Music = MusicList.get(ID);
        if (_Music == null) return; //如果指定 ID 歌曲不存在，直接结束函数
        PlayingMusicId = _Music.Id;
        if (MusicPlayListLibrary.INSTANCE.IsNotEmpty()) PlayingMusicPosition = MusicPlayListLibrary.INSTANCE.GetPlayListPosition(PlayingMusicId);
        Music = _Music;
        if (Music != null && !Music.Hide) {
            PlayingMusicPath = Music.Path;
            PlayMusic(PlayingMusicPath);
        }
    }

    /**
     * The search text is trimmed and uppercased and then matched as a substring of uppercased
     * titles, in MusicList order; the first hit plays. Example: "  love " matches "Love Song".
     * Errors, such as a null title, end the search silently.
     */
    public static void PlayMusicFromSearch(String Search) {
        if (MusicList == null || MusicList.isEmpty() || Search == null || Search.length() == 0) return;
        try {
            Search = Search.trim().toUpperCase();
            Collection<Music> Musics = MusicList.values();
            if (Musics == null || Musics.isEmpty()) return;
            Music[] MusicArrays = Musics.toArray(new Music[0]);
            if (MusicArrays == null || MusicArrays.length == 0) return;
            for (Music _Music : MusicArrays) {
                String Name = _Music.Title.toUpperCase();
                if (Name.contains(Search)) {
                    PlayMusicFromID(_Music.Id);
                    return;
                }
            }
        }
        catch (Exception e) { }
    }

    public static boolean IsPlaying() {
        if (_AudioPlayer != null) return _AudioPlayer.IsPlaying();
        return false;
    }

    /**
     * Negative times are clamped to 0; the media session receives the position in milliseconds.
     */
    public static void SeekTo(long TimeUs) {
        if (_AudioPlayer != null) {
            if (TimeUs < 0) TimeUs = 0;
            _AudioPlayer.SeekTo(TimeUs);
            AsyncUpdatePlayStateForMediaSession(IsPlaying(),TimeUs / 1000); //拖动进度时同步更新媒体会话的播放位置
        }
    }

    /**
     * After a user pause, automatic resumes such as regained focus are ignored until playback is
     * started again (PlayMusic() clears the user pause). After a timer stop every call here is ignored.
     */
    public static void PlayMusic(boolean NewIsControlFromUsers) {
        if (IsStopPlaybackByTimer) return; // 定时器停止播放后不再自动恢复播放
        if (IsPauseControlFromUsers) {
            if (NewIsControlFromUsers) {
                IsPauseControlFromUsers = false;
                PlayMusic();
            }
        }
        else PlayMusic();
    }

    /**
     * A user pause sets the flag that blocks automatic resumes; a non-user pause while playing
     * marks the stop as focus-caused, so a focus gain can resume.
     */
    public static void PauseMusic(boolean NewIsControlFromUsers) {
        if (NewIsControlFromUsers) IsPauseControlFromUsers = NewIsControlFromUsers;
        else if (IsPlaying()) IsStopByAudioFocus = true;
        PauseMusic();
    }

    /**
     * Clears the timer and user-pause flags, so after this the automatic resume paths work again.
     */
    public static void PlayMusic() {
        if (IsCanPlayMusic()) {
            _AudioPlayer.Start();
            FloatingLyrics.SetHide(_AudioPlayer.AudioInformation.HasLyrics ? IsInActivity : true);
            Main.SendAudioPlayActivityControl(106);
            AudioPlayerService.UpdateMediaNotification(Context);
            IsStopPlaybackByTimer = false;
            IsPauseControlFromUsers = false;
            if (IsEnableAudioFocus) EnableAudioFocus();
        }
    }

    /**
     * Pauses and hides the lyrics; it changes no resume flags, so the boolean overload and
     * HandleTimer set those themselves.
     */
    public static void PauseMusic() {
        if (IsCanPlayMusic()) {
            _AudioPlayer.Pause();
            FloatingLyrics.SetHide(true);
            Main.SendAudioPlayActivityControl(106);
            TickerLyrics.ClearCurrentLyrics();
            AudioPlayerService.UpdateMediaNotification(Context);
        }
    }

    /**
     * Toggles between pause and play, marking the pause as user-caused, and returns the player
     * state after the toggle; false when playback is not possible.
     */
    public static boolean MusicPlayControl() {
        if (IsCanPlayMusic()) {
            if (_AudioPlayer.IsPlaying()) {
                IsPauseControlFromUsers = true;
                _AudioPlayer.Pause();
                FloatingLyrics.SetHide(true);
                IsStopPlaybackByTimer = false;
            }
            else {
                IsPauseControlFromUsers = false;
                _AudioPlayer.Start();
                FloatingLyrics.SetHide(_AudioPlayer.AudioInformation.HasLyrics ? IsInActivity : true);
                TickerLyrics.ClearCurrentLyrics();
                IsStopPlaybackByTimer = false;
                if (IsEnableAudioFocus) EnableAudioFocus();
            }
            Main.SendAudioPlayActivityControl(106);
            AudioPlayerService.UpdateMediaNotification(Context);
            return _AudioPlayer.IsPlaying();
        }
        else return false;
    }

    /**
     * In shuffle the last visited position is popped; otherwise the position steps back and wraps.
     * Example with 5 entries: position 0 becomes 4.
     */
    public static void PlayPreviousMusic() {
        if (IsCanPlayMusic()) {
            int PlayListSize = MusicPlayListLibrary.INSTANCE.GetSize();
            if (AudioPlayerUsers.PlaybackMode == PlaybackMode_Shuffle && RecentlyPlayList != null && RecentlyPlayList.size() >= 1) {
                int Position = RecentlyPlayList.size() - 1;
                AudioPlayerUsers.PlayingMusicPosition = RecentlyPlayList.get(Position);
                RecentlyPlayList.remove(Position);
            }
            else {
                AudioPlayerUsers.PlayingMusicPosition--;
                if (AudioPlayerUsers.PlayingMusicPosition < 0) AudioPlayerUsers.PlayingMusicPosition = PlayListSize - 1;
            }
            PlayMusicByPlayListPosition(PlayingMusicPosition);
            // A hidden track is never loaded. Playback continues at the nearest visible track
            // before it, wrapping from the start of the list to its end.
            if (Music != null && Music.Hide) {
                // Backward search with wrap-around. Example with 5 entries at position 2: step 3
                // checks (2 - 3 + 5) % 5 = 4. At most PlayListSize - 1 other entries are checked.
                for (int Step = 1 ; Step < PlayListSize ; Step++) {
                    int Index = (PlayingMusicPosition - Step + PlayListSize) % PlayListSize;
                    Integer Id = MusicPlayListLibrary.INSTANCE.GetMusicId(Index);
                    Music Get = MusicList.get(Id);
                    if (Get != null && !Get.Hide) {
                        AudioPlayerUsers.PlayingMusicPosition = Index;
                        PlayMusicByPlayListPosition(Index);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Outside shuffle the position steps forward and wraps. Example with 5 entries: 4 becomes 0,
     * and in list mode that wrap loads the first track paused.
     */
    public static void PlayNextMusic() {
        if (IsCanPlayMusic()) {
            int PlayListSize = MusicPlayListLibrary.INSTANCE.GetSize();
            if (AudioPlayerUsers.PlaybackMode != PlaybackMode_Shuffle) {
                AudioPlayerUsers.PlayingMusicPosition++;
                if (AudioPlayerUsers.PlayingMusicPosition > PlayListSize - 1) {
                    AudioPlayerUsers.PlayingMusicPosition = 0;
                    if (AudioPlayerUsers.PlaybackMode == AudioPlayerUsers.PlaybackMode_List) AudioPlayerUsers.IsHandleListPlaybackMode = true;
                }
            }
            else if (AudioPlayerUsers.PlaybackMode == AudioPlayerUsers.PlaybackMode_Shuffle && PlayListSize > 1) {
                if (RecentlyPlayList == null) RecentlyPlayList = new ArrayList<>();
                RecentlyPlayList.add(PlayingMusicPosition);
                // The history is trimmed from the front once it holds as many entries as
                // MusicList, as long as MusicList is at least as large as the playlist.
                if (MusicList != null && MusicList.size() >= PlayListSize && RecentlyPlayList.size() >= MusicList.size()) RecentlyPlayList.remove(0); //记录数达到歌曲总数时删除最早的一条
                AudioPlayerUsers.PlayingMusicPosition = Math.min(PlayListSize - 1, Math.max(0, Random.nextInt(PlayListSize)));
            }
            PlayMusicByPlayListPosition(AudioPlayerUsers.PlayingMusicPosition);
            if (Music != null && Music.Hide) {
                // Forward search with wrap-around from the position just tried, checking each
                // other entry once.
                for (int Step = 1 ; Step < PlayListSize ; Step++) {
                    int Index = (PlayingMusicPosition + Step) % PlayListSize;
                    Integer Id = MusicPlayListLibrary.INSTANCE.GetMusicId(Index);
                    Music Get = MusicList.get(Id);
                    if (Get != null && !Get.Hide) {
                        AudioPlayerUsers.PlayingMusicPosition = Index;
                        PlayMusicByPlayListPosition(Index);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Prepares, without changing PlayingMusicPosition, the track after the current one with
     * wrap-around; a hidden candidate is replaced by the first visible track counted from index 0.
     */
    public static void PreparePlayNextMusic() {
        if (IsCanPlayMusic()) {
            int PlayListSize = MusicPlayListLibrary.INSTANCE.GetSize();
            int _PlayingMusicPosition = AudioPlayerUsers.PlayingMusicPosition + 1;
            if (_PlayingMusicPosition > PlayListSize - 1) _PlayingMusicPosition = 0;

            if (_PlayingMusicPosition < 0) _PlayingMusicPosition = 0;
            else if (_PlayingMusicPosition > PlayListSize - 1) _PlayingMusicPosition = PlayListSize - 1;
            int _PlayingMusicId = MusicPlayListLibrary.INSTANCE.GetMusicId(_PlayingMusicPosition);
            Music _Music = MusicList.get(_PlayingMusicId);
            if (_Music != null && _Music.Hide) {
                for (int Index = 0 ; Index < PlayListSize ; Index++) {
                    Integer Id = MusicPlayListLibrary.INSTANCE.GetMusicId(Index);
                    Music __Music = MusicList.get(Id);
                    if (__Music != null && !__Music.Hide) {
                        _Music = __Music;
                        break;
                    }
                }
            }
            if (_Music != null && !_Music.Hide) {
                String _Path = _Music.Path;

                if (_AudioPlayer != null) {
                    long StartTime = 0, EndTime = -1, SeekTime = -1;
                    CUETrack Track = GetCUETrack(_Music);
                    if (Track != null) {
                        StartTime = Track.StartTime;
                        EndTime = Track.EndTime;
                        // CUE tracks get seek 0 and their start and end times, so the prepared
                        // task plays only that section of the file.
                        SeekTime = 0;
                        _Music.IsCUETrack = true;
                    }
                    _AudioPlayer.CreateNextPlaybackTask(_Path,StartTime,EndTime,SeekTime);
                }
            }
        }
    }

    /**
     * IsEnableAudioFocus follows the grant result, so a refused request turns the automatic focus
     * requests in PlayMusic off.
     */
    public static void EnableAudioFocus() {
        try {
            IsStopByAudioFocus = false;
            boolean AudioFocus = RequestAudioFocus();
            IsEnableAudioFocus = AudioFocus;
        }
        catch (Exception E) {
            Alert.showAlertMessageInUIThread("启用音频焦点时出错：" + E.toString());
        }
    }

    /**
     * The enabled flag is cleared only when an AudioManager exists to abandon focus with.
     */
    public static void DisableAudioFocus() {
        try {
            IsStopByAudioFocus = false;
            if (AudioManager != null) {
                AudioManager.abandonAudioFocus(OnAudioFocusChangrListener);
                IsEnableAudioFocus = false;
            }
        }
        catch (Exception E) {
            Alert.showAlertMessageInUIThread("禁用音频焦点时出错：" + E.toString());
        }
    }

    /**
     * Requests long-term focus for the music stream; false when no AudioManager exists or the
     * request is not granted.
     */
    public static boolean RequestAudioFocus() {
        if (AudioManager == null) return false;
        int Result = AudioManager.requestAudioFocus(OnAudioFocusChangrListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        return Result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Current-track state is kept in the "AudioPlayer" local store: reads are synchronous, while
     * writes are asynchronous and never block playback. Init reads these values back on startup.
     */
    public static String GetPlayingMusicPath() {
        return LocalDataUtil.getStringData(Context,"AudioPlayer","PlayingMusicPath");
    }

    public static void PutPlayingMusicPath(String Path) {
        LocalDataUtil.putStringDataASync(Context,"AudioPlayer","PlayingMusicPath",Path);
    }

    public static int GetPlayingMusicId() {
        return LocalDataUtil.getIntegerData(Context,"AudioPlayer","PlayingMusicId");
    }

    public static void PutPlayingMusicId(int Id) {
        LocalDataUtil.putIntegerDataASync(Context,"AudioPlayer","PlayingMusicId",Id);
    }

    public static long GetPlayingMusicPresentationTimeUs() {
        return LocalDataUtil.getLongData(Context,"AudioPlayer","PlayingMusicPresentationTimeUs");
    }

    public static void PutPlayingMusicPresentationTimeUs(long PresentationTimeUs) {
        LocalDataUtil.putLongDataASync(Context,"AudioPlayer","PlayingMusicPresentationTimeUs",PresentationTimeUs);
    }

    public static long GetPlayingMusicDuration() {
        return LocalDataUtil.getLongData(Context,"AudioPlayer","PlayingMusicDuration");
    }

    public static void PutPlayingMusicDuration(long Duration) {
        LocalDataUtil.putLongDataASync(Context,"AudioPlayer","PlayingMusicDuration",Duration);
    }

    //Default Colors
    public static int Color_2 = 0xff5d5d5d;
    /**
     * Colors taken from the current album picture; null when the track has no picture.
     */
    public static int[] Colors = null;

    /**
     * Returns a fresh 11-entry array on each call, used when colors cannot be taken from the album
     * picture.
     */
    public static int[] GetDefaultColors() {
        int [] _Colors = new int[11];
        _Colors[0] = 0xff212121;
        _Colors[1] = 0xff5d5d5d; _Colors[2] = -1;
        _Colors[3] = 0xff5d5d5d; _Colors[4] = -1;
        _Colors[5] = 0xff5d5d5d; _Colors[6] = 0xff5d5d5d;
        _Colors[7] = -1; _Colors[8] = 0xff5d5d5d; _Colors[9] = -1; _Colors[10] = 0xff5d5d5d;
        return _Colors;
    }

    /**
     * Runs on the message thread when a track begins; old bitmaps are recycled first, so readers
     * must not keep references across track changes.
     */
    private static void UpdateMusicPicture() {
        ReleaseAlbumBitmap();
        ReleaseGradualFadeAlbumBitmap();
        ReleaseSmallMusicPicture();

        if (Music == null) return;

        AlbumBitmap = GetAlbumPicture(Music.Path);
        // SmallMusicPicture can be the same object as AlbumBitmap, when no scaling is needed;
        // ReleaseSmallMusicPicture therefore checks isRecycled after ReleaseAlbumBitmap has
        // already recycled it.
        if (AlbumBitmap != null && !AlbumBitmap.isRecycled()) {
            Color.calculateColor(AlbumBitmap);
            int[] _Colors = ColorUtil.GetColorByBitmap(AlbumBitmap);
            if (_Colors != null) Colors = _Colors;
            else Colors = GetDefaultColors();
            int ScaleSize;
            boolean EnableUseLowResolutionMusicPicture = Settings.GetEnableUseLowResolutionMusicPicture(Context);
            // Example: with low resolution off, a 1400x1400 picture is scaled with limit 1000,
            // while a 600x600 picture is used as it is.
            if (EnableUseLowResolutionMusicPicture) ScaleSize = 256; else ScaleSize = 1000;
            Bitmap ScaleBitmap = (Math.max(AlbumBitmap.getWidth(),AlbumBitmap.getHeight()) > ScaleSize) ? BitmapUtil.getScaleBitmap(AlbumBitmap, ScaleSize) : AlbumBitmap;
            SmallMusicPicture = ScaleBitmap;
            if (ScaleBitmap != null) GradualFadeAlbumBitmap = GetGradualFadeBitmap(ScaleBitmap); //创建渐变图片
            else GradualFadeAlbumBitmap = GetGradualFadeBitmap(AlbumBitmap);
            }
        else Colors = null;
        Main.SendAudioPlayActivityControl(105);
    }

    /**
     * Prefers the picture the player already decoded; otherwise it reads the embedded picture from
     * the file through its descriptor. Returns null for a null path, a missing file or a file
     * without a picture.
     */
    public static synchronized Bitmap GetAlbumPicture(String Path) {
        if (Path == null) return null;
        Bitmap Picture = null;
        MediaMetadataRetriever MediaMetadataRetriever = null;
        FileInputStream Stream = null;
        try {
            if (_AudioPlayer != null) Picture = _AudioPlayer.GetPicture();
            if (Picture != null && !Picture.isRecycled()) return Picture;

            File AudioFile = new File(Path);
            if (!AudioFile.exists()) return null;

            MediaMetadataRetriever = new MediaMetadataRetriever();
            Stream = FileHelper.getFileInputStream(AudioFile); //通过文件描述符读取内嵌图片
            MediaMetadataRetriever.setDataSource(Stream.getFD());
            Stream.close();
            byte[] Data = MediaMetadataRetriever.getEmbeddedPicture();
            MediaMetadataRetriever.release();
            MediaMetadataRetriever = null;
            if (Data == null) return null;
            Bitmap Decoded = BitmapFactory.decodeByteArray(Data, 0, Data.length);
            return Decoded;
        }
        catch (Exception E) {
            // The alert names MediaMetadataRetriever when the error came while the retriever was
            // still held, and AudioFileReader otherwise.
            Alert.showAlertMessageInUIThread("读取音乐图片出错：" + "(来源：" + (MediaMetadataRetriever != null ? "MediaMetadataRetriever" : "AudioFileReader") + ") " + E.toString());
            return null;
        }
        finally {
            // The retriever is set to null after its normal release, so the finally block releases
            // it only after a failure.
            if (MediaMetadataRetriever != null) {
                try {
                    MediaMetadataRetriever.release();
                }
                catch (Exception e) { }
            }
            if (Stream != null) {
                try {
                    Stream.close();
                }
                catch (Exception e) { }
            }
        }
    }

    //Gradual Fade Process
    public static Bitmap GetGradualFadeBitmap(Bitmap Source) {
       if (Source == null || Source.isRecycled()) return null;
       try {
           int Width = Source.getWidth();
           int Height = Source.getHeight();
           int[] Pixels = new int[Width * Height];
           Source.getPixels(Pixels,0,Width,0,0,Width,Height);

           int TargetWidth = Width;
           int TargetHeight = Height;

           for (int X = 0 ; X < TargetWidth ; X++) {
               for(int Y = 0 ; Y < TargetHeight ; Y++) {
                   int Index = Y * TargetWidth + X;
                   int Color = Pixels[Index];
                   int R = (Color >> 16) & (0xff);
                   int G = (Color >> 8) & (0xff);
                   int B = Color & (0xff);
                   int A = (int)(((float)X / (float)TargetWidth) * 255);
                   if(A > 255)
                       A = 255;
                   else if(A < 0)
                       A = 0;
                   // The source alpha is discarded; only the column sets transparency.
                   Color = android.graphics.Color.argb(A,R,G,B);
                   Pixels[Index] = Color;
               }
           }

           GradualFadeAlbumBitmap = Bitmap.createBitmap(Pixels,Width,Height,Bitmap.Config.ARGB_8888);
           return GradualFadeAlbumBitmap;
       }
       catch (Exception E) {
           Alert.showAlertMessageInUIThread("处理图片出错：" + E.toString());
           return null;
       }
    }

    /**
     * The release methods do nothing for null fields and skip recycling bitmaps that are already
     * recycled.
     */
    public static void ReleaseAlbumBitmap() {
        if (AlbumBitmap == null) return;
        synchronized (AlbumBitmap) {
            if (AlbumBitmap != null && !AlbumBitmap.isRecycled()) {
                AlbumBitmap.recycle();
                AlbumBitmap = null;
            }
        }
    }

    public static void ReleaseSmallMusicPicture() {
        if (SmallMusicPicture != null) {
            synchronized (SmallMusicPicture) {
                if (SmallMusicPicture != null && !SmallMusicPicture.isRecycled()) SmallMusicPicture.recycle();
                SmallMusicPicture = null;
            }
        }
    }

    public static void ReleaseGradualFadeAlbumBitmap() {
        if (GradualFadeAlbumBitmap == null) return;
        synchronized (GradualFadeAlbumBitmap) {
            if (GradualFadeAlbumBitmap != null && !GradualFadeAlbumBitmap.isRecycled()) {
                GradualFadeAlbumBitmap.recycle();
                GradualFadeAlbumBitmap = null;
            }
        }
    }

    /**
     * Waits for any running load and stops the load thread before stopping the player, so no load
     * runs against a released player; the message thread is stopped last.
     */
    public static void Release() {
        StopLoadPlaybackThread();
        QuitLoadPlaybackTaskHandlerThread();
        if (_AudioPlayer != null) {
            _AudioPlayer.Stop();
            _AudioPlayer.Release();
            _AudioPlayer = null;
        }
        TickerLyrics.ClearCurrentLyrics(); //清除状态栏歌词
        ReleaseAlbumBitmap();
        ReleaseGradualFadeAlbumBitmap();
        if (ScreenBroadcastReceiver.ScreenBroadcastReceiver != null) ScreenBroadcastReceiver.unregisterListener(Context);
        HeadsetReceiver.unregisterReceiver();
        MediaButtonReceiver.unregisterReceiver();
        ReleaseMediaSessionManager();
        QuitHandlerThread();
    }
}
