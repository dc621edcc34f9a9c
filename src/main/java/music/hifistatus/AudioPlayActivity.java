/*
 * Runs the player screen: it shows the track list, play controls, a seek bar with time labels,
 * track details and a floating lyrics window, and it passes user actions to the shared static
 * state in AudioPlayerUsers. onCreate builds the views, then asks for storage permissions; Init
 * runs only once a permission callback allows it, and it starts AudioPlayerService, registers the
 * control receiver and fills the list. After that, other code pushes UI refreshes through
 * SendAudioPlayActivityControl broadcasts or through Handler messages. Each refresh method reads
 * playback time, duration and colours from AudioPlayerUsers and AudioPlayerService rather than
 * holding them itself. SetVolume and VolumeChangeReceiver share Lock and CurrentTime so that the
 * app's own volume changes do not echo back.
 */
package music.hifistatus;

import Animation.NonlinearInterpolator;

import App.Alert;
import App.Application;

import Library.Music;

import Player.AudioOutputInformation;
import Player.AudioPlayer;
import Player.AudioPlayerUtils;

import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import Util.ColorUtil;
import Util.Exception.ExceptionHandler;
import Util.PermissionHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public
class AudioPlayActivity extends Activity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemClickListener {
    /**
     * Action string for the broadcasts sent by SendAudioPlayActivityControl. The constants below
     * are the values of the "name" extra that AudioPlayActivityControl switches on.
     */
    public static final String AudioPlayActivityControlActionName = "AudioPlayActivityControl";
    public static final String ShowLyrics = "ShowLyrics";
    public static final String ShowInformation = "ShowInformation";
    public static final String ShowMusicControlState = "ShowMusicControlState";
    public static final String ShowProgress = "ShowProgress";
    public static final String ShowAudioDuration = "ShowAudioDuration";
    public static final String ShowAudioPlaybackPresentationTimeUs = "ShowAudioPlaybackPresentationTimeUs";
    public static final String UpdateMusicInfoForMusicPicture = "UpdateMusicInfoForMusicPicture";
    /**
     * These icons are static, so they are built once per process and every instance of this
     * activity shares them. They stay null until CreateIcon runs.
     */
    private static Icon IconNextMusic;
    private static Icon IconPreviousMusic;
    private static Icon IconPlay;
    private static Icon IconPause;
    /**
     * Guards CurrentTime, which both SetVolume and VolumeChangeReceiver.onReceive use.
     */
    final Object Lock = new Object();
    public AudioPlayActivityControl AudioPlayActivityControl;
    private ExceptionHandler ExceptionHandler;
    private FrameLayout MusicInfoLayout;
    private ImageView MusicPicture;
    private TextView Lyrics;
    private ListView ListView;
    private ListContentAdapter ListContentAdapter;
    private TextView Information;
    private LinearLayout ControlLayout;
    private ImageButton PreviousMusicButton;
    private ImageButton MusicPlayControlButton;
    private ImageButton NextMusicButton;
    private SeekBar SeekBar;
    private TextView AudioPlaybackPresentationTimeUs;
    private TextView AudioDuration;
    private ElasticViewUtil ElasticViewUtil;
    /**
     * Stops InitView from binding the views a second time.
     */
    private boolean InitView = false;
    /**
     * -1 means Init has not run yet. Init sets it to 1 on entry, so the permission callbacks that
     * may each call Init start playback only once.
     */
    private int Create = -1;
    /**
     * The last playback time written to the seek bar, in microseconds. It lets repeated progress
     * updates with an unchanged time be skipped.
     */
    private long PlayingMusicPresentationTimeUs;
    /**
     * True while the user drags the seek bar. Player-driven position updates are suppressed then,
     * so the thumb is not pulled away from the finger.
     */
    private volatile boolean StartTrackingTouch = false;
    private PermissionHelper PermissionUtils = new PermissionHelper();
    /**
     * Each row is a permission name followed by the label shown to the user. This set is checked
     * below Android R.
     */
    private String[][] AppRunPermission = new String[][]{{"android.permission.MODIFY_AUDIO_SETTINGS", "修改音频设置"}, {"android.permission.PERSISTENT_ACTIVITY", "持续运行"}, {"android.permission.READ_EXTERNAL_STORAGE", "读取存储数据"},
    };
    /**
     * Used from Android R on. It is the same list plus all-files access.
     */
    private String[][] AppRunPermissionIn11 = new String[][]{{"android.permission.MODIFY_AUDIO_SETTINGS", "修改音频设置"}, {"android.permission.PERSISTENT_ACTIVITY", "持续运行"}, {"android.permission.READ_EXTERNAL_STORAGE", "读取存储数据"}, {"android.permission.MANAGE_EXTERNAL_STORAGE", "所有文件访问权限"}};
    private BassBoost BassBoost;
    private Virtualizer Virtualizer;
    private EnvironmentalReverb EnvironmentalReverb;
    MediaSession MediaSession;
    MediaController MediaController;
    AudioManager AudioManager;
    VolumeProvider VolumeProvider;
    private String LyricsText;
    private AudioPlayer AudioPlayer;
    private String Message_Test;
    /**
     * Wall-clock time in milliseconds of the last SetVolume call. VolumeChangeReceiver compares
     * against it.
     */
    long CurrentTime = 0;
    Equalizer Equalizer;
    // 0: playback position, 1: duration, 2: lyrics
    Handler Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SetAudioPlaybackPresentationTimeUs();
                    break;
                case 1:
                    SetAudioDuration();
                    break;
                case 2:
                    ShowLyrics();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the music stream volume, optionally mirroring it to MediaController first. The
     * requested value is capped at the stream maximum, and setStreamVolume is called only when it
     * differs from the current level. For example, a request of 20 with max 15 and current 15
     * becomes 15 and causes no call.
     */
    void SetVolume(int Volume, boolean IsNeedUpdateMediaController) {
        synchronized (Lock) {
            // Stamped before any change, so a system volume broadcast caused by this call lands
            // inside VolumeChangeReceiver's ignore window.
            CurrentTime = System.currentTimeMillis();
            if (IsNeedUpdateMediaController && MediaController != null) {
                MediaController.setVolumeTo(Volume, 0);
            }
            if (AudioManager != null) {
                int MaxVolume = AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int CurrentVolume = AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (Volume > MaxVolume) {
                    Volume = MaxVolume;
                }
                if (Volume != CurrentVolume) {
                    AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, AudioManager.FLAG_SHOW_UI);
                }
            }
        }
    }

    /**
     * Builds a broadcast PendingIntent for ACTION_MEDIA_BUTTON aimed at this class's component
     * name, with request code 0 and no flags.
     */
    public PendingIntent GetMediaButtonReceiverPendingIntent() {
        ComponentName componentName = new ComponentName(getApplicationContext(), AudioPlayActivity.class.getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(componentName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        return pendingIntent;
    }

    /**
     * Computes NonlinearInterpolator(1) at the midpoint 0.5 and displays the result. Any exception
     * is shown in a dialog instead of being thrown.
     */
    public
    void insert() {
        try {
            NonlinearInterpolator interpolator = new NonlinearInterpolator(1);
            float interpolation = interpolator.getInterpolation(0.5f);
            Alert.showAlertMessage(interpolation);
        } catch (Exception ex) {
            Alert.showAlertDialog(AudioPlayActivity.this, ex.toString());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler = new ExceptionHandler(AudioPlayActivity.this);
        // Every thread without its own handler now reports uncaught exceptions to this activity's
        // ExceptionHandler until onDestroy releases it.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);//全面屏模式
            getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS); //设置为浅色导航栏
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);//设置为浅色导航栏
        }
        getWindow().setNavigationBarColor(0);//导航栏背景透明
        // Window features have to be requested before setContentView, or the framework throws.
        // That is why the transition setup comes first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);//使用Transitions动画
        getWindow().setSharedElementsUseOverlay(true);//共享元素绘制在最上层
        setContentView(R.layout.audioplay_activity);
        try {
            // The views are bound before permissions are requested, because the permission
            // callbacks can call Init, which fills ListView.
            InitView();
            if (PermissionUtils == null) {
                PermissionUtils = new PermissionHelper();
            }
            PermissionUtils.setOnResultCallback(new PermissionHelper.OnResultCallback() {

                @Override
                public void onGrantedAllPermission() {
                    // Init has its own run-once guard, so a callback here after an earlier one has
                    // already started playback does nothing.
                    AudioPlayActivity.this.Init();
                }

                @Override
                public void onGranted(String name, String message) {
                    // On Android R and later, read access alone is enough to start, even if the
                    // all-files request is still pending or gets refused.
                    if (name.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            AudioPlayActivity.this.Init();
                        }
                    }
                }

                @Override
                public void onDenied(String name, String message) {
                    // If all-files access is refused, the app still starts when plain read access
                    // was granted. Otherwise it only shows a toast and playback never initialises.
                    if (name.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        if (PermissionHelper.checkPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
                            AudioPlayActivity.this.Init();
                        } else {
                            Alert.showAlertMessage(getApplicationContext(), "没有允许读取媒体权限将不能播放歌曲", Toast.LENGTH_LONG);
                        }
                    }
                }

            });
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionUtils.checkPermissionFromActivity(AudioPlayActivity.this, AppRunPermission);
            } else {
                PermissionUtils.checkPermissionFromActivity(AudioPlayActivity.this, AppRunPermissionIn11);
            }
            FloatingLyrics.InitNewLyricsTextView(getApplicationContext());
            FloatingLyrics.SetLyricsTextView();
            // Overlay permission decides whether the floating lyrics window can be created. If it
            // is missing, a dialog offers the system settings page, and onActivityResult checks
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(getApplicationContext())) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AudioPlayActivity.this, R.style.Dialog);
                alertDialog.setMessage("未授予悬浮窗权限，将无法使用悬浮歌词。去授予权限？");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //启动Activity让用户授权
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        // Request code 0. onActivityResult does not check the code; it re-tests
                        // the overlay permission on every result.
                        startActivityForResult(intent, 0);
                    }
                });
                alertDialog.setNegativeButton("取消", null);
                alertDialog.setCancelable(true);
                alertDialog.create();
                alertDialog.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && Settings.canDrawOverlays(getApplicationContext())) {
                FloatingLyrics.InitWindow();
            }
            insert();
        } catch (Exception ex) {
            ex.printStackTrace();
            Alert.showAlertMessage(getApplicationContext(), "AudioPlayActivity：" + ex.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // When overlay permission is still missing after returning from settings, only a
            // failure toast is shown and the floating window stays uncreated.
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Alert.showAlertMessage(getApplicationContext(), "授予权限失败");
            } else {
                FloatingLyrics.InitWindow();
            }
        }
    }

    private
    void InitView() {
        if (InitView) {
            return;
        }
        // Must come before ChangeIconColor or SetMusicControlState use the icons, because those
        // read the static icons without a null check.
        CreateIcon();
        ControlLayout = (LinearLayout) findViewById(R.id.ControlLayout);
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // The control row takes the shorter screen side as its width, so it keeps its portrait
        // width in landscape. On a 2400x1080 screen it is 1080 pixels wide.
        int width = Math.min(point.x, point.y);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ControlLayout.setLayoutParams(layoutParams);
        PreviousMusicButton = (ImageButton) findViewById(R.id.LastMusicButton);
        PreviousMusicButton.setOnClickListener(this);
        MusicPlayControlButton = (ImageButton) findViewById(R.id.MusicPlayControlButton);
        MusicPlayControlButton.setOnClickListener(this);
        NextMusicButton = (ImageButton) findViewById(R.id.NextMusicButton);
        NextMusicButton.setOnClickListener(this);
        Information = (TextView) findViewById(R.id.Information);
        Information.setOnClickListener(this);

        MusicInfoLayout = (FrameLayout) findViewById(R.id.MusicInfoLayout);
        // Gives the info panel the default black and white shadow background until track colours
        // arrive through UpdateMusicInfoForMusicPicture.
        SetMusicInfoLayout(null, true);
        MusicPicture = (ImageView) findViewById(R.id.MusicPicture);
        MusicPicture.setImageBitmap(null);
        Lyrics = (TextView) findViewById(R.id.Lyrics);
        Lyrics.setOnClickListener(this);
        SeekBar = (SeekBar) findViewById(R.id.SeekBar);
        // 100 is only a starting range. SetAudioDuration later replaces it with the track length
        // in seconds.
        SeekBar.setMax(100);
        SeekBar.setProgress(0);
        SeekBar.setOnSeekBarChangeListener(this);
        AudioPlaybackPresentationTimeUs = (TextView) findViewById(R.id.AudioPlaybackPresentationTimeUs);
        AudioPlaybackPresentationTimeUs.setOnClickListener(this);
        AudioDuration = (TextView) findViewById(R.id.AudioDuration);
        AudioDuration.setOnClickListener(this);
        ListView = (ListView) findViewById(R.id.ListView);
        ListView.setDividerHeight(0);
        ListView.setBackgroundColor(Color.TRANSPARENT);
        ListView.setOnItemClickListener(this);
        ListView.setAdapter(null);
        // Builds an ElasticViewUtil for ListView.
        ElasticViewUtil = new ElasticViewUtil(ListView);
        InitView = true;
    }

    private
    void Init() {
        if (Create != -1) {
            return;
        }
        Create = 1;
        // The service is started before AudioPlayerUsers.Init, and the player reference is read
        // from AudioPlayerUsers only after that Init.
        AudioPlayerService.Start(getApplicationContext());
        if (AudioPlayActivityControl == null) {
            AudioPlayActivityControl = new AudioPlayActivityControl();
            IntentFilter intentFilter = new IntentFilter(AudioPlayActivityControlActionName);
            // Registered on the application context, so onDestroy must unregister it from that
            // same context.
            getApplicationContext().registerReceiver(AudioPlayActivityControl, intentFilter);
        }
        AudioPlayerUsers.Init(getApplicationContext());
        AudioPlayer = AudioPlayerUsers._AudioPlayer;
        List<ListItemContent> itemList = new ArrayList<>();
        // Ids count from 0 in the iteration order of MusicList. onItemClick feeds an Id back as
        // the play-list position, so the two orders must agree.
        int Id = 0;
        for (Object Object : AudioPlayerUsers.MusicList.values().toArray()) {
            Music Music = (Music) Object;
            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            ItemContent.Title = Music.Title;
            ItemContent.Description = Music.Artist;
            ItemContent.Id = Id;
            itemList.add(ItemContent);
            Id += 1;
        }
        ListContentAdapter = new ListContentAdapter(this, itemList);
        ListView.setAdapter(ListContentAdapter);
        // Scrolls the new list to the track that is already playing.
        SetLisViewSmoothScrollToPosition();
        AudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int CurrentVolume = AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int MaxVolume = AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Playback resumes before the button and information views are refreshed, so they reflect
        // the resumed state.
        AudioPlayerUsers.ResumePlayback();
        SetMusicControlState();
        SetInformation();
    }

    /**
     * Lets any component with a Context ask a live activity to refresh one part of its UI. The
     * name should be one of the constants above. A null name makes the switch in onReceive throw,
     * and that exception is caught and shown as a message.
     */
    public static
    void SendAudioPlayActivityControl(Context context, String name) {
        Intent AudioPlayerControlIntent = new Intent(AudioPlayActivityControlActionName);
        AudioPlayerControlIntent.putExtra("name", name);
        context.sendBroadcast(AudioPlayerControlIntent);
    }

    private
    void ShowAudioPlayback(int What) {
        Message Message = new Message();
        Message.what = What;
        Handler.sendMessage(Message);
    }

    public
    void CreateIcon() {
        // Each icon is created only while its static field is still null, so tints applied earlier
        // by ChangeIconColor survive later calls.
        int Res = 0;
        if (IconPreviousMusic == null) {
            Res = R.drawable.ic_skip_previous_black;
            IconPreviousMusic = Icon.createWithResource(getApplicationContext(), Res);
        }
        if (IconNextMusic == null) {
            Res = R.drawable.ic_skip_next_black;
            IconNextMusic = Icon.createWithResource(getApplicationContext(), Res);
        }
        if (IconPause == null) {
            Res = R.drawable.ic_pause_black;
            IconPause = Icon.createWithResource(getApplicationContext(), Res);
        }
        if (IconPlay == null) {
            Res = R.drawable.ic_play_arrow_black;
            IconPlay = Icon.createWithResource(getApplicationContext(), Res);
        }
    }

    /**
     * Tints all four shared icons but puts only the previous and next icons on their buttons. The
     * play or pause icon appears only when SetMusicControlState runs, which is why callers run it
     * right after this method.
     */
    public
    void ChangeIconColor(int Color) {
        ColorStateList ColorState = ColorStateList.valueOf(Color);
        IconPreviousMusic = IconPreviousMusic.setTintList(ColorState);
        IconNextMusic = IconNextMusic.setTintList(ColorState);
        IconPause = IconPause.setTintList(ColorState);
        IconPlay = IconPlay.setTintList(ColorState);
        if (PreviousMusicButton != null) {
            PreviousMusicButton.setImageIcon(IconPreviousMusic);
        }
        if (NextMusicButton != null) {
            NextMusicButton.setImageIcon(IconNextMusic);
        }
    }

    private
    void SetMusicControlState() {
        if (MusicPlayControlButton != null) {
            boolean IsPlaying = AudioPlayerUsers.IsPlaying();
            MusicPlayControlButton.setImageIcon(IsPlaying ? IconPause : IconPlay);
        }
    }

    private
    void SetInformation() {
        if (AudioPlayer == null || Information == null || Lyrics == null) {
            return;
        }
        AudioOutputInformation AudioTrackInformation = AudioPlayer.AudioOutputInformation;
        StringBuilder Info = new StringBuilder();
        Info.append(AudioPlayer.AudioPlay).append("   ");
        Info.append(AudioTrackInformation.PlaybackSampleRate).append(" Hz   ");
        Info.append(AudioTrackInformation.BitWidth).append(" Bit");
        Information.setText(Info.toString());
        String Lyrics = null;
        if (Lyrics != null && Lyrics.length() != 0) {
            this.Lyrics.setText(Lyrics);
            FloatingLyrics.SetLyrics(Lyrics);
        } else {
            // The path "-1" is treated as "no track chosen". In that case, or when nothing can
            // play, both lyric views are cleared.
            if (AudioPlayerUsers.IsCanPlayMusic() && !AudioPlayerUsers.PlayingMusicPath.equalsIgnoreCase("-1")) {
                Music Music = AudioPlayerUsers.GetMusic();
                if (Music == null) {
                    return;
                }
                this.Lyrics.setText(Music.Title);
                FloatingLyrics.SetLyrics(Music.Title);
            } else {
                this.Lyrics.setText("");
                FloatingLyrics.SetLyrics("");
            }
        }
    }

    private
    void ShowLyrics() {
        String Lyrics = null;
        if (Lyrics!=null && Lyrics.length() > 0 && !Lyrics.equalsIgnoreCase(LyricsText)) {
            this.LyricsText = Lyrics;
            if (AudioPlayerUsers.IsInActivity) {
                this.Lyrics.setText(LyricsText);
            }
            FloatingLyrics.SetLyrics(LyricsText);
        }
    }

    private
    void SetAudioPlaybackPresentationTimeUs() {
        if (StartTrackingTouch) {
            return;
        }
        long PlaybackPresentationTimeUs = AudioPlayerUsers.PlayingMusicPresentationTimeUs;
        if (PlaybackPresentationTimeUs == PlayingMusicPresentationTimeUs) {
            return;
        }
        PlayingMusicPresentationTimeUs = PlaybackPresentationTimeUs;
        // Microseconds divided twice by 1000 give whole seconds, which match the seek bar's range.
        // For example, 95,400,000 us becomes 95.
        int Progress = (int) ((AudioPlayerUsers.PlayingMusicPresentationTimeUs / 1000) / 1000);
        if (SeekBar != null) {
            SeekBar.setProgress(Progress);
        }
        if (AudioPlaybackPresentationTimeUs != null) {
            AudioPlaybackPresentationTimeUs.setText(AudioPlayerUtils.getAudioDurationInMicroseconds(AudioPlayerUsers.PlayingMusicPresentationTimeUs));
        }
    }

    private
    void SetAudioDuration() {
        if (SeekBar != null) {
            SeekBar.setMax((int) ((AudioPlayerUsers.PlayingMusicDuration / 1000) / 1000));
        }
        if (AudioDuration != null) {
            AudioDuration.setText(AudioPlayerUtils.getAudioDurationInMicroseconds(AudioPlayerUsers.PlayingMusicDuration));
        }
    }

    private
    void SetLisViewSmoothScrollToPosition() {
        if (ListView == null) {
            return;
        }
        // Posted so the scroll runs after pending layout, for example just after Init has attached
        // the adapter.
        ListView.post(new Runnable() {
            @Override
            public void run() {
                ListView.smoothScrollToPosition(AudioPlayerUsers.PlayingMusicPosition);
            }
        });
    }

    /**
     * Same as SetLisViewSmoothScrollToPosition, but it places the playing row Offset pixels below
     * the list top.
     */
    private
    void SetLisViewSmoothScrollToPositionFromTop(
            final int Offset) {
        if (ListView == null) {
            return;
        }
        ListView.post(new Runnable() {
            @Override
            public void run() {
                ListView.smoothScrollToPositionFromTop(AudioPlayerUsers.PlayingMusicPosition, Offset);
            }
        });
    }

    @Override
    public
    void onItemClick(
            AdapterView<?> adapterView,
            View view,
            int position,
            long id) {
        if (ListContentAdapter == null || AudioPlayerUsers.MusicList == null) {
            return;
        }
        // Uses the item's own Id rather than the clicked position to choose the track. They agree
        // only while the adapter keeps Init's order.
        ListItemContent ItemContent = ListContentAdapter.getListItemContent(position);

        AudioPlayerUsers.PlayingMusicPosition = ItemContent.Id;
        AudioPlayerUsers.PlayMusicByPlayListPosition(AudioPlayerUsers.PlayingMusicPosition);
        ItemContent.SetCheckBox();
    }

    @Override
    public
    void onClick(
            View view) {
        if (view == null) {
            return;
        }
        // Playback changes are handed to AudioPlayerUsers. The views here are refreshed later,
        // through the broadcasts that AudioPlayActivityControl handles.
        switch (view.getId()) {
            case R.id.MusicPlayControlButton:
                AudioPlayerUsers.MusicPlayControl();
                break;
            case R.id.LastMusicButton:
                AudioPlayerUsers.PlayPreviousMusic();
                break;
            case R.id.NextMusicButton:
                AudioPlayerUsers.PlayNextMusic();
                break;
            case R.id.Information:
                if (AudioPlayer != null) {
                    Alert.showAlertDialog(AudioPlayActivity.this, AudioPlayer.GetAudioPlayerInformation());
                }
                break;
            case R.id.Lyrics:
            // Tapping the lyrics or either time label scrolls the list back to the playing track.
            case R.id.AudioDuration:
            case R.id.AudioPlaybackPresentationTimeUs:
                SetLisViewSmoothScrollToPosition();
                break;
            default:
                break;
        }
    }


    @Override
    public
    void onStopTrackingTouch(SeekBar seekBar) {
        StartTrackingTouch = false;
        // The cast to long comes before the multiplication, so long tracks do not overflow. A
        // progress of 3000 seconds gives 3,000,000,000 us, which is past the int maximum of
        // 2,147,483,647.
        long ProgressSeekBarToUsMicroseconds = (long) (seekBar.getProgress()) * 1000 * 1000;
        if (AudioPlayerUsers.IsCanPlayMusic()) {
            // Seeks only when a track can play. The position below is stored and persisted either
            // way, so playback can start there later.
            AudioPlayer.SeekTo(ProgressSeekBarToUsMicroseconds);
        }
        AudioPlayerUsers.PlayingMusicPresentationTimeUs = ProgressSeekBarToUsMicroseconds;
        AudioPlayerUsers.PutPlayingMusicPresentationTimeUs(AudioPlayerUsers.PlayingMusicPresentationTimeUs);
        // Refreshes the media notification so it shows the new position.
        AudioPlayerService.UpdateMediaNotification(Application.context);
    }

    @Override
    public
    void onStartTrackingTouch(SeekBar seekBar) {
        // From here until onStopTrackingTouch, SetAudioPlaybackPresentationTimeUs returns early.
        StartTrackingTouch = true;
    }

    @Override
    public
    void onProgressChanged(SeekBar seekBar,
                           int progress,
                           boolean fromUser) {
        // Only drag-driven changes are handled here. While dragging, the shared playback time
        // follows the thumb, so the time label and lyric lookup preview the target.
        if (StartTrackingTouch) {
            long PlaybackPresentationTimeUs = ((long) (seekBar.getProgress())) * 1000 * 1000;
            AudioPlayerUsers.PlayingMusicPresentationTimeUs = PlaybackPresentationTimeUs;
            AudioPlaybackPresentationTimeUs.setText(AudioPlayerUtils.getAudioDurationInMicroseconds(PlaybackPresentationTimeUs));
            ShowLyrics();
        }
    }

    private
    void UpdateMusicInfoForMusicPicture() {
        if (AudioPlayerService.Colors != null) {
            int Color = AudioPlayerService.Colors[0];
            if (ColorUtil.IsLightColor(Color)) {
                Lyrics.setTextColor(AudioPlayerService.Colors[9]);
                FloatingLyrics.SetTextColor(AudioPlayerService.Colors[9]);
                FloatingLyrics.SetStrokeColor(Color);
                ChangeIconColor(AudioPlayerService.Colors[10]);
                SetMusicControlState();
            } else {
                Lyrics.setTextColor(AudioPlayerService.Colors[2]);
                FloatingLyrics.SetTextColor(AudioPlayerService.Colors[2]);
                FloatingLyrics.SetStrokeColor(Color);
                ChangeIconColor(AudioPlayerService.Colors[1]);
                SetMusicControlState();
            }
            MusicInfoLayout.setBackgroundColor(Color);
            // A recycled bitmap cannot be drawn, so it is replaced by an empty image.
            if (AudioPlayerUsers.GradualFadeAlbumBitmap != null && !AudioPlayerUsers.GradualFadeAlbumBitmap.isRecycled()) {
                MusicPicture.setImageBitmap(AudioPlayerUsers.GradualFadeAlbumBitmap);
            } else {
                MusicPicture.setImageBitmap(null);
            }
        } else {
            // With no palette, the panel falls back to its default background, an empty picture,
            // white text and icons, and a black outline on the floating lyrics.
            SetMusicInfoLayout(null, true);
            MusicPicture.setImageBitmap(null);
            Lyrics.setTextColor(Color.WHITE);
            FloatingLyrics.SetTextColor(Color.WHITE);
            FloatingLyrics.SetStrokeColor(Color.BLACK);
            ChangeIconColor(Color.WHITE);
            SetMusicControlState();
        }
    }

    private
    void SetMusicInfoLayout(int[] CustomColors,
                            boolean DefaultColor) {
        if (MusicInfoLayout == null) {
            return;
        }
        int[] Colors = CustomColors;
        // DefaultColor replaces CustomColors with black and white, so CustomColors is used only
        // when DefaultColor is false.
        if (DefaultColor) {
            Colors = new int[]{Color.BLACK, Color.WHITE};
        }
        // Corner radius and shadow size are given for a 1080p screen and converted by
        // Alert.getSizeBasedOn1080p.
        int Corner = (int) Alert.getSizeBasedOn1080p(10);
        int Shadow = Color.parseColor("#ff212121");
        int ShadowSize = (int) Alert.getSizeBasedOn1080p(20);
        int ShadowYSize = (int) Alert.getSizeBasedOn1080p(0);
        int XSize = (int) Alert.getSizeBasedOn1080p(0);
        ShadowDrawable.SetShadowDrawable(MusicInfoLayout, 1, Colors, Corner, Shadow, ShadowSize, ShadowYSize, XSize);
    }

    private
    void SetTextViewEnabled(
            TextView Control,
            boolean Enabled) {
        if (Control == null) {
            return;
        }
        if (Enabled) {
            Control.setEnabled(true);
            int Corner = (int) Alert.getSizeBasedOn1080p(10);
            int Shadow = Color.parseColor("#ff212121");
            int ShadowSize = (int) Alert.getSizeBasedOn1080p(20);
            int ShadowYSize = (int) Alert.getSizeBasedOn1080p(0);
            int XSize = (int) Alert.getSizeBasedOn1080p(0);
            ShadowDrawable.SetShadowDrawable(Control, 1, new int[]{Color.BLACK, Color.WHITE}, Corner, Shadow, ShadowSize, ShadowYSize, XSize);
            Control.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            ShadowDrawable.SetShadowDrawable(Control, 1, new int[]{Color.argb(255, 50, 50, 50)}, (int) Alert.getSizeBasedOn1080p(10), Color.parseColor("#ff212121"), (int) Alert.getSizeBasedOn1080p(20), (int) Alert.getSizeBasedOn1080p(0), (int) Alert.getSizeBasedOn1080p(0));
            Control.setTextColor(Color.argb(255, 150, 150, 150));
            // Disabling comes after the restyle; in the enabled branch, enabling comes before it.
            Control.setEnabled(false);
        }
    }

    @Override
    public
    void onBackPressed() {
        // Finishes with the exit transition, so shared elements animate back.
        finishAfterTransition();
    }

    @Override
    public
    void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (PermissionUtils != null) {
            // PermissionUtils receives the result first, so its callbacks, and possibly Init, run
            // before the superclass handles it. It is null after onDestroy, which is why the null
            // check is there.
            PermissionUtils.onRequestPermissionsResult(AudioPlayActivity.this, requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public
    boolean onKeyDown(
            int keyCode,
            KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sends the whole task to the background instead of finishing. The
            // activity stays alive, and onDestroy, which stops the service, is not triggered.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected
    void onStop() {
        // Cleared here so that ShowLyrics stops writing to the in-activity lyric view while the
        // screen is not visible.
        AudioPlayerUsers.IsInActivity = false;
        // The floating window is handed the lyrics display only when a track is playing and has
        // lyrics. onResume reverses this while playing.
        if (AudioPlayerUsers.IsPlaying() && AudioPlayerUsers._AudioPlayer.AudioInformation.HasLyrics) {
            FloatingLyrics.SetHide(false);
        }
        super.onStop();
    }

    @Override
    protected
    void onResume() {
        super.onResume();
        // Sets ScreenBroadcastReceiver.ScreenOn to true.
        ScreenBroadcastReceiver.ScreenOn = true;
        AudioPlayerUsers.IsInActivity = true;
        if (AudioPlayerUsers.IsPlaying()) {
            FloatingLyrics.SetHide(true);
        }
        // Refreshes details and lyrics that may have changed while the activity was in the
        // background.
        SetInformation();
        ShowLyrics();
    }

    @Override
    public
    void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public
    Resources getResources() {
        // Every call replaces the configuration with one whose font scale is 0.8. Text size
        // therefore does not follow the system font-size setting, and other configuration fields
        // take Configuration defaults.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 0.8f;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected
    void onDestroy() {
        // The field is cleared after unregistering, so a second destroy path cannot unregister it
        // twice.
        if (AudioPlayActivityControl != null) {
            getApplicationContext().unregisterReceiver(AudioPlayActivityControl);
            AudioPlayActivityControl = null;
        }
        FloatingLyrics.Stop();
        // The service is stopped before AudioPlayerUsers releases the player.
        AudioPlayerService.Stop(getApplicationContext());
        AudioPlayerUsers.Release();
        // Releases the ExceptionHandler installed in onCreate.
        ExceptionHandler.Release();
        ExceptionHandler = null;
        PermissionUtils = null;
        super.onDestroy();

    }

    /**
     * Reports every media button event as handled, so the system takes no further default action
     * for it.
     */
    class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            return true;
        }
    }

    class VolumeProvider extends android.media.VolumeProvider {
        /**
         * Create a new volume provider for handling volume events. You must
         * specify the type of volume control, the maximum volume number, and
         * the current volume on the stream.
         *
         * @param MaxVolume     The maximum allowed volume.
         * @param CurrentVolume The current volume on the output.
         */
        public VolumeProvider(int MaxVolume,
                              int CurrentVolume) {
            super(VOLUME_CONTROL_ABSOLUTE, MaxVolume, CurrentVolume);
        }

        @Override
        public
        void onAdjustVolume(
                int direction) {
            int VolumeMaxValue = getMaxVolume();
            // direction is added to the current level and the result is clamped to the range 0 to
            // max. At level 15 of 15, a direction of +1 gives 16, which is clamped to 15.
            int CurrentVolumeValue = getCurrentVolume() + direction;
            if (CurrentVolumeValue > VolumeMaxValue) {
                CurrentVolumeValue = VolumeMaxValue;
            } else if (CurrentVolumeValue < 0) {
                CurrentVolumeValue = 0;
            }
            // false stops SetVolume from pushing the value back to MediaController, since this
            // call came from the controller side.
            SetVolume(CurrentVolumeValue, false);
            setCurrentVolume(CurrentVolumeValue);
        }

        @Override
        public
        void onSetVolumeTo(int VolumeValue) {
            // Out-of-range requests are clamped to the range 0 to max before they reach the stream
            // and the provider, so -3 becomes 0.
            int VolumeMaxValue = getMaxVolume();
            if (VolumeValue > VolumeMaxValue) {
                VolumeValue = VolumeMaxValue;
            } else if (VolumeValue < 0) {
                VolumeValue = 0;
            }
            SetVolume(VolumeValue, false);
            setCurrentVolume(VolumeValue);
        }
    }

    public
    class AudioPlayActivityControl extends BroadcastReceiver {

        @Override
        public
        void onReceive(
                Context context,
                Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            try {
                if (intent.getAction().equalsIgnoreCase(AudioPlayActivityControlActionName)) {
                    String name = intent.getStringExtra("name");
                    switch (name) {
                        case ShowLyrics: {
                            ShowLyrics();
                            break;
                        }
                        case ShowProgress: {
                            // Duration is set first, so the seek bar maximum is in place before
                            // the progress is written.
                            SetAudioDuration();
                            SetAudioPlaybackPresentationTimeUs();

                            break;
                        }
                        case ShowInformation: {
                            SetInformation();
                            break;
                        }
                        case ShowMusicControlState: {
                            SetMusicControlState();
                            break;
                        }
                        case ShowAudioDuration: {
                            SetAudioDuration();
                            break;
                        }
                        case UpdateMusicInfoForMusicPicture: {
                            UpdateMusicInfoForMusicPicture();
                            break;
                        }
                        case ShowAudioPlaybackPresentationTimeUs: {
                            SetAudioPlaybackPresentationTimeUs();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Alert.showAlertMessage(ex.toString());
            }

        }
    }

    class VolumeChangeReceiver extends BroadcastReceiver {
        /**
         * Registers itself on the application context as soon as it is built. unregisterReceiver
         * must be called on the same context to detach it.
         */
        public VolumeChangeReceiver(Context context) {
            Context ApplicationContext = context.getApplicationContext();
            ApplicationContext.registerReceiver(this, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }

        public void unregisterReceiver(Context context) {
            Context ApplicationContext = context.getApplicationContext();
            if (ApplicationContext != null) {
                ApplicationContext.unregisterReceiver(this);
            }
        }

        @Override
        public
        void onReceive(
                Context context,
                Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("android.media.VOLUME_CHANGED_ACTION")) {
                // Both extras default to 0 when they are missing, so a broadcast without a stream
                // type is not forwarded.
                int StreamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
                int StreamVolumeValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                // Ignore volume broadcasts that follow shortly after our own volume change
                synchronized (Lock) {
                    // SetVolume stamps CurrentTime, and broadcasts within 514 ms of that stamp are
                    // dropped. A change at 1000 ms and a broadcast at 1300 ms gives 300, so it is
                    // ignored.
                    long Time = System.currentTimeMillis() - CurrentTime;
                    if (Time <= 500 + 14) {
                        return;
                    }
                }
                // Only stream type 3 is copied to the app volume. Passing true also updates
                // MediaController.
                if (StreamType == 3) {
                    SetVolume(StreamVolumeValue, true);
                }

            }
        }
    }
}
