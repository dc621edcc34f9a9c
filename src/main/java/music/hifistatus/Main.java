/*
 * Runs the player's single Android activity: it builds the two-pane player drawer, the bottom mini
 * controller and the side menu, requests storage and notification permissions, then loads the
 * music library on a worker thread and hands control to the player. Background work reports back
 * by posting integer codes through the static SendAudioPlayActivityControl and SendMainUIControl
 * methods to one main-looper Handler, whose switch calls the matching update method here. Startup
 * runs in a fixed order: onCreate wires views through InitView, a permission callback calls init
 * once, init creates the Handler and starts the library load, and the load's last message runs
 * SetFirstInitEnd. Playback position arrives from AudioPlayerUsers in microseconds and is turned
 * into milliseconds for the lyrics views and whole seconds for the seek bar.
 */
package music.hifistatus;

import Animation.AnimationUtils;

import App.Alert;
import App.Application;
import App.AsynchronousProcessing;
import App.AudioPlayer.AudioPlayerSettings;
import App.Color;
import App.DebugDialog;
import App.Ui.Dialogs.AppUpdateDialog;
import App.Ui.Dialogs.LoadingDialog;
import App.Ui.Dialogs.ShowPlaybackInfoDialog;
import App.Ui.Items.ViewItem;
import App.Ui.MusicCollectionManager;
import App.Ui.Page.AlbumPage;
import App.Ui.Page.AllAlbumListPage;
import App.Ui.Page.AllArtistListPage;
import App.Ui.Page.AllFolderListPage;
import App.Ui.Page.AllMusicListPage;
import App.Ui.Page.AllPlaylistPage;
import App.Ui.Page.ArtistPage;
import App.Ui.Page.PlayQueuePage;
import App.Ui.Page.RootHierarchicalBrowseFolderPage;
import App.Ui.Page.SearchAllMusicListPage;
import App.Ui.Page.Settings.AllSettingsPage;
import App.Ui.Page.Settings.MusicLibrarySettingsPage;
import App.Ui.Settings;
import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.AnimationButtonDrawPaths;
import App.Ui.Widget.DynamicBackgroundView;
import App.Ui.Widget.MusicPictureView;
import App.Ui.Widget.MusicPlayControlButton;
import App.Ui.Widget.NextMusicButton;
import App.Ui.Widget.PreviousMusicButton;
import App.Update.LastRelease;
import App.Update.UpdateHelper;

import Library.Album;
import Library.Artist;
import Library.ArtistSeparatorDatabase;
import Library.Music;
import Library.MusicLibrary;

import Lyrics.LyricsView;

import Player.AudioOutputInformation;
import Player.AudioPlayerUtils;

import RenderEngine.RenderSurfaceView;

import UI.ActivityPage.ActivityPageManager;
import UI.ActivityPage.Intent;
import UI.BottomDrawerLayout;
import UI.Dialog.BlurDialog;
import UI.Helpers.WindowHelper;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import Util.Exception.ExceptionHandler;
import Util.PermissionHelper;
import Util.TimeConsumingCalculation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util_Exception.ExceptionActivity;

/**
 * This activity is itself the listener for the seek bar, the side menu list, the lyrics row clicks
 * and the three custom playback buttons, so InitView registers "this" on each of them instead of
 * creating separate listener objects.
 */
public class Main extends Activity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener
		, LyricsView.OnClickLyricsRowListener, PreviousMusicButton.OnClickButtonListener, NextMusicButton.OnClickButtonListener
		, MusicPlayControlButton.OnClickButtonListener
{
	//消息常量：

	//初始化完毕
	public static final int SetFirstInitEnd = 0;

	//正在播放的音乐信息文字显示
	public static final int ShowInformation = 100;

	//显示歌词
	public static final int ShowLyrics = 101;

	//显示音频播放进度
	public static final int ShowProgress = 102;

	//显示音频播放时间戳
	public static final int ShowAudioPlaybackPresentationTimeUs = 103;

	//显示音频总时长
	public static final int ShowAudioDuration = 104;

	//更新音乐图片
	public static final int UpdateMusicPicture = 105;

	//显示音乐控制按钮状态
	public static final int ShowMusicControlState = 106;

	//显示载入某件事情的自定义Dialog
	public static final int ShowLoadSomethingsCustomDialog = 107;

	//隐藏载入某件事情的自定义Dialog
	public static final int HideLoadSomethingsCustomDialog = 108;

	//显示应用程序更新弹窗
	public static final int ShowAppUpdateDialog = 2;

	//播放页控制消息名
	public static final int AudioPlayActivityControlActionName = 1;

	//快速载入音乐列表
	public static final int FastUpdateMusicLibrary = 302;

	//开始载入音乐列表
	public static final int UpdateMusicLibrary = 301;

	//开始从系统数据库载入音乐列表
	public static final int UpdateMusicLibraryFromSystem = 303;

	//更新全部专辑列表
	public static final int UpdateAlbumListForAllAlbumListPage = 403;

	//更新全部播放列表
	public static final int UpdateAllMusicCollectionManagePage = 404;

	//更新全部音乐列表
	public static final int UpdateMusicListForAllMusicListPage = 402;

	//播放列表更新
	public static final int UpdateMusicPlayListPage = 409;

	//设置播放模式控制按钮的播放模式指示
	public static final int SetPlaybackModeControlParams = 200;

	//设置播放页面的参数
	public static final int SetAudioPlayActivityParams = 201;

	//设置状态栏颜色，"Dark"或"Light"
	public static final int UpdateStatusBarColor = 205;

	//设置主程序参数
	public static final int SetMainActivityParams = 202;

	//设置歌词显示参数
	public static final int SetLyricsViewParams = 203;

	//隐藏键盘
	public static final int HideSoftInput = 204;

	//导入字体
	public static final int CustomFont_Import = 411;

	//删除字体
	public static final int CustomFont_Delete = 412;

	//菜单项的Id
	private static final class Id {
		/**
		 * Play queue uses -1 because its menu row is built with Id 0xffffffff, and that literal is
		 * -1 as a Java int, so the switch in onItemClick matches this case.
		 */
		public static final int Playqueue = -1;
		/**
		 * The remaining values equal the Id each menu row is given in InitView; onItemClick
		 * switches on them to choose the page to open.
		 */
		public static final int AllMusicList = 0;
		public static final int AlbumList = 1;
		public static final int ArtistList = 2;
		public static final int AlbumArtistList = 3;
		public static final int FolderList = 4;
		public static final int HierarchicalBrowseFolderList = 5;
		public static final int Playlist = 6;
		public static final int SearchPage = 7;
		public static final int AllSettings_Page = 8;
	}

	/**
	 * Points at the most recently created Main instance; onCreate assigns it before any view
	 * setup, so code that reads it during startup sees this activity.
	 */
	public static Activity activity = null;

	//Permissions:
	private PermissionHelper permissionHelper = new PermissionHelper();
	/**
	 * Each inner array is a pair of a manifest permission name and a label; onCreate passes the
	 * whole table to PermissionHelper.checkPermissionFromActivity, and the callbacks there receive
	 * a permission and a name.
	 */
	private final String[][] appRuntimePermission;
	/**
	 * Android 11 and later use MANAGE_EXTERNAL_STORAGE in place of the separate read and write
	 * storage pairs of the base table.
	 */
	private final String[][] appRuntimePermissionInAndroid11;
	/**
	 * Android 13 and later keep the all-files access pair and add POST_NOTIFICATIONS, so the
	 * notification permission is asked for only on those versions.
	 */
	private final String[][] appRuntimePermissionInAndroid13;

	private final Object lock = new Object();

	/**
	 * Builds the three permission tables at construction time so onCreate can pick one by SDK
	 * level; the storage and notification labels come from string resources, the others are
	 * literals.
	 */
	public Main() {
		String[] READ_EXTERNAL_STORAGE_PERMISSION = new String[] {
														 Manifest.permission.READ_EXTERNAL_STORAGE,
														 Application.string(R.string.external_storage_permission)};
		String[] WRITE_EXTERNAL_STORAGE_PERMISSION = new String[] {
														 Manifest.permission.WRITE_EXTERNAL_STORAGE,
														 Application.string(R.string.external_storage_permission)};
		appRuntimePermission = new String[][]{
			{Manifest.permission.MODIFY_AUDIO_SETTINGS, "修改音频设置"},
			{Manifest.permission.PERSISTENT_ACTIVITY, "持续运行"},
			READ_EXTERNAL_STORAGE_PERMISSION,
			WRITE_EXTERNAL_STORAGE_PERMISSION
 		};

		String[] MANAGE_EXTERNAL_STORAGE_PERMISSION_IN_ANDROID11 = new String[] {
																	   Manifest.permission.MANAGE_EXTERNAL_STORAGE,
																	   Application.string(R.string.external_storage_permission)};
		appRuntimePermissionInAndroid11 = new String[][]{
			{Manifest.permission.MODIFY_AUDIO_SETTINGS, "修改音频设置"},
			{Manifest.permission.PERSISTENT_ACTIVITY, "持续运行"},
			MANAGE_EXTERNAL_STORAGE_PERMISSION_IN_ANDROID11
		};

		String[] MANAGE_EXTERNAL_STORAGE_PERMISSION_IN_ANDROID13 = new String[] {
																	   Manifest.permission.MANAGE_EXTERNAL_STORAGE,
																	   Application.string(R.string.external_storage_permission)};
		String[] POST_NOTIFICATIONS_IN_ANDROID13 = new String[] {
			Manifest.permission.POST_NOTIFICATIONS,
			Application.string(R.string.post_notification_permission)};
		appRuntimePermissionInAndroid13 = new String[][]{
			{Manifest.permission.MODIFY_AUDIO_SETTINGS, "修改音频设置"},
			{Manifest.permission.PERSISTENT_ACTIVITY, "持续运行"},
			MANAGE_EXTERNAL_STORAGE_PERMISSION_IN_ANDROID13,
			POST_NOTIFICATIONS_IN_ANDROID13
		};
	}

	//应用程序变量
	private LoadingDialog loadSomethingsCustomDialog = null;

	//线程异常处理工具
	private ExceptionHandler threadExceptionHandler = null;
	/**
	 * InitView returns at once when this is true, so a second call does not look up and rewire the
	 * views.
	 */
	private boolean initView = false;
	/**
	 * Counts finished SetFirstInitEnd runs; the drawer is opened automatically only while this is
	 * still 0, so later library reloads do not reopen it.
	 */
	private int initCount = 0;

	/**
	 * Holds the custom lyrics font; it is created lazily so every path that touches it (font
	 * import, delete, lyrics setup) first calls createCache.
	 */
	private Cache cache = null;
	/**
	 * Creates the cache once; repeated calls keep the same instance and therefore the same loaded
	 * typeface.
	 */
	private void createCache()
	{
		if (cache == null)
			cache = new Cache();
	}

	/**
	 * 设置状态栏颜色
	 * @param IsDark 是否深色
	 */
	private void setDarkStatusBar(boolean IsDark)
	{
		// The actual window change is delegated to WindowHelper; the IsDark flag is passed
		// unchanged.
		WindowHelper.setDarkStatusBar(getWindow(), IsDark);
	}

	/**
	 * 设置状态栏颜色为浅色
	 */
	private void setStatusBarLightColor()
	{
		setDarkStatusBar(false);
	}

	/**
	 * 启用严格模式（调试用）
	 */
	private void EnableStrictMode()
	{
		// Thread policy flags slow calls, disk reads and writes and network use on the calling
		// thread, reporting each by log, screen flash and DropBox entry.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls().detectDiskReads()
								   .detectDiskWrites().detectNetwork().penaltyLog().penaltyFlashScreen().penaltyDropBox().build());
		// VM policy detects leaked SQLite objects, closables, activities and receiver
		// registrations; penaltyDeath makes any such violation end the process after logging.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
							   .detectLeakedClosableObjects().detectActivityLeaks().detectLeakedRegistrationObjects().penaltyLog()
							   .penaltyDropBox().penaltyDeath().build());
	}

	//抽屉布局
	private BottomDrawerLayout BottomDrawerLayout = null;
	//左抽屉布局
	private RelativeLayout DrawerLeftBaseLayout = null;
	//右抽屉布局
	private FrameLayout DrawerRightBaseLayout = null;
	//右抽屉组件：
	private LyricsView LyricsViewInLandscape = null;

	//底部控制组件：
	//底部控制容器组件：
	private FrameLayout BottomMusicControlLayout = null;
	//上一首按钮布局
	private PreviousMusicButton PreviousMusicButtonInBottomControlLayout = null;
	//播放控制按钮布局
	private MusicPlayControlButton MusicPlayControlButtonInBottomControlLayout = null;
	//下一首按钮布局
	private NextMusicButton NextMusicButtonInBottomControlLayout = null;
	//底部专辑图片显示组件：
	private MusicPictureView MusicPictureViewInBottomControlLayout = null;
	//底部音乐标题显示组件：
	private TextView MusicTitleTextViewInBottomControlLayout = null;
	//底部艺术家显示组件：
	private TextView MusicSubTitleTextViewInBottomControlLayout = null;

	//左抽屉组件：
	//左抽屉组件顶部控制组件：
	private LinearLayout TopLayout = null;
	//音乐标题显示组件：
	private TextView MusicTitleTextView = null;
	//艺术家显示组件：
	private TextView MusicSubTitleTextView = null;
	//滑动页面控制组件：
	private ViewPage ViewPage = null;

	//音乐信息显示列表：
	private ListView MusicInfoListView = null;
	//音乐歌词显示组件：
	private LyricsView LyricsView = null;
	//音乐封面显示组件：
	private MusicPictureView MusicPictureView = null;

	//左抽屉控制组件：
	//左抽屉控制组件控制容器：
	private LinearLayout ControlLayout = null;
	//音乐信息显示按钮：
	private TextView Information = null;
	//播放进度控制组件：
	private SeekBar SeekBar = null;
	//已播放多少时间按钮：
	private TextView AudioPlaybackPresentationTimeUs = null;
	//总时间按钮：
	private TextView AudioDuration = null;
	//定时器：
	private TextView timerTimeUs = null;
	//控制组件容器：
	private LinearLayout PlaybackShowInfoLayout;
	//播放控制组件容器：
	private LinearLayout PlaybackMusicControlLayout = null;
	//播放控制组件：
	//上一首按钮：
	private PreviousMusicButton PreviousMusicButton = null;
	//播放和暂停按钮：
	private MusicPlayControlButton MusicPlayControlButton = null;
	//下一首按钮：
	private NextMusicButton NextMusicButton = null;
	//底部容器：
	private LinearLayout BottomLayout = null;
	private LinearLayout BottomMenuLayout = null;
	//菜单按钮：
	private AnimationButton Menu = null;
	/**
	 * Path set for the menu button, taken from the shared AnimationButtonDrawPaths singleton and
	 * installed once in InitView.
	 */
	private AnimationButtonDrawPaths.AnimationButtonForHorizontalMenu AnimationButtonForMenu = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForHorizontalMenu();
	//播放模式控制按钮：
	private AnimationButton PlaybackModeControl = null;
	/**
	 * The four playback-mode icons are prepared up front; setPlaybackModeControlParams only swaps
	 * which one the mode button draws.
	 */
	private AnimationButtonDrawPaths.AnimationButtonForListLoop AnimationButtonForPlaybackModeInListLoop = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForListLoop();
	private AnimationButtonDrawPaths.AnimationButtonForList AnimationButtonForPlaybackModeInList = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForList();
	private AnimationButtonDrawPaths.AnimationButtonForSingleTrackLoop AnimationButtonForPlaybackModeInSingleTrackLoop = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSingleTrackLoop();
	private AnimationButtonDrawPaths.AnimationButtonForShuffle AnimationButtonForPlaybackModeInShuffle = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForShuffle();

	//菜单栏
	private ListView BasicMenuList;

	private RenderSurfaceView _FlowingLight;

	/**
	 * Animated album-art background; it is resumed while music plays, the drawer slides open or
	 * the activity resumes, and paused in the opposite cases.
	 */
	private DynamicBackgroundView background;
	/**
	 * Called when a lyrics row is tapped, with that row's time in milliseconds; for example 65000
	 * ms becomes 65,000,000 µs for the player.
	 */
	@Override
	public void OnClick(int Time)
	{
		// Multiplying by 1000L widens to long before the product, so large millisecond values do
		// not overflow int.
		long Time0 = Time * 1000L;
		// A negative row time is clamped to the start of the track.
		if (Time0 < 0)
			Time0 = 0;

		// The seek is sent only when the player can play; the stored position below is updated
		// either way so the UI shows the chosen time.
		if (AudioPlayerUsers.IsCanPlayMusic())
			AudioPlayerUsers.SeekTo(Time0);
		AudioPlayerUsers.PlayingMusicPresentationTimeUs = Time0;

		//设置歌词显示组件：
		if (LyricsView != null) {
			// Both the lyrics time and the current play time are set so the tapped row becomes the
			// highlighted one immediately, without waiting for the next progress message.
			LyricsView.SetLyricsPlayingTimeMilliSecond(Time);
			LyricsView.SetCurrentPlayTimeMilliSecond(Time);
		}
	}

	/**
	 * True while the user drags the seek bar; SetAudioPlaybackPresentationTimeUs returns early
	 * during a drag so playback updates do not move the thumb under the finger.
	 */
	private volatile boolean startTrackingTouch = false;
	/**
	 * Seek bar progress is in whole seconds (SetAudioDuration sets its max to the duration in
	 * seconds), so the release position is converted to microseconds before seeking.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		startTrackingTouch = false;

		// For example, progress 90 gives 90,000,000 µs, and the lyrics views receive 90,000 ms.
		long Time = seekBar.getProgress() * 1000000L;
		if (AudioPlayerUsers.IsCanPlayMusic())
			AudioPlayerUsers.SeekTo(Time);
		AudioPlayerUsers.PlayingMusicPresentationTimeUs = Time;

		// Only the lyrics view for the current orientation is updated, because the other one is
		// hidden and paused by setScalePercentForDrawerLayout.
		if (!isLandscape) {
			if (LyricsView != null)
				LyricsView.SetCurrentPlayTimeMilliSecond((int)(Time / 1000));
		}else
		{
			if (LyricsViewInLandscape != null) 
				LyricsViewInLandscape.SetCurrentPlayTimeMilliSecond((int)(Time / 1000));}

		// Persists the new position through AudioPlayerUsers after the seek, using the value
		// stored two statements earlier.
		AudioPlayerUsers.PutPlayingMusicPresentationTimeUs(AudioPlayerUsers.PlayingMusicPresentationTimeUs);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		startTrackingTouch = true;
	}

	/**
	 * Only drags by the user matter here; changes made by SeekBar.setProgress during playback
	 * leave startTrackingTouch false and are ignored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (startTrackingTouch) {
			// Progress is seconds, so 75 becomes 75,000,000 µs; the elapsed-time label follows the
			// thumb while the actual seek waits for the finger to lift.
			long progress0 = seekBar.getProgress() * 1000000L;
			AudioPlayerUsers.PlayingMusicPresentationTimeUs = progress0;
			AudioPlaybackPresentationTimeUs.setText(AudioPlayerUtils.getAudioDurationInMicroseconds(progress0));
		}
	}

	//播放时间计算辅助变量：
	private long PlayingMusicPresentationTimeUs = 0;
	/**
	 * Last millisecond value pushed to the lyrics view; a progress update with the same
	 * millisecond is dropped.
	 */
	private long PlayingMusicPresentationTimeUsToMillisecond = 0;
	/**
	 * Last whole second pushed to the seek bar and time labels, so those widgets change at most
	 * once per second.
	 */
	private long PlayingMusicPresentationTimeUsToSecond = 0;

	/**
	 * 初始化Activity
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Sets up the window and layout first, then, inside a try block, wires the views, handles
		// any launch intent, starts the permission flow and prepares floating lyrics; library
		// loading waits for a permission callback to call init.
		super.onCreate(savedInstanceState);

		//设置线程异常处理工具，FinishApp 释放它
		threadExceptionHandler = new ExceptionHandler(this);
		// Installed as the process-wide default, so uncaught exceptions on any thread reach this
		// handler; FinishApp releases it.
		Thread.setDefaultUncaughtExceptionHandler(threadExceptionHandler);

		// Window flags are applied before setContentView so the layout is inflated into an
		// immersive window that can extend into the display cutout.
		WindowHelper.immersiveSystemUI(getWindow());
		WindowHelper.setLayoutInDisplayCutoutMode(getWindow(), true);

		//设置状态栏样式：
		WindowHelper.setDarkStatusBar(getWindow(), false);
		//设置屏幕常亮
		WindowHelper.keepScreenOn(getWindow());

		//设置屏幕刷新率
		AnimationUtils.INSTANCE.setRefreshRate(getWindow());

		//加载布局
		setContentView(R.layout.main);

		// Any exception during setup is printed and shown in ExceptionActivity instead of crashing
		// onCreate.
		try {
			// Published before InitView so code reached during view setup can already read
			// Main.activity.
			activity = this;

			if (loadSomethingsCustomDialog == null)
				loadSomethingsCustomDialog = new LoadingDialog();

			createCache();

			//初始化变量
			InitView();

			// On a cold start the opened file's path is only stored, because the library and
			// player are not ready; LoadMusicLibraryRunnable plays it later.
			handleIntent(getIntent(), true);

			//权限请求
			if (permissionHelper == null)
				permissionHelper = new PermissionHelper();
			// Each callback that can call init relies on init's own initialized guard, since
			// several of them may fire for one permission request.
			permissionHelper.setOnResultCallback(new PermissionHelper.OnResultCallback() {
					@Override
					public void onGrantedAllPermission() {
						// Even when every permission is reported granted, init runs only if
						// all-files access is actually held.
						if (PermissionHelper.hasManageAllFilesAccessPermission(Application.context)) {
							init();
						}
					}

					@Override
					public void onGranted(String Permission, String permissionName) {
						// From Android 11 the all-files permission is the one that unlocks the
						// library; on older versions read storage access is enough.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							if (Permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
								init();
						}else {
							if (Permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
								init();
						}
					}

					@Override
					public void onDenied(String Permission, String permissionName) {
						// On Android 11 and later the explanation is shown only if external
						// storage manager access is still missing after the denial.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							if (Permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE) && !Environment.isExternalStorageManager()) {
								Alert.showAlertMessage(Application.string(R.string.allow_external_storage_permission_usage_description), 1);
							}
						}else {
							if (Permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
								Alert.showAlertMessage(Application.string(R.string.allow_external_storage_permission_usage_description), 1);
						}
					}
				});

			// Defaults to the base table and is replaced on Android 13 and later, or on Android 11
			// and 12, by the matching table built in the constructor.
			String[][] RuntimePermission = appRuntimePermission;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				RuntimePermission = appRuntimePermissionInAndroid13;
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				RuntimePermission = appRuntimePermissionInAndroid11;
			}
			// Starts the request; results come back through onRequestPermissionsResult and, for
			// all-files access, onActivityResult.
			permissionHelper.checkPermissionFromActivity(this, RuntimePermission);

			//悬浮音乐歌词
			FloatingLyrics.EnableFloatingLyrics = Settings.IsEnableFloatingLyrics(getApplicationContext());
			FloatingLyrics.EnableFloatingLyricsWithSubText = Settings.IsEnableFloatingLyricsWithSubText(getApplicationContext());

			// The floating lyrics text view is created whenever the setting is on, but its window
			// is created only once the overlay permission is held.
			if (FloatingLyrics.EnableFloatingLyrics) {
				FloatingLyrics.InitNewLyricsTextView(Application.context);
				FloatingLyrics.SetLyricsTextView();

				// Without overlay permission the user is asked first; accepting opens the system
				// permission screen, whose result is handled in onActivityResult.
				if (!PermissionHelper.hasDrawOverlaysPermission(Application.context)) {
					AlertDialog.Builder d = new AlertDialog.Builder(Main.this, R.style.Dialog);
					d.setMessage(Application.string(R.string.floating_window_permission_usage_dialog));
					d.setPositiveButton(Application.string(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								PermissionHelper.applyPermissionForDrawOverlays(Main.this);
							}
						});
					d.setNegativeButton(Application.string(R.string.cancel), null);
					//点击外部可取消
					d.setCancelable(true);
					d.create();
					d.show();
				} else {
					if (PermissionHelper.hasDrawOverlaysPermission(Application.context)) {
						FloatingLyrics.InitWindow();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The crash information is built from the caught exception and opened without clearing
			// the task.
			ExceptionActivity.startExceptionActivityNoClearTask(Application.context, ExceptionHandler.GetCrashInformation(e));
		}
	}

	/**
	 * 初始化组件
	 */
	private void InitView()
	{
		// Looks up every view once, registers listeners, builds the side menu and applies saved
		// settings; it must run before init, because SetFirstInitBegin and the Handler methods use
		// these fields directly.
		if (initView)
			return;

		// The drawer layout holds the player pane; its listener pauses and resumes the background
		// as it slides.
		BottomDrawerLayout = (BottomDrawerLayout)this.findViewById(R.id.BottomDrawerLayout);

        BottomDrawerLayout.SetEnableBackgroundView(true);
		BottomDrawerLayout.SetDrawerListener(DrawerListener);

		//背景
		background = (DynamicBackgroundView)findViewById(R.id.DynamicBackgroundView);
		//页面管理器
		ActivityPageManager = (ActivityPageManager)this.findViewById(R.id.ActivityPageManagerLayout);
		// The page manager hosts the in-app pages (lists, settings, album and artist pages) and
		// draws DrawActivityPageBackground behind them.
		ActivityPageManager.SetActivity(this);

		// The page background is sized to the display before being handed to the page manager.
		DrawActivityPageBackground.ViewWidth = Alert.DisplayWidth;
		DrawActivityPageBackground.ViewHeight = Alert.DisplayHeight;
		ActivityPageManager.SetDrawBackground(DrawActivityPageBackground);

		//底部控制器容器
		BottomMusicControlLayout = (FrameLayout)this.findViewById(R.id.BottomMusicControlLayout);
		// Tapping anywhere on the mini controller opens the player drawer; see onClick.
		BottomMusicControlLayout.setOnClickListener(this);

		//底部控制器上一首按钮容器
		PreviousMusicButtonInBottomControlLayout = (PreviousMusicButton)this.findViewById(R.id.PreviousMusicButtonInBottomControlLayout);
		PreviousMusicButtonInBottomControlLayout.SetOnClickButtonListener(this);

		//底部控制器播放控制按钮容器
		MusicPlayControlButtonInBottomControlLayout = (MusicPlayControlButton)this.findViewById(R.id.MusicPlayControlButtonInBottomControlLayout);
		MusicPlayControlButtonInBottomControlLayout.SetOnClickButtonListener(this);
		// State 0 is the paused look; setMusicControlState switches it to 1 while playing.
		MusicPlayControlButtonInBottomControlLayout.SetShowState(0);

		//底部控制器下一首按钮容器
		NextMusicButtonInBottomControlLayout = (NextMusicButton)this.findViewById(R.id.NextMusicButtonInBottomControlLayout);
		NextMusicButtonInBottomControlLayout.SetOnClickButtonListener(this);

		//底部控制器专辑图片状态显示
		MusicPictureViewInBottomControlLayout = (MusicPictureView)this.findViewById(R.id.MusicPictureViewInBottomControlLayout);
		// Tap and long press on the mini cover open or scroll the current page; see onClick and
		// onLongClick.
		MusicPictureViewInBottomControlLayout.setOnClickListener(this);
		MusicPictureViewInBottomControlLayout.setOnLongClickListener(this);

		//底部控制器标题状态显示
		MusicTitleTextViewInBottomControlLayout = (TextView)this.findViewById(R.id.MusicTitleInBottomControlLayout);
		//底部控制器艺术家状态显示
		MusicSubTitleTextViewInBottomControlLayout = (TextView)this.findViewById(R.id.MusicSubTitleInBottomControlLayout);

		//抽屉相关
		DrawerLeftBaseLayout = (RelativeLayout)this.findViewById(R.id.DrawerLeftBaseLayout);
		DrawerRightBaseLayout = (FrameLayout)this.findViewById(R.id.DrawerRightBaseLayout);

		//上部
		TopLayout = (LinearLayout)this.findViewById(R.id.TopLayout);
		MusicTitleTextView = (TextView)this.findViewById(R.id.MusicTitle);
		MusicSubTitleTextView = (TextView)this.findViewById(R.id.MusicSubTitle);
		MusicTitleTextView.setOnClickListener(this);
		MusicSubTitleTextView.setOnClickListener(this);

		// The page is selected in a posted Runnable because the pager's page count and sizes are
		// only valid after the first layout pass.
		ViewPage = (ViewPage)this.findViewById(R.id.ViewPage);
		ViewPage.post(new Runnable(){
				@Override
				public void run() {
					ViewPage.SelectPagePosition(ViewPage.GetPageCount());
				}
			});

		MusicInfoListView = (ListView)this.findViewById(R.id.MusicInfoListView);
		// The info list is built by setInformation: header rows have negative Ids, the album row
		// has Id 0 and each artist row has Id 1 or more, and this handler uses those Ids to decide
		// what to open.
		MusicInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Nothing happens if the list is empty, for example after setInformation
					// cleared it because no music is loaded.
					if (parent.getAdapter() == null)
						return;

					ListContentAdapter Adapter = (ListContentAdapter)parent.getAdapter();
					if (Adapter == null)
						return;

					ListItemContent ListItemContent = Adapter.getListItemContent(position);

					// Id 0 is the album row; the album is found by matching the playing track's
					// AlbumId against the loaded albums.
					if (ListItemContent.Id == 0)
					{
						if (AudioPlayerUsers.AlbumList == null)
							return;
						// Albums are copied to an array so the loop below does not iterate the
						// shared map's live view.
						Collection<Album> values = AudioPlayerUsers.AlbumList.values();
						if (values == null)
							return;
						Album[] albums = values.toArray(new Album[values.size()]);
						if (albums != null && albums.length > 0)
						{
							Album RequestAlbum = null;

							Music music = AudioPlayerUsers.GetMusic();
							if (music == null)
								return;
							// If the row's title no longer matches the playing track's album, the
							// list is stale and the tap is ignored.
							if (music.Album != null && !music.Album.equals(ListItemContent.Title))
								return;

							//获得专辑实例
							for (Album album : albums)
							{
								// Albums are matched by numeric Id, not by name, so two albums
								// with the same title are not confused.
								if (music.AlbumId == album.Id)
								{
									RequestAlbum = album;
									break;
								}
							}

							//如果获取到了这个专辑
							if (RequestAlbum != null)
							{
								//启动专辑页
								if (!ActivityPageManager.IsTopStackActivityPage(AlbumPage.class))
								{
									// The album page is opened only when it is not already on top,
									// so repeated taps do not stack copies.
									Intent intent = new Intent(AlbumPage.class);
									intent.PutExtra("Album", RequestAlbum);
									ActivityPageManager.StartActivityPage(intent);

								}
							}
							//关闭抽屉
							BottomDrawerLayout.CloseDrawer();
						}
					}else if (ListItemContent.Id > 0)
					{
						// Positive Ids are artist rows; the artist is found by exact name match
						// against the loaded artist list.
						if (AudioPlayerUsers.ArtistList == null)
							return;
						Artist[] Artists = AudioPlayerUsers.ArtistList.toArray(new Artist[AudioPlayerUsers.ArtistList.size()]);
						if (Artists != null && Artists.length > 0)
						{
							Artist RequestArtist = null;
							String ArtistName = ListItemContent.Title;

							Music music = AudioPlayerUsers.GetMusic();
							if (music == null || ArtistName == null)
								return;
							// The playing track's artist string must contain the row title; if it
							// does not, the list is stale and the tap is ignored.
							if (music.Artist != null && !music.Artist.contains(ListItemContent.Title))
								return;

							//获得艺术家实例
							for (Artist child : Artists)
							{
								// The match is an exact string comparison with the artist's Name,
								// so a differently spelled split name finds no page.
								if (ArtistName.equals(child.Name))
								{
									RequestArtist = child;
									break;
								}
							}

							//如果获取到了这个艺术家
							if (RequestArtist != null)
							{
								//启动艺术家页
								if (!ActivityPageManager.IsTopStackActivityPage(ArtistPage.class))
								{
									Intent intent = new Intent(ArtistPage.class);
									intent.PutExtra("Artist", RequestArtist);
									ActivityPageManager.StartActivityPage(intent);

								}
							}
							//关闭抽屉
							BottomDrawerLayout.CloseDrawer();
						}
					}
				}
			});

		MusicPictureView = (MusicPictureView)this.findViewById(R.id.MusicPictureView);
		// The large cover is drawn at 75 percent of its view size.
		MusicPictureView.SetViewScale(0.75f);
		MusicPictureView.setOnClickListener(this);
		// The portrait lyrics view starts with the default text and empty lyrics until
		// setInformation supplies the track's lyrics.
		LyricsView = (LyricsView)this.findViewById(R.id.LyricsView);
		LyricsView.SetDefaultNoLyricsShowText(Application.string(R.string.please_enjoy));
		LyricsView.SetOnClickLyricsListener(this);
		LyricsView.SetLyrics("");

		// After a period without touches while playing, the player switches to full screen;
		// touching the lyrics switches back. setFullScreen only toggles in portrait.
		LyricsView.OnTimeoutListener onTimeoutListener = new LyricsView.OnTimeoutListener(){

			@Override
			public void onTimeout() {
				if (!IsFullScreen) {
					setFullScreen();
				}
			}

		};
		LyricsView.OnTouchViewListener onTouchViewListener = new LyricsView.OnTouchViewListener() {
			@Override
			public void onTouchView() {
				if (IsFullScreen) {
					setFullScreen();
				}
			}
		};
		//3秒无操作后切换全屏
		LyricsView.setOnTimeoutListener(onTimeoutListener, 3000L);
		// The timeout itself is started in setMusicControlState when playback begins and stopped
		// when it pauses.
		LyricsView.setOnTouchViewListener(onTouchViewListener);

		BottomLayout = (LinearLayout)this.findViewById(R.id.BottomLayout);
		ControlLayout = (LinearLayout)this.findViewById(R.id.ControlLayout);

		//正文容器
		Information = (TextView)this.findViewById(R.id.Information);
		Information.setOnClickListener(this);
		SeekBar = (SeekBar)this.findViewById(R.id.SeekBar);
		// A placeholder range of 100; SetAudioDuration replaces it with the track length in
		// seconds.
		SeekBar.setMax(100);
		SeekBar.setProgress(0);
		SeekBar.setOnSeekBarChangeListener(this);
		//控制组件
		PlaybackShowInfoLayout = (LinearLayout)this.findViewById(R.id.PlaybackShowInfoLayout);
		AudioPlaybackPresentationTimeUs = (TextView)this.findViewById(R.id.AudioPlaybackPresentationTimeUs);
		AudioPlaybackPresentationTimeUs.setOnClickListener(this);
		AudioDuration = (TextView)this.findViewById(R.id.AudioDuration);
		AudioDuration.setOnClickListener(this);

		timerTimeUs = (TextView)this.findViewById(R.id.TimerTimeUs);

		//控制组件
		PlaybackMusicControlLayout = (LinearLayout)this.findViewById(R.id.PlaybackMusicControlLayout);
		PreviousMusicButton = (PreviousMusicButton)this.findViewById(R.id.PreviousMusicButton);
		PreviousMusicButton.SetOnClickButtonListener(this);
		MusicPlayControlButton = (MusicPlayControlButton)this.findViewById(R.id.MusicPlayControlButton);
		MusicPlayControlButton.SetOnClickButtonListener(this);
		MusicPlayControlButton.SetShowState(0);
		NextMusicButton = (NextMusicButton)this.findViewById(R.id.NextMusicButton);
		NextMusicButton.SetOnClickButtonListener(this);

		//底部菜单容器
		BottomMenuLayout = (LinearLayout)this.findViewById(R.id.BottomMenuLayout);
		//菜单
		Menu = (AnimationButton)this.findViewById(R.id.BottomControlForMenu);
		Menu.setOnClickListener(this);
		Menu.SetOnDrawPath(AnimationButtonForMenu);
		//播放控制
		PlaybackModeControl = (AnimationButton)this.findViewById(R.id.BottomControlForPlaybackModeControl);
		PlaybackModeControl.setOnClickListener(this);

		//播放控制按钮
		int PlaybackMode = AudioPlayerSettings.INSTANCE.GetPlaybackMode(getApplicationContext());
		// The saved playback mode is pushed to the player before the mode button icon is chosen
		// from it.
		AudioPlayerUsers.SetPlaybackMode(PlaybackMode);
		setPlaybackModeControlParams();

		//横屏歌词组件
		if (DrawerRightBaseLayout != null) {
			// Only layouts that contain the right drawer pane have a landscape lyrics view; it
			// gets the same defaults as the portrait one.
			LyricsViewInLandscape = (LyricsView)this.findViewById(R.id.LyricsViewInLandscape);
			LyricsViewInLandscape.SetDefaultNoLyricsShowText(Application.string(R.string.please_enjoy));
			LyricsViewInLandscape.SetOnClickLyricsListener(this);
			LyricsViewInLandscape.SetLyrics("");
		}

		//基础菜单
		BasicMenuList = (ListView)this.findViewById(R.id.BasicMenuListView);
		// No dividers and a transparent background let the menu rows sit directly on the drawer's
		// background.
		BasicMenuList.setDividerHeight(0);
		BasicMenuList.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// Each row's Id must match a constant in Id, because onItemClick switches on it; the row
		// order here is the order shown.
		List<ListItemContent> list = new ArrayList<>();
		ListItemContent itemContent;
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM;
		itemContent.Title = Application.string(R.string.play_queue);
		// 0xffffffff is -1 as an int and so selects Id.Playqueue.
		itemContent.Id = 0xffffffff;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM;
		itemContent.Title = Application.string(R.string.song);
		itemContent.Id = 0;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.album);
		itemContent.Id = 1;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.artist);
		itemContent.Id = 2;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.folder);
		// Ids jump from 2 to 4 here; onItemClick maps 4 to the folder list.
		itemContent.Id = 4;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.hierarchical_folder);
		itemContent.Id = 5;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.playlist);
		itemContent.Id = 6;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.search);
		itemContent.Id = 7;
		list.add(itemContent);
		itemContent = new ListItemContent();
		itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
		itemContent.Title = Application.string(R.string.setting);
		itemContent.Id = 8;
		list.add(itemContent);

		// Kept in a field because onItemClick reads rows from it by position.
		listContentAdapter = new ListContentAdapter(Main.this, list);

		BasicMenuList.setOnItemClickListener(this);
		BasicMenuList.setAdapter(listContentAdapter);

		// Visibility, page background and drawer sizing are applied once here and again later when
		// settings messages or configuration changes arrive.
		setAudioPlayPageParams();
		setMainActivityParams();
		setScalePercentForDrawerLayout();

		//更新壁纸
		if (!isLandscape)
			startAsynchronousProcessing("LoadActivityPageWallPaper", "Vertical");
		else
			startAsynchronousProcessing("LoadActivityPageWallPaper", "Horizontal");
	}

	//在应用已经运行的情况下调用
	@Override 
	protected void onNewIntent(android.content.Intent intent) 
	{
		// When the activity is already running, the opened file is played right away instead of
		// being deferred.
		super.onNewIntent(intent);

		handleIntent(intent, false);
	}

	/**
	 * Path of a file opened while the app was starting; LoadMusicLibraryRunnable plays it after
	 * the library is loaded, then clears it.
	 */
	private String OnIntentToPlayback = null;
	/**
	 * Handles only ACTION_VIEW intents with a data URI; other intents are ignored.
	 */
	private void handleIntent(android.content.Intent intent, boolean init)
	{
		if (intent != null && android.content.Intent.ACTION_VIEW.equals(intent.getAction())) 
		{
			Uri uri = intent.getData();
			if (uri != null) {
				// Only the URI's path is used; the player is asked for the track whose ID is that
				// path's hashCode.
				String path = uri.getPath();

				if (path == null)
					return;

				// With init true the path is remembered for later; otherwise playback starts now.
				if (init)
					OnIntentToPlayback = path;
				else
					AudioPlayerUsers.PlayMusicFromID(path.hashCode());
			}
		}
	}

	/**
	 * 初始化本Activity
	 */
	private boolean initialized = false;
	/**
	 * Runs at most once, from a permission callback or from onActivityResult; it creates the
	 * message Handler, starts the player and service, and either loads the library or, on the
	 * first launch, suggests setting it up.
	 */
	private void init()
	{
		// Several permission callbacks can call init, so the flag makes later calls no-ops.
		if (initialized)
			return;

		initialized = true;

		// Must come before anything that posts messages, because the Send methods do nothing while
		// the Handler is null.
		InitAudioPlayActivityControl();

		DebugDialog.Show(this);

		SetFirstInitBegin();

		// On a later launch the stored library is loaded; on the first launch notification
		// defaults are saved and the user is offered the library settings page.
		isNoFristOpen = Settings.IsNoFirstOpen(getApplicationContext());
		if (isNoFristOpen)
		{
			//加载音乐库
			LoadMusicLibrary();
		}else {
			//设置媒体Style
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Android 7.0 and later get notification style 1 with the cover shown in the media
				// session; older versions get style 0.
				Settings.SetAudioPlayMediaNotificationStyle(getApplicationContext(), 1);
				Settings.SetEnableMediaSessionShowMusicPicture(getApplicationContext(), true);
			}else {
				Settings.SetAudioPlayMediaNotificationStyle(getApplicationContext(), 0);
			}

			//提醒用户音乐库还没有歌曲

			DialogInterface.OnClickListener PositiveListener = new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialogInterface, int Button) 
				{
					if (ActivityPageManager != null) {
						Intent intent = new Intent(MusicLibrarySettingsPage.class);
						ActivityPageManager.StartActivityPage(intent);
					}
				}
			};

			// The positive button opens MusicLibrarySettingsPage through the page manager;
			// cancelling leaves the empty library as it is.
			BlurDialog.Builder builder = new BlurDialog.Builder(this);
			builder.setMessage("音乐库还没有歌曲，是否现在去处理？");
			builder.setPositiveButton("现在处理", PositiveListener);
			builder.setCancelable(true);
			BlurDialog blurDialog = builder.create();
			blurDialog.show();
		}
	}

	/**
	 * Initialises the player manager, pauses both lyrics views, applies lyrics settings and starts
	 * the playback service, in that order, before any library loading.
	 */
	private void SetFirstInitBegin()
	{
		//初始化音频播放管理器
		AudioPlayerUsers.Init(getApplicationContext());

		//初始化状态，暂停歌词组件
		LyricsView.Pause();
		// Both views are paused here, including the hidden one; setMusicControlState starts only
		// the visible one when playback begins.
		LyricsViewInLandscape.Pause();

		//设置歌词显示组件：
		setLyricsViewParams();

		//开启音乐服务
		AudioPlayerService.Start(Application.context);
	}

	/**
	 * Runs on the main thread when the library load finishes: loads the custom font, reapplies
	 * lyrics settings so the font takes effect, optionally opens the drawer and checks for an app
	 * update.
	 */
	private void SetFirstInitEnd()
	{
		//初始化缓存
		createCache();
		// The font must be loaded before setLyricsViewParams so the cached typeface is passed to
		// the lyrics views.
		cache.loadCustomFont();
		//设置歌词显示组件：
		setLyricsViewParams();

		//自动打开抽屉
		if (initCount == 0 && BottomDrawerLayout != null && Settings.IsAutoOpenDrawer(getApplicationContext()))
			BottomDrawerLayout.post(new Runnable(){
				@Override
				public void run() {
					BottomDrawerLayout.OpenDrawer();
				}
			});

		// Incremented after the drawer check, so only the first completed load can auto-open the
		// drawer.
		initCount++;

		UpdateHelper.checkUpdate(false);
	}

	/**
	 * Display density read by InitDensity; with Scale it turns layout sizes from dp into pixels.
	 */
	private float Density = 1.0f;
	/**
	 * Extra factor applied to every size in landscape so the left pane scales to the height it
	 * has; it is 1 in portrait.
	 */
	private float Scale = 1.0f;

	/**
	 * Rounds to the nearest pixel: at density 2.75 and scale 1, 28 dp gives 28 × 2.75 + 0.5 =
	 * 77.5, cast to 77.
	 */
	private int DpToPx(float Dp)
	{
		return (int)(Dp * Density * Scale + 0.5f);
	}

	/**
	 * Same rounding as above but with a given density and no Scale factor.
	 */
	private int DpToPx(final float Density, float Dp)
	{
		return (int)(Dp * Density + 0.5f);
	}

	private void InitDensity()
	{
		Density = getResources().getDisplayMetrics().density;
	}

	/**
	 * Last window size used for layout; a call with the same size returns early.
	 */
	private int PreviousWidth = 0;
	private int PreviousHeight = 0;

	private int Orientation = 0;
	/**
	 * Set from the window's width and height in setScalePercentForDrawerLayout and from the
	 * configuration in onConfigurationChanged; it chooses which lyrics view and wallpaper are
	 * active.
	 */
	private boolean isLandscape = false;

	/**
	 * Recomputes pane widths, margins and control sizes from the current window size, then shows
	 * the right-pane lyrics in landscape or the left-pane lyrics in portrait; called on create, on
	 * focus change and on configuration change.
	 */
	private void setScalePercentForDrawerLayout()
	{
		try {
			// Density and Scale are reset on every call so landscape scaling from an earlier call
			// does not carry into portrait.
			InitDensity();

			Scale = 1.0f;

			int DisplayWidth;
			int DisplayHeight;

			// Android 11 and later read the current window bounds; older versions fall back to the
			// display metrics.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Rect rect = getWindowManager().getCurrentWindowMetrics().getBounds();
				DisplayWidth = rect.width();
				DisplayHeight = rect.height();
			}else {
				DisplayWidth = this.getResources().getDisplayMetrics().widthPixels;
				DisplayHeight = this.getResources().getDisplayMetrics().heightPixels;
			}

			// Skipping unchanged sizes keeps frequent focus changes from relaying out the whole
			// drawer.
			if (PreviousWidth == DisplayWidth && PreviousHeight == DisplayHeight)
				return;
			PreviousWidth = DisplayWidth;
			PreviousHeight = DisplayHeight;

			int DrawerLeftBaseLayoutMarginLeft = 0;
			int DrawerRightBaseLayoutMarginRight = 0;

			LinearLayout.LayoutParams DrawerLayoutParams;
			int DrawerLeftBaseLayoutWidth;
			int DrawerRightBaseLayoutWidth;

			// Landscape example on 2400 × 1080: half width 1200, left margin 240, left pane 960,
			// right margin 24, right pane 1176, and Scale = 960 / 1080 ≈ 0.889.
			if (DisplayWidth > DisplayHeight) {
				isLandscape = true;
				int HalfDisplayWidth = Math.round(DisplayWidth * 0.5f);
				DrawerLeftBaseLayoutMarginLeft = Math.round(HalfDisplayWidth * 0.2f);
				DrawerLeftBaseLayoutWidth = HalfDisplayWidth - DrawerLeftBaseLayoutMarginLeft;
				DrawerRightBaseLayoutMarginRight = Math.round(HalfDisplayWidth * 0.02f);
				// With Scale ≈ 0.889 and density 2.75, a 28 dp button becomes (int)(28 × 2.75 ×
				// 0.889 + 0.5) = 68 pixels instead of 77.
				DrawerRightBaseLayoutWidth = HalfDisplayWidth - DrawerRightBaseLayoutMarginRight;

				//缩放
				Scale = (float) DrawerLeftBaseLayoutWidth / DisplayHeight;
			}else 
			{
				// In portrait both panes take the full width; the right pane is hidden further
				// down.
				isLandscape = false;
				DrawerLeftBaseLayoutWidth = DisplayWidth;
				DrawerRightBaseLayoutWidth = DisplayWidth;
			}

			//设置左抽屉布局参数（横屏时按缩放计算）
			int TopLayoutHeight = DpToPx(78);
			// Every size below goes through DpToPx and so picks up the landscape Scale.
			int TopLayoutPaddingLeft = DpToPx(28);
			int TopLayoutPaddingTop = 0;
			int TopLayoutPaddingRight = DpToPx(12);
			int TopLayoutMarginTop = DpToPx(18);
			int TopLayoutMarginBottom = DpToPx(12);

			int ControlLayoutMarginBottom = DpToPx(18);
			int LyricsViewMargin = DpToPx(11);

			//按钮尺寸
			int AnimationButtonSize = DpToPx(28);
			int AnimationButtonSizeInBottom = DpToPx(28);

			int SeekBarHeight = DpToPx(8);
			int SeekbarMarginLeft = DpToPx(28);
			int SeekbarMarginRight = DpToPx(28);
			int SeekbarMarginTop = DpToPx(8);
			int SeekbarMarginBottom = DpToPx(8);

			int PlaybackShowInfoLayoutMarginLeft = DpToPx(28);
			int PlaybackShowInfoLayoutMarginRight = DpToPx(28);
			int PlaybackShowInfoLayoutMarginTop = 0;
			int PlaybackShowInfoLayoutMarginBottom = DpToPx(8);

			int PlaybackMusicControlLayoutMarginLeft = DpToPx(28);
			int PlaybackMusIcControlLayoutMarginRight = DpToPx(28);
			int PlaybackMusicControlLayoutMarginBottom = DpToPx(8);

			int BottomMenuLayoutHeight = DpToPx(42);
			int MenuSize = DpToPx(20);
			int BottomMenuLayoutPaddingTop = 0;
			int BottomMenuLayoutPaddingBottom = DpToPx(0);
			int BottomMenuLayoutPaddingLeft = DpToPx(28);
			int BottomMenuLayoutPaddingRight = DpToPx(28);

			int MenuAnimationButtonSize = DpToPx(30);

			int MenuAnimationButtonMargin = DpToPx(16);

			//最重要的参数
			DrawerLayoutParams = new LinearLayout.LayoutParams(DrawerLeftBaseLayoutWidth, -1);
			// The left pane gets the computed width, full height (-1 is MATCH_PARENT) and its left
			// margin.
			if (DrawerLeftBaseLayout != null) {
				DrawerLayoutParams.setMargins(DrawerLeftBaseLayoutMarginLeft, 0, 0, 0);
				DrawerLeftBaseLayout.setLayoutParams(DrawerLayoutParams);
			}
			if (DrawerRightBaseLayout != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(DrawerRightBaseLayoutWidth, -1);
				DrawerLayoutParams.setMargins(0, 0, DrawerRightBaseLayoutMarginRight, 0);
				DrawerRightBaseLayout.setLayoutParams(DrawerLayoutParams);

				// The right pane exists in layout only as a holder for the landscape lyrics, so it
				// is visible only in landscape.
				if (isLandscape) {
					DrawerRightBaseLayout.setVisibility(View.VISIBLE);
				}else 
				{
					DrawerRightBaseLayout.setVisibility(View.GONE);
				}
			}

			//顶部组件
			RelativeLayout.LayoutParams TopLayoutParams = new RelativeLayout.LayoutParams(-1, TopLayoutHeight);
			if (TopLayout != null) {
				TopLayout.setLayoutParams(TopLayoutParams);

				TopLayout.setPadding(TopLayoutPaddingLeft, TopLayoutPaddingTop, TopLayoutPaddingRight, 0);
			}

			if (ControlLayout != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				DrawerLayoutParams.setMargins(0, 0, 0, ControlLayoutMarginBottom);
				ControlLayout.setLayoutParams(DrawerLayoutParams);
			}

			if (SeekBar != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(-1, SeekBarHeight);
				DrawerLayoutParams.setMargins(SeekbarMarginLeft, SeekbarMarginTop, SeekbarMarginRight, SeekbarMarginBottom);
				SeekBar.setLayoutParams(DrawerLayoutParams);
			}
			if (PlaybackShowInfoLayout != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				DrawerLayoutParams.setMargins(PlaybackShowInfoLayoutMarginLeft, PlaybackShowInfoLayoutMarginTop, PlaybackShowInfoLayoutMarginRight, PlaybackShowInfoLayoutMarginBottom);
				PlaybackShowInfoLayout.setLayoutParams(DrawerLayoutParams);
			}

			if (PlaybackMusicControlLayout != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				DrawerLayoutParams.setMargins(PlaybackMusicControlLayoutMarginLeft, 0, PlaybackMusIcControlLayoutMarginRight, PlaybackMusicControlLayoutMarginBottom);
				PlaybackMusicControlLayout.setLayoutParams(DrawerLayoutParams);
			}
			if (BottomMenuLayout != null) {
				BottomMenuLayout.setPadding(BottomMenuLayoutPaddingLeft, BottomMenuLayoutPaddingTop, BottomMenuLayoutPaddingRight, BottomMenuLayoutPaddingBottom);
			}
			if (PlaybackModeControl != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(MenuAnimationButtonSize, MenuAnimationButtonSize);
				DrawerLayoutParams.setMargins(0, 0, MenuAnimationButtonMargin, 0);
				PlaybackModeControl.setLayoutParams(DrawerLayoutParams);
			}
			if (Menu != null) {
				DrawerLayoutParams = new LinearLayout.LayoutParams(MenuAnimationButtonSize, MenuAnimationButtonSize);
				DrawerLayoutParams.setMargins(MenuAnimationButtonMargin, 0, 0, 0);
				Menu.setLayoutParams(DrawerLayoutParams);
			}

			//显示右抽屉
			if (isLandscape) {
				// In landscape the portrait lyrics view is paused and hidden and the right-pane
				// view takes over, starting only if music is playing.
				if (LyricsView != null) {
					LyricsView.Pause();
					LyricsView.setVisibility(View.GONE);
				}
				if (LyricsViewInLandscape != null) { 
					LyricsViewInLandscape.setVisibility(View.VISIBLE);
					if (AudioPlayerUsers.IsPlaying())
						LyricsViewInLandscape.Start();
				}

				//显示左栏表
				if (ViewPage != null) {
					// Posted so the page is chosen after the new layout; landscape shows the
					// pager's page at position 1 in the left pane.
					ViewPage.post(new Runnable(){
							@Override
							public void run() {
								ViewPage.SelectPagePosition(1);
							}
						});
				}
			}else {
				//显示左抽屉
				if (LyricsViewInLandscape != null) {
					// Back in portrait the landscape view is paused and hidden, and the pager
					// reselects its current page after layout.
					LyricsViewInLandscape.Pause();
					LyricsViewInLandscape.setVisibility(View.GONE);
				}
				if (LyricsView != null) {
					LyricsView.setVisibility(View.VISIBLE);
					if (AudioPlayerUsers.IsPlaying())
						LyricsView.Start();
				}
				if (ViewPage != null) {
					ViewPage.post(new Runnable(){
							@Override
							public void run() {
								ViewPage.SelectPagePosition(ViewPage.GetCurrentItem());
							}
						});
				}
			}
		}catch (Exception e) {
			// Layout errors are shown to the user instead of propagating out of lifecycle
			// callbacks.
			Alert.showAlertMessage(e);
		}
	}

	/**
	 * Sets isLandscape from the new orientation before recomputing the layout, then reloads the
	 * wallpaper that matches the orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration Config) {
		switch (Config.orientation)  
		{  
			case Configuration.ORIENTATION_LANDSCAPE:  
				//横屏  
				isLandscape = true;
				setScalePercentForDrawerLayout();

				break;

			case Configuration.ORIENTATION_PORTRAIT: 
				//竖屏 
				isLandscape = false;
				setScalePercentForDrawerLayout();
				break;

			default:
				break;
		}
		//更新壁纸
		if (!isLandscape)
			startAsynchronousProcessing("LoadActivityPageWallPaper", "Vertical");
		else
			startAsynchronousProcessing("LoadActivityPageWallPaper", "Horizontal");

		// The superclass is called last, after this activity has already adjusted its own layout.
		super.onConfigurationChanged(Config);  
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);

		try {
			// Window metrics can change with focus changes such as multi-window, so sizes are
			// rechecked here; unchanged sizes return early.
			setScalePercentForDrawerLayout();
		}catch (Exception e) {
			Alert.showAlertMessage(e.toString());
		}
	}

	/**
	 * True while the portrait player hides its bottom controls; setFullScreen flips it.
	 */
	private boolean IsFullScreen = false;

	/**
	 * 用于处理全屏
	 */
	private void setFullScreen()
	{
		// In landscape the call always leaves full screen and shows the controls; only portrait
		// toggles.
		if (BottomLayout != null) {
			if (isLandscape)
			{
				IsFullScreen = false;
				BottomLayout.setVisibility(View.VISIBLE);

				WindowHelper.setStatusBarHide(getWindow(), false);
				getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else {
				// Toggles, so the lyrics timeout enters full screen and a touch on the lyrics, a
				// tap on the title or a pause calls the same method to leave it.
				IsFullScreen = !IsFullScreen;
				BottomLayout.setVisibility(IsFullScreen ? View.GONE : View.VISIBLE); 
				if (IsFullScreen) {
					// Two separate settings decide whether the status bar is hidden through
					// WindowHelper and whether FLAG_FULLSCREEN is added.
					if (Settings.ApplicationSettings_GetEnableStatusBarHide2(Application.context))
						WindowHelper.setStatusBarHide(getWindow(), true);
					if (Settings.ApplicationSettings_GetEnableStatusBarHide(Application.context))
						getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}else 
				{	WindowHelper.setStatusBarHide(getWindow(), false);
					getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		}
	}

	/**
	 * 弹出菜单Dialog
	 */
	private void showMenuDialog()
	{
		try {
			List<ListItemContent> Array = new ArrayList<>();
			ListItemContent ListItemContent;

			ListItemContent = new ListItemContent();
			ListItemContent.ViewHolderClass = ViewItem.class;
			ListItemContent.Title = Application.string(R.string.add_to_playlist);
			// Id 0 adds the playing track to a collection and Id -1 opens the timer dialog; the
			// click handler switches on these values.
			ListItemContent.Id = 0;
			Array.add(ListItemContent);

			ListItemContent = new ListItemContent();
			ListItemContent.ViewHolderClass = ViewItem.class;
			ListItemContent.Title = Application.string(R.string.timer);
			ListItemContent.Id = -1;
			Array.add(ListItemContent);

			ListContentAdapter ListContentAdapter = new ListContentAdapter(getApplicationContext(), Array);
			ListContentAdapter.notifyDataSetChanged();

			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogInterface, int Count)
				{
					// The dialog reports only the clicked position, so the row, and from it the
					// action, is read back from the adapter.
					if (ListContentAdapter == null)
						return;

					ListItemContent item = ListContentAdapter.getListItemContent(Count);
					switch (item.Id) {
						//定时器
						case -1:
							showTimerDialog();
							break;
						case 0:
							Music music = AudioPlayerUsers.GetMusic();
							// Nothing is added when no track is loaded.
							if (music == null)
								return;

							//添加到播放列表
							MusicCollectionManager.INSTANCE.AddMusicToMusicCollection(Main.this, music);
							break;
					}
				}
			};

			BlurDialog.Builder builder = new BlurDialog.Builder(this);
			builder.setAdapter(ListContentAdapter, onClickListener);
			builder.setCancelable(true);
			BlurDialog blurDialog = builder.create();
			blurDialog.show();
		}catch (Exception e) {
			Alert.showAlertMessage(e.toString());
		}
	}

	/**
	 * 时间设置
	 */
	private void showTimerDialog()
	{
		// Shows a minute slider and a checkbox; on confirm the chosen minutes start the player's
		// timer, while 0 minutes turns the timer off and hides its label.
		try {
			//导入布局：
			LayoutInflater Inflater = (LayoutInflater)Application.context.getSystemService(LAYOUT_INFLATER_SERVICE);
			// The dialog layout is inflated without a parent, so BlurDialog.setView supplies its
			// container and the 24-pixel side padding.
			ViewGroup vg = (ViewGroup)Inflater.inflate(R.layout.alertdialog_layout_timer, null);
			final TextView textView = (TextView)vg.findViewById(R.id.TextView);
			final SeekBar seekBar = (SeekBar)vg.findViewById(R.id.SeekBar);

			SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onStopTrackingTouch(SeekBar seekBar2)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar2)
				{
				}

				@Override
				public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser)
				{
					//设置文字跟随：
					if (textView != null) {
						// The label and its accessibility description follow the slider, for
						// example "15 " plus the minute string.
						String Value = progress + " " + Application.string(R.string.minute);
						textView.setText(Value);
						textView.setContentDescription(Value);
					}
				}
			};
			seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

			// Values are read back from the dialog's own views when the positive button is
			// pressed, so defaults of 15 minutes and true apply if those views are not found.
			DialogInterface.OnClickListener PositiveListener = new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialogInterface, int Button) 
				{
					Dialog dialog = (Dialog)dialogInterface;
					SeekBar dialogSeekBar = (SeekBar)dialog.findViewById(R.id.SeekBar);
					CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.CheckBox);
					int TimerTime = 15;
					boolean noWhenCompletePlayback = true;
					if (dialogSeekBar != null) 
						TimerTime = dialogSeekBar.getProgress();

					if (checkBox != null)
						noWhenCompletePlayback = checkBox.isChecked();

					// Any positive minute count starts the timer with the checkbox state; progress
					// 0 disables it instead.
					if (TimerTime > 0)
						AudioPlayerUsers.EnableTimer(TimerTime, noWhenCompletePlayback);
					else {
						AudioPlayerUsers.DisableTimer();

						if (timerTimeUs != null)
						{
							timerTimeUs.setVisibility(View.GONE);
							timerTimeUs.setText("00 : 00");
						}
					}
				}
			};

			BlurDialog.Builder builder = new BlurDialog.Builder(this);
			builder.setTitle(Application.string(R.string.timer));
			builder.setView(vg, 24, 0, 24, 0);
			builder.setPositiveButton(Application.string(R.string.start), PositiveListener);
			builder.setNegativeButton(Application.string(R.string.cancel), null);
			builder.setCancelable(true);
			BlurDialog blurDialog = builder.create();
			blurDialog.show();

			// Set after show so the listener fills the label with the 15-minute default.
			seekBar.setProgress(15);
		}catch (Exception e) {
			Alert.showAlertMessage(e.toString());
		}
	}

	//设置播放页面的参数
	private void setAudioPlayPageParams()
	{
		// Hides the sample rate and bit depth line when the setting is on.
		boolean HideAudioInfo = Settings.PlayViewSettings_GetEnableHideAudioInfo(Application.context);

		Information.setVisibility(HideAudioInfo ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置Activity参数
	 */
	private void setMainActivityParams()
	{
		//设置背景
		if (DrawActivityPageBackground != null) {
			// Mode 1 draws the custom page wallpaper and mode 0 does not; negative saved positions
			// are clamped to 0 below.
			boolean Enable = Settings.GetActivityPageBackgroundEnable(getApplicationContext()); 
			if (Enable)
				DrawActivityPageBackground.SetMode(1);
			else 
				DrawActivityPageBackground.SetMode(0);


			int VerticalPosition = Settings.GetActivityPageBackgroundVerticalPosition(getApplicationContext());
			if (VerticalPosition < 0)
				VerticalPosition = 0;
			int HorizontalPosition = Settings.GetActivityPageBackgroundHorizontalPosition(getApplicationContext());
			if (HorizontalPosition < 0)
				HorizontalPosition = 0;
			DrawActivityPageBackground.SetVerticalPosition(VerticalPosition);
			DrawActivityPageBackground.SetHorizontalPosition(HorizontalPosition);
		}
	}

	/**
	 * 设置歌词显示组件的参数
	 */
	private void setLyricsViewParams()
	{
		// Reads every lyrics setting, replaces negative sizes or positions with defaults, and
		// applies the same values to both lyrics views.
		boolean Debug = Settings.IsEnableDebugForLyrics(Application.context);
		boolean EnableCustomFont = Settings.IsEnableCustomFontForLyrics(Application.context);
		boolean BoldText = Settings.GetEnableBoldTextForLyrics(Application.context);
		boolean EnableBlur = Settings.GetEnableBlurForLyrics(Application.context);
		//行尺寸
		float TextSize = Settings.GetLyricsTextSizeForLyrics(Application.context);
		// A negative size means no saved value; 26 is used then.
		if (TextSize < 0)
			TextSize = 26f;
		//缩放大小
		float Scale = Settings.GetLyricsScaleSizeForLyrics(Application.context);
		// Saved scale defaults to 0.75; it is later mapped to Scale × 0.5 + 0.5, so 0.75 becomes
		// 0.875 and 0 becomes 0.5.
		if (Scale < 0)
			Scale = 0.75f;
		//主行位置，百分比
		float Position = Settings.GetLyricsMainRowPositionForLyrics(Application.context);
		// Main row position is a fraction of the view height, defaulting to 0.1.
		if (Position < 0)
			Position = 0.1f; 
		//行间距
		int RowsMargins = Settings.GetLyricsRowsMarginsForLyrics(Application.context);
		float OtherLyricsTextSizePercent = Settings.GetOtherLyricsTextSizePercentForLyrics(Application.context);

		// Created here because this method also runs from init, before SetFirstInitEnd has loaded
		// a font.
		createCache();
		//设置歌词显示组件：
		if (LyricsView != null) {
			LyricsView.Debug = Debug;
			// A null typeface leaves the view's current font; SetEnableCustomFont below still
			// decides whether the custom font is used.
			if (cache.typeface!=null) {
				LyricsView.SetCustomFont(cache.typeface);
			}

			LyricsView.SetEnableCustomFont(EnableCustomFont);
			LyricsView.SetBoldText(BoldText);
			LyricsView.SetEnableBlur(EnableBlur);
			LyricsView.SetTextSize(TextSize);
			LyricsView.SetRowsScaleSize(Scale * 0.5f + 0.5f);
			LyricsView.SetMainRowPosition(Position);
			LyricsView.SetRowsMargins(RowsMargins);
			LyricsView.SetOtherLyricsTextSizePercent(OtherLyricsTextSizePercent);
		}
		if (LyricsViewInLandscape != null) {
			LyricsViewInLandscape.Debug = Debug;
			if (cache.typeface!=null) {
				LyricsViewInLandscape.SetCustomFont(cache.typeface);
			}

			LyricsViewInLandscape.SetEnableCustomFont(EnableCustomFont);
			LyricsViewInLandscape.SetBoldText(BoldText);
			LyricsViewInLandscape.SetEnableBlur(EnableBlur);
			LyricsViewInLandscape.SetTextSize(TextSize);
			LyricsViewInLandscape.SetRowsScaleSize(Scale * 0.5f + 0.5f);
			LyricsViewInLandscape.SetMainRowPosition(Position);
			LyricsViewInLandscape.SetRowsMargins(RowsMargins);
			LyricsViewInLandscape.SetOtherLyricsTextSizePercent(OtherLyricsTextSizePercent);
		}
	}

	/**
	 * 设置播放模式控制按钮的图标
	 */
	private void setPlaybackModeControlParams()
	{
		// Modes 0 to 3 map to list loop, in order, single track loop and shuffle; any other value
		// keeps the list loop icon.
		AnimationButton.OnDrawPath onDrawPath = AnimationButtonForPlaybackModeInListLoop;

		if (PlaybackModeControl != null)
		{
			switch (AudioPlayerUsers.PlaybackMode)
			{
				//列表循环
				case 0:
					onDrawPath = AnimationButtonForPlaybackModeInListLoop;
					break;
				//顺序播放
				case 1:
					onDrawPath = AnimationButtonForPlaybackModeInList;
					break;
				//单曲循环
				case 2:
					onDrawPath = AnimationButtonForPlaybackModeInSingleTrackLoop;
					break;
				//随机播放
				case 3:
					onDrawPath = AnimationButtonForPlaybackModeInShuffle;
					break;
				default:
					break;
			}

			//设置
			PlaybackModeControl.SetOnDrawPath(onDrawPath);
		}
	}

	/**
	 * Tints both the thumb and the progress track with the same colour.
	 */
	private void setSeekBarColor(final int color)
	{
		if (SeekBar != null) {
			SeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			SeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	//更新专辑图片和背景，用于更新Bitmap
	private void updateMusicPicture()
	{
		// With album art, the text, icons, seek bar, floating lyrics and mini controller take a
		// fixed light foreground and the background colour from Color; without art, a fixed set of
		// colours on black is restored.
		if (AudioPlayerUsers.AlbumBitmap != null)
		{
			//更改各种文字的颜色，更改背景
			int TitleTextColor = Color.TitleTextColor;
			int BodyTextColor = Color.BodyTextColor;
			int BackgroundColor = Color.BackgroundColor;

			// The lyrics views get the background colour as their secondary colour.
			LyricsView.SetOtherColor(BackgroundColor);
			LyricsViewInLandscape.SetOtherColor(BackgroundColor);

			// The large player title uses a fixed opaque colour while the mini controller uses the
			// colours from Color.
			MusicTitleTextView.setTextColor(0xffdddddd);
			MusicSubTitleTextView.setTextColor(0xffdddddd);

			MusicTitleTextViewInBottomControlLayout.setTextColor(TitleTextColor);
			MusicSubTitleTextViewInBottomControlLayout.setTextColor(BodyTextColor);

			AudioPlaybackPresentationTimeUs.setTextColor(0xffdddddd);
			AudioDuration.setTextColor(0xffdddddd);

			timerTimeUs.setTextColor(0xffdddddd);

			Information.setTextColor(0xffdddddd);

			setSeekBarColor(0xffdddddd);

			FloatingLyrics.SetTextColor(0xffdddddd);
			FloatingLyrics.SetStrokeColor(BackgroundColor);

			//更改按钮颜色
			changeIconColor(0xffdddddd);

			//更新状态栏颜色
			if (BottomDrawerLayout != null && BottomDrawerLayout.IsDrawerVisible())
				setDarkStatusBar(true);

			//底部控制器容器
			if (BottomMusicControlLayout != null)
				BottomMusicControlLayout.setBackgroundColor(BackgroundColor);

			// A recycled bitmap cannot be drawn, so the cover views are cleared in that case and
			// only the background still receives the bitmap field.
			if (AudioPlayerUsers.AlbumBitmap != null && !AudioPlayerUsers.AlbumBitmap.isRecycled()) {
				MusicPictureView.SetImageBitmap(AudioPlayerUsers.AlbumBitmap);
				MusicPictureViewInBottomControlLayout.SetImageBitmap(AudioPlayerUsers.AlbumBitmap);

				background.setImage(AudioPlayerUsers.AlbumBitmap);
			}else {
				MusicPictureView.SetImageBitmap(null);
				MusicPictureViewInBottomControlLayout.SetImageBitmap(null);
				background.setImage(AudioPlayerUsers.AlbumBitmap);
			}
		} else 
		{
			//底部控制器容器
			if (BottomMusicControlLayout != null)
				BottomMusicControlLayout.setBackgroundColor(0x00000000);

			// With no art every picture view and the background are cleared.
			MusicPictureView.SetImageBitmap(null);
			MusicPictureViewInBottomControlLayout.SetImageBitmap(null);
			background.setImage(null);

			LyricsView.SetOtherColor(0xff000000);
			LyricsViewInLandscape.SetOtherColor(0xff000000);

			// -1 as an ARGB int is opaque white.
			MusicTitleTextView.setTextColor(-1);
			MusicSubTitleTextView.setTextColor(0xff5d5d5d);

			MusicTitleTextViewInBottomControlLayout.setTextColor(-1);
			MusicSubTitleTextViewInBottomControlLayout.setTextColor(0xff5d5d5d);

			AudioPlaybackPresentationTimeUs.setTextColor(-1);
			AudioDuration.setTextColor(-1);

			timerTimeUs.setTextColor(-1);

			Information.setTextColor(-1);

			setSeekBarColor(-1);

			FloatingLyrics.SetTextColor(-1);
			FloatingLyrics.SetStrokeColor(0xff000000);

			//更改按钮颜色
			changeIconColor(-1);

			//更新状态栏颜色
			if (BottomDrawerLayout != null && BottomDrawerLayout.IsDrawerVisible())
				setDarkStatusBar(false);
		}
	}

	/**
	 * Applies one colour to all six playback buttons (drawer and mini controller) and to the menu
	 * and mode buttons.
	 */
	private void changeIconColor(final int color)
	{
		//播放控制按钮
		if (PreviousMusicButton != null)
			PreviousMusicButton.SetColor(color);
		if (NextMusicButton != null)
			NextMusicButton.SetColor(color);
		if (MusicPlayControlButton != null)
			MusicPlayControlButton.SetColor(color);
		
		//底部控制器按钮
		if (PreviousMusicButtonInBottomControlLayout != null)
			PreviousMusicButtonInBottomControlLayout.SetColor(color);
		if (NextMusicButtonInBottomControlLayout != null)
			NextMusicButtonInBottomControlLayout.SetColor(color);
		if (MusicPlayControlButtonInBottomControlLayout != null)
			MusicPlayControlButtonInBottomControlLayout.SetColor(color);
		
		if (Menu != null)
			Menu.SetColor(color);
		if (PlaybackModeControl != null)
			PlaybackModeControl.SetColor(color);
	}

	/**
	 * 设置音频播放是否在播放
	 */
	private void setMusicControlState()
	{
		// Reflects the player's playing state in the lyrics animation, background animation,
		// button icons and cover state.
		boolean IsPlaying = AudioPlayerUsers.IsPlaying();

		//更新歌词显示：
		if (IsPlaying)
		{
			//歌词组件切换到播放
			if (!isLandscape)
			{
				// Only the view for the current orientation starts; the full-screen timeout starts
				// only while not already in full screen.
				if (LyricsView != null) {
					LyricsView.Start();
					if (!IsFullScreen)
						LyricsView.startTimeoutListener();
				}
			}else
			{
				if (LyricsViewInLandscape != null)
					LyricsViewInLandscape.Start();
			}

			//恢复
			background.resume();
		}else {
			//歌词组件切换到暂停
			if (LyricsView != null) {
				// Pausing also stops the timeout and leaves full screen, so the controls come back
				// whenever playback stops.
				LyricsView.Pause();
				LyricsView.stopTimeoutListener();

				//退出全屏
				if (IsFullScreen)
					setFullScreen();
			}
			if (LyricsViewInLandscape != null)
				LyricsViewInLandscape.Pause();

			//暂停
			background.pause();
		}

		//播放控制按钮
		if (MusicPlayControlButton != null)
			MusicPlayControlButton.SetShowState(IsPlaying ? 1 : 0);
		//底部控制器播放按钮
		if (MusicPlayControlButtonInBottomControlLayout != null)
			MusicPlayControlButtonInBottomControlLayout.SetShowState(IsPlaying ? 1 : 0);

		//专辑图片状态
		if (MusicPictureView != null)
			MusicPictureView.SetShowState(!IsPlaying ? 1 : 0);
		//底部控制器专辑图片状态
		if (MusicPictureViewInBottomControlLayout != null)
			MusicPictureViewInBottomControlLayout.SetShowState(!IsPlaying ? 1 : 0);
	}

	/**
	 * Writes the playing track's title and artist into both title areas, builds the audio format
	 * line, loads the track's lyrics into both views and rebuilds the album and artist list.
	 */
	private void setInformation()
	{
		// Returns before touching any view when no player exists yet.
		if (AudioPlayerUsers._AudioPlayer == null)
			return;
		AudioOutputInformation audioTrackInformation = AudioPlayerUsers._AudioPlayer.AudioOutputInformation;
		String Title = null;
		String Artist = null;
		String AudioInfo = null;

		//标题赋值
		if (AudioPlayerUsers.IsCanPlayMusic()) {
			Title = AudioPlayerUsers.GetTitleName();
			Artist = AudioPlayerUsers.GetArtistName();
		}

		// Missing title or artist falls back to the generic "title" and "artist" strings.
		if (Title == null)
			Title = Application.string(R.string.title);
		if (Artist == null)
			Artist = Application.string(R.string.artist);

		MusicTitleTextView.setText(Title);
		MusicSubTitleTextView.setText(Artist);

		MusicTitleTextViewInBottomControlLayout.setText(Title);
		MusicSubTitleTextViewInBottomControlLayout.setText(Artist);

		MusicTitleTextView.setContentDescription(Title);
		MusicSubTitleTextView.setContentDescription(Artist);

		MusicTitleTextViewInBottomControlLayout.setContentDescription(Title);
		MusicSubTitleTextViewInBottomControlLayout.setContentDescription(Artist);

		//信息显示：
		if (Information != null) {
			// Example: with a sample rate of 44100 and a bit width of 24, the text is the
			// AudioPlay value followed by "   44100 Hz   24 Bit"; a zero or negative part is left
			// out.
			StringBuilder StringBuilder = new StringBuilder();
			StringBuilder.append(AudioPlayerUsers._AudioPlayer.AudioPlay);
			if (AudioPlayerUsers._AudioPlayer.AudioOutputInformation.PlaybackSampleRate > 0)
				StringBuilder.append("   ").append(audioTrackInformation.PlaybackSampleRate).append(" Hz");
			if (AudioPlayerUsers._AudioPlayer.AudioOutputInformation.BitWidth > 0)
				StringBuilder.append("   ").append(audioTrackInformation.BitWidth).append(" Bit");
			AudioInfo = StringBuilder.toString();

			Information.setText(AudioInfo);
		}

		//刷新歌词：
		Object Lyrics = AudioPlayerUsers.GetLyricsText();

		if (LyricsView != null) {
			// Tracks with a title show that title above the default text when they have no lyrics.
			if (Title != null && Title.length() > 0 && Title.length() > 0)
				LyricsView.SetDefaultNoLyricsShowText(Title + "，\n" + Application.string(R.string.please_enjoy));
			else 
				LyricsView.SetDefaultNoLyricsShowText(Application.string(R.string.please_enjoy));
			LyricsView.SetLyrics(Lyrics);
			LyricsView.postInvalidate();
		}

		if (LyricsViewInLandscape != null)
		{
			if (Title != null && Title.length() > 0 && Title.length() > 0)
				LyricsViewInLandscape.SetDefaultNoLyricsShowText(Title + "，\n" + Application.string(R.string.please_enjoy));
			else 
				LyricsViewInLandscape.SetDefaultNoLyricsShowText(Application.string(R.string.please_enjoy));
			LyricsViewInLandscape.SetLyrics(Lyrics);
			LyricsViewInLandscape.postInvalidate();
		}

		//歌词
		if (Lyrics == null || Lyrics instanceof java.lang.String && ((String)Lyrics).isEmpty()) {
			// Empty or missing lyrics also clear the ticker lyrics and the floating lyrics, which
			// ShowLyrics would otherwise leave showing the previous track.
			TickerLyrics.ClearCurrentLyrics();
			FloatingLyrics.SetLyrics(null);
		}

		//音乐信息
		Music music = AudioPlayerUsers.GetMusic();

		// The old adapter is cleared first; with no track the list is left without an adapter and
		// the method ends here.
		if (MusicInfoListView != null)
		{
			if (MusicInfoListView.getAdapter() != null)
			{
				ListContentAdapter ListContentAdapter = (ListContentAdapter)MusicInfoListView.getAdapter();
				ListContentAdapter.Clear();
			}

			if (music == null)
			{
				MusicInfoListView.setAdapter(null);
				return;
			}

			//设置信息
			List<ListItemContent> Array = new ArrayList<>();
			ListItemContent ListItemContent;
			ListItemContent = new ListItemContent();
			ListItemContent.ViewHolderClass = ViewItem.class;
			ListItemContent.Description = Application.string(R.string.album);
			// Negative Ids mark the album and artist headers, which the item click handler
			// ignores.
			ListItemContent.Id = -1;
			Array.add(ListItemContent);
			ListItemContent = new ListItemContent();
			ListItemContent.ViewHolderClass = ViewItem.class;
			ListItemContent.Title = music.Album;
			if (music.Date > 0)
				ListItemContent.Description = String.valueOf(music.Date);
			// Id 0 marks the album row; its description shows the year when Date is positive.
			ListItemContent.Id = 0;
			Array.add(ListItemContent);
			ListItemContent = new ListItemContent();
			ListItemContent.ViewHolderClass = ViewItem.class;
			ListItemContent.Description = Application.string(R.string.artist);
			ListItemContent.Id = -2;
			Array.add(ListItemContent);
			// When the artist string can be split, each name gets its own row with Ids 1, 2, 3 and
			// so on; otherwise the whole string is one row with Id 1.
			String[] MusicArtists = ArtistSeparatorDatabase.GetArtists(music.Artist);
			if (MusicArtists != null) {
				int Id = 1;
				for (String Artist2 : MusicArtists)
				{
					ListItemContent = new ListItemContent();
					ListItemContent.ViewHolderClass = ViewItem.class;
					ListItemContent.Title = Artist2;
					ListItemContent.Id = Id++;
					Array.add(ListItemContent);
				}
			}else {
				ListItemContent = new ListItemContent();
				ListItemContent.ViewHolderClass = ViewItem.class;
				ListItemContent.Title = music.Artist;
				ListItemContent.Id = 1;
				Array.add(ListItemContent);
			}

			ListContentAdapter ListContentAdapter = new ListContentAdapter(getApplicationContext(), Array);
			ListContentAdapter.notifyDataSetChanged();

			MusicInfoListView.setAdapter(ListContentAdapter);
			// Focus is requested so the rebuilt list can be scrolled with keys right away.
			MusicInfoListView.setFocusable(true);
			MusicInfoListView.setFocusableInTouchMode(true);
			MusicInfoListView.requestFocus();
		}
	}

	/**
	 * Called for every progress message; it updates the lyrics when the millisecond changes, and
	 * the seek bar, time labels and sleep timer only when the whole second changes and the drawer
	 * is visible.
	 */
	private void SetAudioPlaybackPresentationTimeUs()
	{
		//进度条开始改动之后不更新
		if (startTrackingTouch)
			return;

		//更新进度条
		long PlayingMusicPresentationTimeUs0 = AudioPlayerUsers.PlayingMusicPresentationTimeUs;
		//先检测毫秒
		long MilliSecond = PlayingMusicPresentationTimeUs0 / 1000;
		// Example: 12,345,678 µs is 12345 ms and 12 s; a later 12,345,900 µs has the same
		// millisecond and is dropped entirely.
		if (MilliSecond == PlayingMusicPresentationTimeUsToMillisecond)
			return;
		//最后赋值
		PlayingMusicPresentationTimeUs = PlayingMusicPresentationTimeUs0;
		PlayingMusicPresentationTimeUsToMillisecond = MilliSecond;


		// The lyrics time is computed from the newly stored position in milliseconds.
		int LyricsPlayingTime = (int)(PlayingMusicPresentationTimeUs / 1000);

		//设置歌词进度：
		if (!isLandscape)
			LyricsView.SetCurrentPlayTimeMilliSecond(LyricsPlayingTime);
		else
			LyricsViewInLandscape.SetCurrentPlayTimeMilliSecond(LyricsPlayingTime);

		//秒数没有变化则不更新
		long nowSecond = PlayingMusicPresentationTimeUs0 / 1000000;
		// Below this point the work is per second, which keeps the seek bar and text from
		// redrawing on every millisecond.
		if (nowSecond == PlayingMusicPresentationTimeUsToSecond)
			return;
		//进行赋值
		PlayingMusicPresentationTimeUsToSecond = nowSecond;

		// Skipped when the activity is stopped or the drawer is closed, since these widgets cannot
		// be seen then.
		if (AudioPlayerUsers.IsInActivity && BottomDrawerLayout != null && BottomDrawerLayout.IsDrawerVisible())
		{
			int Progress = (int)(PlayingMusicPresentationTimeUsToSecond);
			//进行更新
			if (SeekBar != null)
				SeekBar.setProgress(Progress);

			if (AudioPlaybackPresentationTimeUs != null)
				AudioPlaybackPresentationTimeUs.setText(AudioPlayerUtils.getAudioDurationInMicroseconds(PlayingMusicPresentationTimeUs0));

			if (timerTimeUs != null) {
				if (AudioPlayerUsers.IsEnableTimer) {
					// Remaining sleep time is the timer end minus now in milliseconds, floored at
					// 0 so an expired timer shows zero.
					long Time2 = Math.max(0, AudioPlayerUsers.TimerForEndTime - System.currentTimeMillis());

					timerTimeUs.setText(AudioPlayerUtils.getAudioDurationInMillisecond(Time2));
					if (timerTimeUs.getVisibility() != View.VISIBLE)
						timerTimeUs.setVisibility(View.VISIBLE);
				}else 
				{
					if (timerTimeUs.getVisibility() != View.GONE)
						timerTimeUs.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 显示歌词
	 */
	private String PreviousLyrics = null;
	/**
	 * Copies the current lyric line from the visible lyrics view to the ticker, the floating
	 * window, the notification and the media session, doing nothing when none of those is enabled.
	 */
	private void ShowLyrics()
	{
		//设置扩展组件：
		if (TickerLyrics.EnableTickerLyrics || FloatingLyrics.EnableFloatingLyrics || AudioPlayerService.ShowLyricsInTitle) 
		{
			LyricsView LyricsViewOn = null;

			if (!isLandscape)
				LyricsViewOn = LyricsView;
			else 
				LyricsViewOn = LyricsViewInLandscape;

			if (LyricsViewOn != null) { 
				//看看组件是否有内容，有内容才进行更新
				if (LyricsViewOn.GetLyricsRowsCount() > 2) { 
					// More than two rows must be present; otherwise the else branch clears the
					// outside displays.
					final String NowLyrics = LyricsViewOn.GetCurrentLyrics(1, true);

					//不是空才进行记录当前歌词，更新扩展组件：
					if (NowLyrics == null || NowLyrics.isEmpty()) 
						return;

					// Outputs are updated only when the line's hashCode changes, so repeated
					// progress messages for one line do not resend it.
					if (PreviousLyrics == null || PreviousLyrics.hashCode() != NowLyrics.hashCode()) { 
						PreviousLyrics = NowLyrics;

						//设置跑马灯歌词：
						if (TickerLyrics.EnableTickerLyrics)
						{
							// The ticker shows two rows when sub text is enabled or when only the
							// sub text row is wanted.
							boolean OnlyOneLyricsRow = TickerLyrics.EnableTickerLyricsOnlySubText;
							int Rows = 1;
							if (TickerLyrics.EnableTickerLyricsWithSubText || OnlyOneLyricsRow) {
								Rows = 2;
							}
							TickerLyrics.CurrentLyrics = LyricsViewOn.GetCurrentLyrics(Rows, OnlyOneLyricsRow);
						}
						//设置悬浮歌词：
						if (FloatingLyrics.EnableFloatingLyrics)
						{
							// Floating lyrics always request two rows; when sub text is disabled
							// only one lyric line is kept.
							int Rows = 2;
							boolean OnlyOneLyricsRow = !FloatingLyrics.EnableFloatingLyricsWithSubText;
							FloatingLyrics.SetLyricsArrays(LyricsViewOn.GetCurrentLyricsArrays(Rows, OnlyOneLyricsRow));
						}
						//设置原标题
						if (!AudioPlayerService.ShowLyricsInTitle && !TickerLyrics.EnableTickerLyrics)
						{
							// With both title and ticker lyrics off, a lyric still held by the
							// service is cleared once and, for non-zero styles, the notification
							// is refreshed.
							if (AudioPlayerService.CurrentLyrics != null || TickerLyrics.EnableTickerLyrics)
							{
								//前台服务信息更新：
								AudioPlayerService.CurrentLyrics = null; 

								//更新状态栏信息
								if (AudioPlayerService.Style != 0)
									AudioPlayerService.UpdateMediaNotificationForLyrics(Application.context);
							}
						}else
						{
							// With title lyrics on, the service holds the current line and the
							// media session is updated; with only the ticker on, the service copy
							// is cleared and the notification is refreshed.
							if (AudioPlayerService.ShowLyricsInTitle) {
								//前台服务信息更新：
								AudioPlayerService.CurrentLyrics = NowLyrics;

								//更新Media Session信息：
								if (MediaSessionManager.CanUseMediaSession())
									MediaSessionManager.UpdateLyrics();
							}else 
							{
								AudioPlayerService.CurrentLyrics = null;
							}
							//更新状态栏信息
							AudioPlayerService.UpdateMediaNotificationForLyrics(Application.context);
						}
					}
				}else {
					// When the view has no lyrics, floating lyrics are blanked and any lyric still
					// held by the service or ticker is cleared and the notification restored.
					if (FloatingLyrics.EnableFloatingLyrics) {
						FloatingLyrics.SetLyrics(null);
					}
					if ((AudioPlayerService.ShowLyricsInTitle && AudioPlayerService.CurrentLyrics != null) || (TickerLyrics.EnableTickerLyrics && TickerLyrics.CurrentLyrics != null)) 
					{
						//没有歌词，所以把歌词信息清除掉：
						AudioPlayerService.ClearCurrentLyrics();
						if (TickerLyrics.EnableTickerLyrics)
							TickerLyrics.ClearCurrentLyrics();
						//恢复状态栏
						AudioPlayerService.UpdateMediaNotification(Application.context);

						if (MediaSessionManager.CanUseMediaSession())
							MediaSessionManager.UpdateLyrics();
					}
				} 
			}
		}
	}

	//设置音频总时长
	private void SetAudioDuration()
	{
		// Sets the seek bar range in whole seconds, for example 245,300,000 µs gives 245, matching
		// the per-second progress values.
		if (SeekBar != null)
			SeekBar.setMax((int)(AudioPlayerUsers.PlayingMusicDuration / 1000000));

		if (AudioDuration != null) 
			AudioDuration.setText(AudioPlayerUtils.getAudioDurationInMicroseconds(AudioPlayerUsers.PlayingMusicDuration));
	}

	/**
	 * 显示载入某件事情的自定义Dialog
	 */
	private void showLoadSomethingsCustomDialog()
	{
		// Does nothing if the dialog was never created.
		if (loadSomethingsCustomDialog != null) {
			loadSomethingsCustomDialog.setMessage(Application.string(R.string.loading_dialog));
			loadSomethingsCustomDialog.show(this);
		}
	}

	/**
	 * 隐藏载入某件事情的自定义Dialog
	 */
	private void hideLoadSomethingsCustomDialog()
	{
		if (loadSomethingsCustomDialog != null)
			loadSomethingsCustomDialog.hide();
	}

	//用来看看是否已经载入过音乐库：
	private boolean isNoFristOpen = false;

	/**
	 * Worker-thread body of a library load: scans according to the flags below when needed, loads
	 * the play list, then starts or resumes playback, resets the flags and posts the completion
	 * messages to the main thread.
	 */
	private Runnable LoadMusicLibraryRunnable = new Runnable(){
		@Override
		public void run() {
			Context context = Application.context;

			TimeConsumingCalculation TimeConsumingCalculation = new TimeConsumingCalculation();
			// A scan runs on the first launch or on an explicit update; the source is the system
			// database, a full scan or a fast scan, checked in that order.
			try {
				//如果是第一次打开，则自动载入数据库
				if (!isNoFristOpen || IsUpdateMusicLibrary) {
					//更新音乐列表
					if (IsSearchFromSystem)
						MusicLibrary.StartUpdateMusicLibraryFromSystem(context);
					else if (!IsFastUpdateMusicLibrary)
						MusicLibrary.StartUpdateMusicLibrary(context);
					else 
						MusicLibrary.StartFastUpdateMusicLibrary(context);

					// The number of tracks found is shown from the worker thread through the
					// UI-thread alert.
					int numberOfAllMusic = MusicLibrary.INSTANCE.GetNumberOfAllMusic();
					Alert.showAlertMessageInUIThread(Application.stringFormatArgs(R.string.scan_songs, numberOfAllMusic));
				}

				//载入到播放列表
				AudioPlayerUsers.MultiThreadedInitMusicList(context);
			} catch (Exception e){
				Alert.showAlertMessageInUIThread(e.toString());
			} finally {
				// Startup playback runs in the finally block, so it happens even when the scan or
				// list load threw.
				try {
					TimeConsumingCalculation.Start();

					//记录已经打开过
					if (!isNoFristOpen) {
						Settings.SetIsNoFirstOpen(context, true);
					}

					//初始化播放部分：
					if (!AudioPlayerUsers.IsPlaying()) {
						// Priority: search for a USB audio device if enabled but not connected,
						// otherwise play a file opened at launch, otherwise resume according to
						// the auto-play setting.
						if (AudioPlayerUsers.EnableUSBAudio && !AudioPlayerUsers.ConnectedUSBAudio && AudioPlayerUsers.HasUSBDevice())
							AudioPlayerUsers.StartSearchUSBAudioDevice();
						else if (OnIntentToPlayback != null) {
							// The stored path is cleared before playing so it is used only once.
							String Path = OnIntentToPlayback;
							OnIntentToPlayback = null;
							AudioPlayerUsers.PlayMusicFromID(Path.hashCode());
						}else 
							AudioPlayerUsers.ResumePlayback(Settings.IsAutoPlayback(context));
					}
				} catch (Exception e) {
					Alert.showAlertMessageInUIThread(e.toString());
				} finally {
					//还原
					IsUpdateMusicLibrary = false;
					// The flags are reset before the completion messages are sent, so a reload
					// requested in response starts from default values.
					IsFastUpdateMusicLibrary = false;
					IsSearchFromSystem = false;
					IsLoadingMusicLibrary = false;

					//发出异步完成通知
					SendAudioPlayActivityControl(HideLoadSomethingsCustomDialog);
					// These list pages and SetFirstInitEnd run on the main thread through the
					// Handler once loading is done.
					SendAudioPlayActivityControl(UpdateMusicListForAllMusicListPage);
					SendAudioPlayActivityControl(UpdateAlbumListForAllAlbumListPage);
					SendAudioPlayActivityControl(SetFirstInitEnd);

					//回收内存
					System.gc();
				}
			}
		}
	};
	/**
	 * Forces a scan even after the first launch; set by the three update methods below.
	 */
	private boolean IsUpdateMusicLibrary = false;
	/**
	 * Volatile because it is set on the main thread and cleared on the load thread; it rejects a
	 * second load while one is running.
	 */
	private volatile boolean IsLoadingMusicLibrary = false;
	/**
	 * Starts as true, so the first-launch scan is a fast scan; the load resets it to false when it
	 * finishes.
	 */
	private boolean IsFastUpdateMusicLibrary = true;
	private boolean IsSearchFromSystem = false;
	/**
	 * Sets the busy flag before starting the thread, so a call made while a load is running
	 * returns at once.
	 */
	private void StartLoadMusicLibraryThread()
	{
		if (IsLoadingMusicLibrary)
			return;
		IsLoadingMusicLibrary = true;
		Thread Thread = new Thread(LoadMusicLibraryRunnable);
		Thread.setName("LoadMusicLibraryThread");
		Thread.start();
	}

	/**
	 * Loads without forcing a scan, unless this is the first launch, after showing the loading
	 * dialog; the runnable's completion messages hide it.
	 */
	private void LoadMusicLibrary()
	{
		if (!IsLoadingMusicLibrary) {
			//发送异步处理通知
			showLoadSomethingsCustomDialog();
			StartLoadMusicLibraryThread();
		}
	}

	/**
	 * Full scan: forces an update and turns the fast path off.
	 */
	private void UpdateMusicLibrary()
	{
		if (!IsLoadingMusicLibrary) {
			//发送异步处理通知
			showLoadSomethingsCustomDialog();
			//完整更新音乐库
			IsUpdateMusicLibrary = true;
			IsFastUpdateMusicLibrary = false;
			StartLoadMusicLibraryThread();
		}
	}

	/**
	 * Fast scan: forces an update with the fast path on.
	 */
	private void FastUpdateMusicLibrary()
	{
		if (!IsLoadingMusicLibrary) {
			//发送异步处理通知
			showLoadSomethingsCustomDialog();
			//快速更新音乐库
			IsUpdateMusicLibrary = true;
			IsFastUpdateMusicLibrary = true;
			StartLoadMusicLibraryThread();
		}
	}

	/**
	 * System scan: forces an update and selects the system database, which the runnable checks
	 * before the fast flag.
	 */
	private void UpdateMusicLibraryFromSystem()
	{
		if (!IsLoadingMusicLibrary) {
			//发送异步处理通知
			showLoadSomethingsCustomDialog();
			//从系统数据库更新音乐库
			IsUpdateMusicLibrary = true;
			IsFastUpdateMusicLibrary = false;
			IsSearchFromSystem = true;
			StartLoadMusicLibraryThread();
		}
	}

	//适用于OnItemClickListener：
	private ListContentAdapter listContentAdapter;

	/**
	 * The list pages reload through an Intent action sent by the page manager, not a direct call.
	 */
	private void UpdateAlbumListForAllAlbumListPage()
	{
		SendActionToPage("UpdateAlbumList", AllAlbumListPage.class);
	}

	private void UpdateMusicListForAllMusicListPage()
	{
		SendActionToPage("UpdateMusicList", AllMusicListPage.class);
	}

	/**
	 * Runs the given action on AsynchronousProcessing's worker; the only handled action loads the
	 * saved wallpaper for "Vertical" or "Horizontal" into the page background.
	 */
	private void startAsynchronousProcessing(final String Action, final Object ...args)
	{
		Runnable AsynchronousProcessingRunnable = new Runnable(){
			@Override
			public void run()
			{
				try {
					Context context = Application.context;

					switch (Action)
					{
						case "LoadActivityPageWallPaper":
							String Orientation = (String)args[0];
							// The orientation string is compared without case; any other value
							// loads nothing.
							if ("Vertical".equalsIgnoreCase(Orientation))
							{
								if (DrawActivityPageBackground != null)
									DrawActivityPageBackground.SetImageBitmap(ActivityPageBackground.ReadVerticalWallPaper(context));
							}else if ("Horizontal".equalsIgnoreCase(Orientation))
							{
								if (DrawActivityPageBackground != null)
									DrawActivityPageBackground.SetImageBitmap(ActivityPageBackground.ReadHorizontalWallPaper(context));
							}
							break;
					}
				} catch (Exception e) {
					Alert.showAlertMessageInUIThread(e.toString());
				} finally {
					//发出异步完成通知
					SendAudioPlayActivityControl(HideLoadSomethingsCustomDialog);

					//回收内存
					System.gc();
				}
			}
		};

		// The finally block always posts HideLoadSomethingsCustomDialog, so this also hides a
		// loading dialog that another task showed.
		AsynchronousProcessing.GetInstance().Start(AsynchronousProcessingRunnable);
	}


	/**
	 * Static, so it survives as long as the class; the Send methods can be called from any thread
	 * or class and silently do nothing until init has created it.
	 */
	private static Handler AudioPlayActivityControl = null;
	/**
	 * Created once on the main looper; as an anonymous inner class its handleMessage calls methods
	 * of the Main instance that created it.
	 */
	private synchronized void InitAudioPlayActivityControl()
	{
		if (AudioPlayActivityControl == null)
			AudioPlayActivityControl = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(final Message msg) {
					// Messages sent with a key and value carry a HashMap in obj; codes that need
					// parameters read them from this map.
					Map<String, Object> Map = null;
					if (msg.obj != null && msg.obj instanceof Map) {
						Map = (Map<String, Object>)msg.obj;
					}

					// Each case runs the update method of the same name on the main thread; codes
					// with no case are ignored.
					switch (msg.what)
					{
						case SetFirstInitEnd:
							SetFirstInitEnd();
							break;
						case ShowInformation:
							setInformation();
							break;
						case ShowLyrics:
							ShowLyrics();
							break;
						case ShowProgress:
							SetAudioDuration();
							SetAudioPlaybackPresentationTimeUs();
							break;
						case ShowAudioPlaybackPresentationTimeUs:
							SetAudioPlaybackPresentationTimeUs();
							break;
						case ShowAudioDuration:
							SetAudioDuration();
							break;
						case UpdateMusicPicture:
							updateMusicPicture();
							break;
						case ShowMusicControlState:
							setMusicControlState();
							break;
						case ShowLoadSomethingsCustomDialog:
							showLoadSomethingsCustomDialog();
							break;
						case HideLoadSomethingsCustomDialog:
							hideLoadSomethingsCustomDialog();
							break;
						case ShowAppUpdateDialog:
							// Here obj holds the release record itself, not a map; it is sent
							// through SendMainUIControl.
							ShowAppUpdateDialog((LastRelease)msg.obj);
							break;
						case UpdateMusicLibrary:
							UpdateMusicLibrary();
							break;
						case FastUpdateMusicLibrary:
							FastUpdateMusicLibrary();
							break;
						case UpdateMusicLibraryFromSystem:
							UpdateMusicLibraryFromSystem();
							break;
						case UpdateMusicListForAllMusicListPage:
							UpdateMusicListForAllMusicListPage();
							break;
						case UpdateAlbumListForAllAlbumListPage:
							UpdateAlbumListForAllAlbumListPage();
							break;
						case UpdateAllMusicCollectionManagePage:
							SendActionToPage("update", AllPlaylistPage.class);
							break;
						case UpdateMusicPlayListPage:
							SendActionToPage("UpdateMusicPlayList", PlayQueuePage.class);
							break;
						case SetPlaybackModeControlParams:
							setPlaybackModeControlParams();
							break;
						case SetAudioPlayActivityParams:
							setAudioPlayPageParams();
							break;
						case SetMainActivityParams:
							setMainActivityParams();
							break;
						case SetLyricsViewParams:
							setLyricsViewParams();
							break;
						case UpdateStatusBarColor:
							// The colour name is read from the "Color" key, which
							// SendAudioPlayActivityControl with a key and value puts in the map.
							String color = (String)Map.get("Color");
							UpdateStatusBarColor(color);
							break;
						case HideSoftInput:
							WindowHelper.hideSoftInput(Application.context, getWindow().getDecorView());
							break;
						case CustomFont_Import:
							{
								createCache();

								// The font file path comes from the "Path" key; the outcome is
								// shown and the lyrics views are reconfigured with the new font.
								String Path = (String)Map.get("Path");
								boolean Success = cache.importCustomFont(Path);
								Alert.showAlertMessage(Application.string(Success ? R.string.success : R.string.fail));
								setLyricsViewParams();
							}
							break;
						// Deleting the font also reapplies the lyrics settings, so the views drop
						// it.
						case CustomFont_Delete:
							createCache();
							cache.deleteCustomFont();
							setLyricsViewParams();
							break;
					}
				}
			};
	}

	/**
	 * 发送带参数的控制消息
	 * @param ActionName 消息
	 * @param Key 键
	 * @param Value 值，为空时使用键
	 */
	public static void SendAudioPlayActivityControl(final int ActionName, final String Key, final Object Value)
	{
		// Sends a one-entry map; when Value is null the key is stored as its own value, so the
		// receiver always finds a non-null entry.
		if (AudioPlayActivityControl == null)
			return;

		HashMap<String, Object> map = new HashMap<String, Object>();
		if (Value == null)
			map.put(Key, Key);
		else 
			map.put(Key, Value);

		if (AudioPlayActivityControl != null) {
			Message msg = Message.obtain();
			msg.what = ActionName;
			msg.obj = map;
			AudioPlayActivityControl.sendMessage(msg);
		}
	}

	/**
	 * 发送播放音频的控制消息
	 * @param ActionName 消息
	 */
	public static void SendAudioPlayActivityControl(final int ActionName)
	{
		// Sends a code with no payload; it is dropped if init has not created the Handler yet.
		if (AudioPlayActivityControl != null) {
			Message msg = Message.obtain();
			msg.what = ActionName;
			AudioPlayActivityControl.sendMessage(msg);
		}
	}

	/**
	 * 发送主页面的控制消息
	 * @param ActionName 消息名字
	 * @param object 值
	 */
	public static void SendMainUIControl(final int ActionName, final Object object)
	{
		// Sends a code with any object as obj, used when the handler expects a specific object
		// rather than a map.
		if (AudioPlayActivityControl != null) {
			Message msg = Message.obtain();
			msg.what = ActionName;
			msg.obj = object;
			AudioPlayActivityControl.sendMessage(msg);
		}
	}

	/**
	 * Returns the default when the key is missing; a present value is cast to Integer.
	 */
	private int GetIntegerFromMap(Map<String, Object> Map, String Key, int DefaultNumber)
	{
		Object obj = Map.get(Key);
		if (obj == null)
			return DefaultNumber;
		return (Integer)obj;
	}

	//页面管理
	private ActivityPageManager ActivityPageManager;
	/**
	 * The target page gets an Intent whose "Action" extra names the work, and the page manager
	 * delivers it.
	 */
	private void SendActionToPage(String action, Class<?> PageClass)
	{
		if (ActivityPageManager != null) {
			Intent intent = new Intent(PageClass);
			intent.PutExtra("Action", action);
			ActivityPageManager.SendIntentAction(intent);
		}
	}

	/**
	 * Created with the activity and given its size and settings in InitView; the wallpaper bitmap
	 * is loaded later on a worker thread.
	 */
	private ActivityPageBackground DrawActivityPageBackground = new ActivityPageBackground();

	//状态栏
	private String NowStatusBarColor = null;
	/**
	 * Remembers the requested colour so SetNowStatusBarColor can restore it; "Dark" gives dark
	 * status bar icons, and "Light", any other string or null gives light ones.
	 */
	private void UpdateStatusBarColor(String hex)
	{
		NowStatusBarColor = hex;

		if (hex != null) {
			if ("Dark".equals(hex)) {
				setDarkStatusBar(true);
			}else if ("Light".equals(hex)) {
				setDarkStatusBar(false);
			} else {
				setStatusBarLightColor();
			}
		}else {
			setStatusBarLightColor();
		}
	}

	/**
	 * Reapplies the last requested colour; onKeyDown calls it before closing the drawer.
	 */
	void SetNowStatusBarColor()
	{
		UpdateStatusBarColor(NowStatusBarColor);
	}

	//应用更新对话框
	private void ShowAppUpdateDialog(LastRelease lastRelease)
	{
		// The dialog is created with the release record; nothing is kept here.
		new AppUpdateDialog(this, lastRelease);
	}

	/**
	 * 播放控制交互控件接口
	 */
	@Override
	public void OnClick(View v) {
		// Callback for the custom playback buttons in both the drawer and the mini controller, so
		// each pair of ids runs the same player action.
		switch (v.getId())
		{
			case R.id.MusicPlayControlButton:
			case R.id.MusicPlayControlButtonInBottomControlLayout:
				AudioPlayerUsers.MusicPlayControl();
				break;
			case R.id.PreviousMusicButton:
			case R.id.PreviousMusicButtonInBottomControlLayout:
				AudioPlayerUsers.PlayPreviousMusic();
				break;
			case R.id.NextMusicButton:
			case R.id.NextMusicButtonInBottomControlLayout:
				AudioPlayerUsers.PlayNextMusic();
				break;
		}
	}

	/**
	 * Page the mini cover reopens when tapped; the menu sets it to PlayQueuePage for the play
	 * queue and to null for every other page.
	 */
	private Class CurrentActivityPage = null;
	@Override
	public void onClick(View v) {
		// Standard view clicks; the cover and buttons here send numeric control codes to
		// AudioPlayerUsers instead of calling player methods directly.
		switch (v.getId())
		{
			case R.id.MusicPictureView:
			case R.id.MusicPlayControlButton:
				AudioPlayerUsers.SendAudioPlayerControl(1);
				break;
			case R.id.PreviousMusicButton:
				AudioPlayerUsers.SendAudioPlayerControl(2);
				break;
			case R.id.NextMusicButton:
				AudioPlayerUsers.SendAudioPlayerControl(3);
				break;
			case R.id.BottomMusicControlLayout:
				if (BottomDrawerLayout != null)
					BottomDrawerLayout.OpenDrawer();
				break;
			case R.id.BottomControlForMenu:
				try {
					//启动菜单对话框
					showMenuDialog();
				}catch (Exception e) {
					Alert.showAlertMessage(e.toString());
				}
				break;
			case R.id.BottomControlForPlaybackModeControl:
				//切换到下一个播放模式
				AudioPlayerUsers.SetPlaybackMode(AudioPlayerUsers.PlaybackMode + 1);
				// The mode is advanced by one through SetPlaybackMode, then the button icon is
				// redrawn from the resulting mode.
				setPlaybackModeControlParams();
				break;
			case R.id.Information:
				//直接弹出对话框
				new ShowPlaybackInfoDialog(this);
				break;
			case R.id.MusicPictureViewInBottomControlLayout:
				// If the remembered page is not current it is reopened; if no page is remembered
				// and none is showing, the play queue opens; otherwise the list pages are asked to
				// scroll to the playing track.
				if (ActivityPageManager != null) {
					if (CurrentActivityPage != null && !ActivityPageManager.IsCurrentActivityPageForClass(CurrentActivityPage))
					{
						Intent intent = new Intent(CurrentActivityPage);
						ActivityPageManager.StartActivityPage(intent);
					}else if (CurrentActivityPage == null && !ActivityPageManager.IsHasActivityPageShowing())
					{
						// Remembering the play queue makes later taps reopen it.
						CurrentActivityPage = PlayQueuePage.class;
						Intent intent = new Intent(CurrentActivityPage);
						ActivityPageManager.StartActivityPage(intent);
					}
					else {
						// Each list page receives the same "ScrollToPosition" action; pages not
						// open are left to the page manager.
						Intent intent = new Intent(PlayQueuePage.class);
						intent.PutExtra("Action", "ScrollToPosition");
						ActivityPageManager.SendIntentAction(intent);

						intent = new Intent(AllMusicListPage.class);
						intent.PutExtra("Action", "ScrollToPosition");
						ActivityPageManager.SendIntentAction(intent);

						intent = new Intent(AllAlbumListPage.class);
						intent.PutExtra("Action", "ScrollToPosition");
						ActivityPageManager.SendIntentAction(intent);

						intent = new Intent(AllArtistListPage.class);
						intent.PutExtra("Action", "ScrollToPosition");
						ActivityPageManager.SendIntentAction(intent);
					}
				}
				break;
			case R.id.MusicTitle:
			case R.id.MusicSubTitle:
				setFullScreen();
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on the mini cover reopens the remembered page when no page is showing, then
		// asks the play queue and the song list to scroll to the top.
		switch (v.getId())
		{
			case R.id.MusicPictureViewInBottomControlLayout:
				if (ActivityPageManager != null) {
					if (CurrentActivityPage != null && !ActivityPageManager.IsHasActivityPageShowing())
					{
						Intent intent = new Intent(CurrentActivityPage);
						ActivityPageManager.StartActivityPage(intent);
					}

					Intent intent = new Intent(PlayQueuePage.class);
					intent.PutExtra("Action", "ScrollToPositionTop");
					ActivityPageManager.SendIntentAction(intent);

					intent = new Intent(AllMusicListPage.class);
					intent.PutExtra("Action", "ScrollToPositionTop");
					ActivityPageManager.SendIntentAction(intent);
				}
				// Returning true consumes the long press so no click follows it.
				return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// The tapped row is read from the menu adapter, and its Id selects the page.
		ListItemContent listItemContent = listContentAdapter.getListItemContent(position);

		Intent intent = null; 

		// Only the play queue is remembered for the mini cover; choosing any other page clears
		// CurrentActivityPage.
		switch (listItemContent.Id)
		{
			case Id.Playqueue:
				CurrentActivityPage = PlayQueuePage.class;
				intent = new Intent(PlayQueuePage.class);
				break;
			case Id.AllMusicList:
				CurrentActivityPage = null;
				intent = new Intent(AllMusicListPage.class);
				break;
			case Id.AlbumList:
				CurrentActivityPage = null;
				intent = new Intent(AllAlbumListPage.class);
				break;
			case Id.ArtistList:
				CurrentActivityPage = null;
				intent = new Intent(AllArtistListPage.class);
				break;
			case Id.FolderList:
				CurrentActivityPage = null;
				intent = new Intent(AllFolderListPage.class);
				break;
			case Id.HierarchicalBrowseFolderList:
				CurrentActivityPage = null;
				intent = new Intent(RootHierarchicalBrowseFolderPage.class);
				break;
			case Id.Playlist:
				CurrentActivityPage = null;
				intent = new Intent(AllPlaylistPage.class);
				break;
			case Id.SearchPage:
				CurrentActivityPage = null;
				intent = new Intent(SearchAllMusicListPage.class);
				break;
			case Id.AllSettings_Page:
				CurrentActivityPage = null;
				intent = new Intent(AllSettingsPage.class);
				break;
		}
		if (intent != null) {
			try {
				ActivityPageManager.StartActivityPage(intent);
			}
			catch (Exception e) {
				// Failure to open a page is shown in ExceptionActivity instead of crashing the
				// activity.
				ExceptionActivity.startExceptionActivityNoClearTask(Application.context, e);
			}
		}
	}

	/**
	 * 得到回复的Activity结果
	 * @param requestCode 请求代码
	 * @param resultCode 返回值
	 * @param data Intent数据
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			android.content.Intent data)
	{
		// Handles picked wallpaper images, the return from the all-files access screen and the
		// return from the overlay permission screen.
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap;
		switch (requestCode)
		{
			// Vertical wallpaper request code, as named by its comment.
			case 114524://挑选竖屏壁纸
				bitmap = null;
				try {  
					// Only a confirmed pick is decoded and saved; the try-with-resources closes
					// the stream after decoding.
					if (resultCode == RESULT_OK) {
						Uri originalUri = data.getData();       //获得图片的uri  
						ContentResolver contentResolver = getContentResolver();  

						try (InputStream inputStream = contentResolver.openInputStream(originalUri)) {
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
						//将bitmap保存到本地
						ActivityPageBackground.SaveVerticalWallPaper(getApplicationContext(), bitmap);
					}

					// The new image is shown at once only if the screen is in the matching
					// orientation; otherwise it takes effect on the next wallpaper load.
					if (DrawActivityPageBackground != null && bitmap != null && !isLandscape)
						DrawActivityPageBackground.SetImageBitmap(bitmap);
				} 
				catch (Exception e) {
					Alert.showAlertMessage(e.toString());
				} 
				break;
			case 114525://挑选横屏壁纸
				bitmap = null;
				try {  
					if (resultCode == RESULT_OK) {
						Uri originalUri = data.getData();       //获得图片的uri  
						ContentResolver contentResolver = getContentResolver();  

						try (InputStream inputStream = contentResolver.openInputStream(originalUri)) {
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
						//将bitmap保存到本地
						ActivityPageBackground.SaveHorizontalWallPaper(getApplicationContext(), bitmap);
					}

					// Same rule as the vertical case, applied to landscape.
					if (DrawActivityPageBackground != null && bitmap != null && isLandscape)
						DrawActivityPageBackground.SetImageBitmap(bitmap);
				} 
				catch (Exception e) {
					Alert.showAlertMessage(e.toString());
				} 
				break;
			// The all-files access screen does not report through onRequestPermissionsResult, so
			// init is called here once access is confirmed.
			case 1145142119: //动态申请文件管理权限的回调
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 先判断有没有权限
					if (Environment.isExternalStorageManager()) {
						init();
					}
				}
				break;
			// The floating window is created only when floating lyrics are still enabled and
			// overlay permission is now granted; otherwise a failure message is shown.
			case 1145142120: //动态申请悬浮窗权限的回调
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { // 先判断有没有权限
					if (Settings.IsEnableFloatingLyrics(getApplicationContext())) {
						if (android.provider.Settings.canDrawOverlays(getApplicationContext())) {
							FloatingLyrics.InitWindow();
						} else
							Alert.showAlertMessage(getApplicationContext(), "授予悬浮窗权限失败");
					}
				}
				break;
		}
	}

	/**
	 * 权限申请返回
	 * @param requestCode 请求代码
	 * @param permissions 权限
	 * @param grantResults 授予结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards results to PermissionHelper, which calls the callbacks set in onCreate.
		if (null != permissionHelper) {
			permissionHelper.onRequestPermissionsResult(Main.this, requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//返回按钮点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the drawer first, then lets the top page handle it or return to the previous
		// page, and finally either moves the app to the background or, when the kill setting is
		// on, uses the default behaviour.
		boolean isKeyDown = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: //返回键
				//首先看看抽屉的情况，进行完对抽屉操作后就直接返回：
				if (BottomDrawerLayout != null && !BottomDrawerLayout.IsDrawerClosedOrClosing()) {
					// The remembered status bar colour is restored because the drawer may have
					// changed it.
					SetNowStatusBarColor();
					BottomDrawerLayout.CloseDrawer();
					return true;
				}
				if (ActivityPageManager != null)
				{
					// A page that handles the key itself stops the walk here; otherwise a showing
					// page is popped.
					isKeyDown = ActivityPageManager.onKeyDown(keyCode, event);
					//页面没有处理时返回上一个页面
					if (!isKeyDown && ActivityPageManager.IsHasActivityPageShowing()) {
						ActivityPageManager.BackPreviousActivityPage();
						return true;
					}

					//表示已经处理了，直接退出
					if (isKeyDown) {
						return true;
					}
				}

				//否则直接退回到桌面：
				if (!Settings.ApplicationSettings_GetEnableBackPressedKillApp(Application.context))
				{
					// moveTaskToBack keeps the activity and playback alive instead of finishing.
					moveTaskToBack(true);
					return true;
				}

				break;
		}
		// Reached only when the kill setting is on or for other keys, so the default handling can
		// finish the activity.
		return super.onKeyDown(keyCode, event);
	}

	private void FinishApp()
	{
		// Stops pages, playback, the ticker and the service, releases the player and the exception
		// handler, then ends the process.
		if (ActivityPageManager != null)
			ActivityPageManager.Release();

		//暂停播放音乐
		AudioPlayerUsers.PauseMusic();
		TickerLyrics.Stop();
		AudioPlayerService.Stop(getApplicationContext());

		// The player is released after the service is stopped, so the service no longer uses it.
		AudioPlayerUsers.Release();

		//释放线程异常处理工具
		if (threadExceptionHandler != null) {
			threadExceptionHandler.Release();
			threadExceptionHandler = null;
		}

		// Ends the whole process, so static state such as the Handler and library does not outlive
		// the activity.
		System.exit(0);
	}

	@Override 
	protected void onStart()
	{
		super.onStart();
	}

	//离开Activity时调用
	@Override 
	protected void onStop()
	{
		// Marks the activity as not visible so per-second UI updates are skipped, and shows
		// floating lyrics if a track with lyrics is playing.
		super.onStop();

		//设置不在活动
		AudioPlayerUsers.IsInActivity = false;

		//当退出时
		if (AudioPlayerUsers.IsPlaying() && AudioPlayerUsers._AudioPlayer.AudioInformation.HasLyrics)
		{
			//显示悬浮歌词：
			FloatingLyrics.SetHide(false);
		}

		//暂停
		background.pause();
	}

	//在前台时候呼叫，注意旋转屏幕过程
	@Override 
	protected void onResume()
	{
		// Marks the activity visible and hides floating lyrics while playing, since the in-app
		// lyrics are visible then.
		super.onResume();

		//打开屏幕
		ScreenBroadcastReceiver.ScreenOn = true;

		//隐藏悬浮歌词
		AudioPlayerUsers.IsInActivity = true;
		if (AudioPlayerUsers.IsPlaying()) {
			FloatingLyrics.SetHide(true);
		}

		//恢复
		background.resume();
	}

	@Override
	protected void onDestroy() 
	{
		// Destroying the activity ends the app through FinishApp, including playback.
		super.onDestroy();
		FinishApp();
	}

	/**
	 * Ties the background animation to the drawer: it runs while the drawer is at all open and
	 * pauses once it has closed.
	 */
	private class BottomDrawerLayoutDrawerListener implements BottomDrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Any positive slide offset means part of the player is visible, so the background
            // resumes.
            if (slideOffset > 0) {
                background.resume();
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // A fully closed drawer hides the player, so the animation pauses.
            background.pause();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }

    /**
     * Created with the activity's fields and registered on the drawer in InitView.
     */
    private BottomDrawerLayoutDrawerListener DrawerListener = new BottomDrawerLayoutDrawerListener();
}
