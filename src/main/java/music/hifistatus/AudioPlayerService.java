/*
 * Runs the player as a foreground service and keeps one ongoing media notification up to date.
 * onCreate reads the style settings, then builds pending intents, media session, style, actions,
 * custom views and the channel in that order, because each later step uses what the earlier ones
 * made. It ends with a first notification that puts the service in the foreground. An inner
 * broadcast receiver turns previous, next and play/pause broadcasts into player control codes, and
 * rebuilds the notification when it gets the two refresh actions that the static helpers send.
 */
package music.hifistatus;

import App.Alert;
import App.Application;
import App.AudioPlayer.Lyrics.StatusBarLyrics;
import App.Ui.Settings;

import Library.Music;

import Player.AudioPlayerUtils;

import Util.BitmapUtil;
import Util.ColorUtil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.lyric.getter.api.API;
import cn.lyric.getter.api.data.ExtraData;
import cn.lyric.getter.api.tools.Tools;

public class AudioPlayerService extends Service
{
	/**
	 * Prefix for every broadcast action below, so each action string is this prefix plus a dot and
	 * a suffix, e.g. "AudioPlayerService.PlayNextMusic".
	 */
	public static final String AudioPlayerServiceControlActionName
			= "AudioPlayerService";
	public static final String PlayPreviousMusic
			= AudioPlayerServiceControlActionName + ".PlayPreviousMusic";
	public static final String PlayNextMusic
			= AudioPlayerServiceControlActionName + ".PlayNextMusic";
	public static final String MusicPlayControl
			= AudioPlayerServiceControlActionName + ".MusicPlayControl";
	public static final String CreateNotification
			= AudioPlayerServiceControlActionName + ".CreateNotification";
	public static final String CreateNotificationForLyrics
			= AudioPlayerServiceControlActionName + ".CreateNotificationForLyrics";

	/**
	 * Lyric line shown as the notification title when ShowLyricsInTitle is on and the system media
	 * style is used; null falls back to the track title.
	 */
	public static String CurrentLyrics;

	public static void ClearCurrentLyrics() {
		CurrentLyrics = null;
	}

	public static final int Style_Default = 0;
	public static final int Style_System = 1;
	/**
	 * Style_Default draws the custom RemoteViews layout and Style_System uses
	 * Notification.MediaStyle with actions; onCreate loads this from settings and maps negative
	 * values to Style_Default.
	 */
	public static int Style = Style_Default;

	public static boolean IsSystemMediaNotication() {
		return Style == Style_System;
	}

	/**
	 * Active and IsStartForeground together decide in StartForeground whether to call
	 * startForeground or just post an update with notify.
	 */
	public static boolean Active = false;
	public static boolean IsStartForeground = false;
	/**
	 * Palette read by index 0 through 10: index 0 is the background and accent, 1 to 4 are used on
	 * dark backgrounds and 7 to 10 on light ones.
	 */
	public static int[] Colors = AudioPlayerUsers.GetDefaultColors();
	/**
	 * Accent passed to setColor on the builder; it matches the fallback gray used when no palette
	 * exists.
	 */
	public static int Color = 0xff5d5d5d;

	private static NotificationChannel NotificationChannel;
	public static final String ChannelIdString = "lrc",
			ChannelName = "\u97f3\u9891\u64ad\u653e\u670d\u52a1";
	public static final int NotificationId = 1;

	/**
	 * FLAG_IMMUTABLE states mutability, which API 31+ requires for pending intents;
	 * FLAG_UPDATE_CURRENT refreshes an existing matching intent.
	 */
	private static final int PendingIntentFlags
			= PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	private AudioPlayerServiceControl AudioPlayerServiceControl;

	private static RemoteViews RemoteViews;
	private static NotificationManager NotificationManager;
	private static Notification Notification;
	/**
	 * Shared builder that may be reused between rebuilds, so settings from one build can carry
	 * into the next unless they are overwritten.
	 */
	private static Notification.Builder notificationBuilder;
	private Notification.MediaStyle MediaStyle;

	private PendingIntent OpenAppPendingIntent;
	private PendingIntent PendingIntentMusicControl;
	private PendingIntent PendingIntentPreviousMusic;
	private PendingIntent PendingIntentNextMusic;

	private Notification.Action PreviousAction;
	private Notification.Action PauseAction;
	private Notification.Action PlayAction;
	private Notification.Action NextAction;
	/**
	 * Three-element arrays in previous, centre, next order; the pause set is shown while playing
	 * and the play set while paused, and the order matches setShowActionsInCompactView(0, 1, 2).
	 */
	private Notification.Action[] PauseControlActions, PlayControlActions;
	public static boolean ShowLyricsInTitle = false;

	private API LyricsAPI = new API();
	private ExtraData LyricsAPI_ExtraData;
	public String MusicPath = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so the service cannot be bound and runs only as a started service.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// The receiver is registered only once per instance; Stop unregisters it through the same
		// application context and clears the field.
		if (this.AudioPlayerServiceControl == null)
		{
			this.AudioPlayerServiceControl = new AudioPlayerServiceControl();
			var intentFilter = new IntentFilter();

			intentFilter.addAction(PlayPreviousMusic);
			intentFilter.addAction(PlayNextMusic);
			intentFilter.addAction(MusicPlayControl);
			intentFilter.addAction(CreateNotification);
			intentFilter.addAction(CreateNotificationForLyrics);
			// On API 31+ the receiver is registered as not exported, so only broadcasts from this
			// app reach it; senders also set the package for the same reason.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				this.getApplicationContext().registerReceiver(this.AudioPlayerServiceControl,
						intentFilter, RECEIVER_NOT_EXPORTED);
			}
			else this.getApplicationContext().registerReceiver(this.AudioPlayerServiceControl,
					intentFilter);
		}

		var Style = Settings.GetAudioPlayMediaNotificationStyle(this.getApplicationContext());
		if (Style < 0) Style = Style_Default;
		AudioPlayerService.Style = Style;
		AudioPlayerService.ShowLyricsInTitle = Settings.GetEnableShowLyricsInMediaNotification(
				this.getApplicationContext());

		this.CreateIcon();
		this.CreateAllPendingIntent();
		this.CreateMediaSessionManager();
		this.CreateMediaStyle();
		this.CreateActions();
		this.CreateRemoteViews();
		this.CreateNotificationManager();
		// Must come last: it reads the actions, views, style and channel built above. Its
		// StartForeground call also meets the startForeground obligation set by
		// startForegroundService in Start.
		this.CreateNotification(false);
		AudioPlayerService.Active = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public void CreateIcon()
	{
		Icon.CreateIcon(this.getApplicationContext());
	}

	public void ChangeIconColor(int Color)
	{
		Icon.ChangeIconColor(Color);
	}

	private Intent CreateIntent(final String Action)
	{
		final var Intent = new Intent(Action);
		// Setting the package makes the broadcast explicit to this app, so it reaches the receiver
		// registered in onCreate.
		Intent.setAction(Action);
		Intent.setPackage(this.getPackageName());
		return Intent;
	}

	public void CreateAllPendingIntent()
	{
		// All three broadcasts use request code 0 but differ by action, and intents with different
		// actions give distinct PendingIntents, so they do not overwrite each other.
		final int Flags = PendingIntentFlags;

		{
			var Intent = this.CreateIntent(PlayPreviousMusic);
			this.PendingIntentPreviousMusic = PendingIntent.getBroadcast(
					this.getApplicationContext(), 0, Intent, Flags);
		}

		{
			var Intent = this.CreateIntent(MusicPlayControl);
			this.PendingIntentMusicControl = PendingIntent.getBroadcast(
					this.getApplicationContext(), 0, Intent, Flags);
		}

		{
			var Intent = this.CreateIntent(PlayNextMusic);
			this.PendingIntentNextMusic = PendingIntent.getBroadcast(
					this.getApplicationContext(), 0, Intent, Flags);
		}

		{
			var Intent = new Intent(this.getApplicationContext(), Main.class);
			this.OpenAppPendingIntent = PendingIntent.getActivity(this.getApplicationContext(),
					0, Intent, PendingIntent.FLAG_MUTABLE);
		}
	}

	public void CreateMediaSessionManager()
	{
		if (MediaSessionManager.CanUseMediaSession())
		{
			AudioPlayerUsers.CreateMediaSessionManager();
		}
	}

	public boolean CanUseMediaStyle()
	{
		return true;
	}

	public void CreateMediaStyle()
	{
		if (this.CanUseMediaStyle())
		{
			this.MediaStyle = new Notification.MediaStyle();
			// Indices 0, 1 and 2 show previous, play/pause and next in the collapsed media view.
			this.MediaStyle.setShowActionsInCompactView(0, 1, 2);

			var _MediaSessionManager = MediaSessionManager.GetInstance();
			// With no media session the style is still used, just without a session token.
			if (_MediaSessionManager != null)
				this.MediaStyle.setMediaSession(_MediaSessionManager.GetMediaSessionToken());
		}
	}

	public void CreateActions()
	{
		// Each action is built once and reused; play and pause share PendingIntentMusicControl
		// because the player toggles on the same broadcast.
		if (this.PreviousAction == null)
		{
			this.PreviousAction = new android.app.Notification.Action(R.drawable.previous_music,
					"Previous", this.PendingIntentPreviousMusic);
		}
		if (this.PauseAction == null)
		{
			this.PauseAction = new android.app.Notification.Action(R.drawable.pause_music,
					"Pause", this.PendingIntentMusicControl);
		}
		if (this.PlayAction == null)
		{
			this.PlayAction = new android.app.Notification.Action(R.drawable.play_music,
					"Play", this.PendingIntentMusicControl);
		}
		if (this.NextAction == null)
		{
			this.NextAction = new android.app.Notification.Action(R.drawable.next_music,
					"Next", this.PendingIntentNextMusic);
		}

		if (this.PauseControlActions == null)
			this.PauseControlActions = new android.app.Notification.Action[] {
					this.PreviousAction, this.PauseAction, this.NextAction };

		if (this.PlayControlActions == null)
			this.PlayControlActions = new android.app.Notification.Action[] {
					this.PreviousAction, this.PlayAction, this.NextAction };
	}

	public void CreateRemoteViews()
	{
		// A fresh RemoteViews is made on every call, so the setter calls from earlier builds do
		// not pile up on an old instance.
		AudioPlayerService.RemoteViews = new RemoteViews(this.getPackageName(),
				R.layout.notification_audioplayer);
		AudioPlayerService.RemoteViews.setTextViewText(
				R.id.app_name_text, Application.string(R.string.app_name));

		AudioPlayerService.RemoteViews.setOnClickPendingIntent(
				R.id.PreviousMusicButton, this.PendingIntentPreviousMusic);
		AudioPlayerService.RemoteViews.setContentDescription(R.id.PreviousMusicButton,
				Application.string(R.string.previous_song));

		AudioPlayerService.RemoteViews.setOnClickPendingIntent(
				R.id.MusicPlayControlButton, this.PendingIntentMusicControl);
		// The accessibility label is chosen from the playing state at build time, so it only
		// changes when the views are rebuilt.
		AudioPlayerService.RemoteViews.setContentDescription(
				R.id.MusicPlayControlButton, Application.string(AudioPlayerUsers.IsPlaying()
						? R.string.pause : R.string.play));

		AudioPlayerService.RemoteViews.setOnClickPendingIntent(
				R.id.NextMusicButton, this.PendingIntentNextMusic);
		AudioPlayerService.RemoteViews.setContentDescription(R.id.NextMusicButton,
				Application.string(R.string.next_song));

		// Fills title, art, colors and the progress bar at once, so a newly built view is never
		// posted empty.
		this.UpdateNotificationByMusic();
		this.UpdateNotificationByProgress();
	}

	public void CreateNotificationManager()
	{
		if (NotificationManager == null)
		{
			NotificationManager = (NotificationManager)this.getApplicationContext()
					.getSystemService(NOTIFICATION_SERVICE);
		}
		// Channels exist only from API 26; the null check keeps a second onCreate from registering
		// the channel again until Stop clears it.
		if (Build.VERSION.SDK_INT >= 26)
		{
			if (NotificationChannel == null) {
				NotificationChannel = new NotificationChannel(ChannelIdString,
						ChannelName, NotificationManager.IMPORTANCE_HIGH);
				NotificationChannel.setDescription(Application.string(R.string.media_notification));
				// A null sound keeps the high-importance channel silent, so the frequent progress
				// and lyric refreshes make no noise.
				NotificationChannel.setSound(null, null);
				NotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				NotificationManager.createNotificationChannel(NotificationChannel);
			}
		}
		if (notificationBuilder == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				notificationBuilder = new Notification.Builder(this.getApplicationContext(),
						AudioPlayerService.NotificationManager.getNotificationChannel(
								ChannelIdString).getId());
			else notificationBuilder = new Notification.Builder(this.getApplicationContext());
		}
	}

	public void CreateNotification(boolean OnlyUpdateLyrics)
	{
		{
			var MusicTitle = AudioPlayerUsers.GetTitleName();
			var MusicArtist = AudioPlayerUsers.GetArtistName();
			boolean IsPlaying = AudioPlayerUsers.IsPlaying();

			// Starts a new builder when there is none, below API 26, in the default style, or with
			// no album picture. Only the system style with a picture reuses the old builder, whose
			// earlier large icon is cleared further down.
			if (notificationBuilder == null || Build.VERSION.SDK_INT < 26
					|| AudioPlayerService.Style == AudioPlayerService.Style_Default
					|| AudioPlayerUsers.SmallMusicPicture == null)
			{
				if (Build.VERSION.SDK_INT >= 26)
					notificationBuilder = new Notification.Builder(this.getApplicationContext(),
							AudioPlayerService.NotificationChannel.getId());
				else notificationBuilder = new Notification.Builder(this.getApplicationContext());
			}

			// The small icon shows the play drawable while playing and the pause drawable while
			// paused.
			notificationBuilder.setSmallIcon(IsPlaying
					? R.drawable.play_music : R.drawable.pause_music);

			notificationBuilder.setAutoCancel(false)
					.setPriority(Notification.PRIORITY_MAX).setOnlyAlertOnce(true)
					.setOngoing(true).setVisibility(Notification.VISIBILITY_PUBLIC)
					.setColor(AudioPlayerService.Color)
					.setContentIntent(this.OpenAppPendingIntent);

			if (AudioPlayerService.Style == AudioPlayerService.Style_System && this.CanUseMediaStyle())
			{
				notificationBuilder.setStyle(MediaStyle);
				if (AudioPlayerService.ShowLyricsInTitle && AudioPlayerService.CurrentLyrics != null)
				{
					notificationBuilder.setContentTitle(AudioPlayerService.CurrentLyrics);
					notificationBuilder.setContentText(MusicTitle + " - " + MusicArtist);
				}
				else {
					notificationBuilder.setContentTitle(MusicTitle);
					notificationBuilder.setContentText(MusicArtist);
				}

				// setActions replaces the whole list. Below O the builder is always new because of
				// the check above, so the three addAction calls never add to an older list.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationBuilder.setActions(IsPlaying
							? this.PauseControlActions : this.PlayControlActions);
				}
				else {
					notificationBuilder.setContent(null);
					var Actions = IsPlaying ? this.PauseControlActions : this.PlayControlActions;
					notificationBuilder.addAction(Actions[0]);
					notificationBuilder.addAction(Actions[1]);
					notificationBuilder.addAction(Actions[2]);
				}

				// The large icon is first set to null so a reused builder drops the previous
				// track's art, then set to a scaled copy if the picture is still unrecycled; any
				// exception here leaves the icon empty and the notification is still built.
				Bitmap LargeIcon = null;
				try {
					notificationBuilder.setLargeIcon(LargeIcon);
					LargeIcon = AudioPlayerUsers.SmallMusicPicture;
					if (LargeIcon != null && !LargeIcon.isRecycled())
					{
						LargeIcon = BitmapUtil.getScaleBitmap(LargeIcon, 1.0F);
						if (LargeIcon != null && !LargeIcon.isRecycled())
						{
							notificationBuilder.setLargeIcon(LargeIcon);
						}
					}
				}
				catch (Exception e) { }
			}
			else {
				// The default style rebuilds the custom views each time, so colors and text follow
				// the current track.
				this.CreateRemoteViews();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					notificationBuilder.setCustomBigContentView(AudioPlayerService.RemoteViews);
				else notificationBuilder.setContent(AudioPlayerService.RemoteViews);

				// Builds the localized "playing" text, adds the title in curly quotes and a
				// trailing space, or leaves the text alone when the title is null.
				var MusicName = new StringBuilder(Application.string(R.string.playing));
				if (MusicTitle != null) {
					MusicName.append(" \u201c").append(MusicTitle).append("\u201d");
					MusicName.append(' ');
				}
				notificationBuilder.setContentTitle(MusicName.toString());
			}

			notificationBuilder.setWhen(System.currentTimeMillis());
			AudioPlayerService.Notification = notificationBuilder.build();
		}

		// With ticker lyrics on, a lyrics refresh sets the ticker text and a full refresh clears
		// it; with them off the ticker text is always removed.
		if (TickerLyrics.EnableTickerLyrics)
		{
			if (OnlyUpdateLyrics)
				TickerLyrics.SetTickerLyrics(AudioPlayerService.Notification, OnlyUpdateLyrics);
			else TickerLyrics.ClearTickerLyrics(AudioPlayerService.Notification);

			if (StatusBarLyrics.INSTANCE.hasEnable) {
				// The extra data for the status bar lyric API is built once, with the launcher
				// icon as Base64, and reused on each send.
				if (this.LyricsAPI_ExtraData == null) {
					this.LyricsAPI_ExtraData = new ExtraData();
					this.LyricsAPI_ExtraData.setPackageName(Application.context.getPackageName());
					this.LyricsAPI_ExtraData.setCustomIcon(true);
					this.LyricsAPI_ExtraData.setBase64Icon(Tools.drawableToBase64(
							this.getDrawable(R.drawable.ic_launcher)));
					this.LyricsAPI_ExtraData.setDelay(0);
				}
				// An empty string is sent when there is no current lyric line.
				this.LyricsAPI.sendLyric(TickerLyrics.CurrentLyrics != null
						? TickerLyrics.CurrentLyrics : "", this.LyricsAPI_ExtraData);
			}
		}
		else AudioPlayerService.Notification.tickerText = null;

		// Posting always goes through StartForeground, so the first build enters the foreground
		// and later ones only notify.
		this.StartForeground(AudioPlayerService.Notification);
	}

	private void UpdateColor()
	{
		var music = AudioPlayerUsers.GetMusic();
		if (music != null) {
			// The palette is reset only when the track path changes, compared case-insensitively,
			// so repeated refreshes for the same track keep the icon color.
			if (this.MusicPath == null || !this.MusicPath.equalsIgnoreCase(music.Path)) {
				this.MusicPath = music.Path + "";
				if (AudioPlayerService.Colors == null)
					AudioPlayerService.Colors = AudioPlayerUsers.GetDefaultColors();
				AudioPlayerService.Color = AudioPlayerService.Colors[0];
				AudioPlayerService.Colors = AudioPlayerUsers.Colors;
				if (AudioPlayerService.Colors == null) {
					AudioPlayerService.Colors = AudioPlayerUsers.GetDefaultColors();
					// With no palette the icons are tinted white; otherwise the tint is index 10
					// on a light background and index 1 on a dark one.
					this.ChangeIconColor(0xffffffff);
				}
				else if (ColorUtil.IsLightColor(AudioPlayerService.Colors[0]))
					this.ChangeIconColor(AudioPlayerService.Colors[10]);
				else this.ChangeIconColor(AudioPlayerService.Colors[1]);
			}
		}
		else {
			AudioPlayerService.Colors = AudioPlayerUsers.GetDefaultColors();
			this.ChangeIconColor(0xffffffff);
		}

		// A second check picks up a palette that arrives after the track change, adopting it when
		// its first color differs from the current accent.
		final var _Colors = AudioPlayerUsers.Colors;
		if (_Colors != null && _Colors[0] != AudioPlayerService.Color) {
			AudioPlayerService.Color = _Colors[0];
			AudioPlayerService.Colors = _Colors;
			if (AudioPlayerService.Colors == null) {
				AudioPlayerService.Colors = AudioPlayerUsers.GetDefaultColors();
				this.ChangeIconColor(0xffffffff);
			}
			else if (ColorUtil.IsLightColor(AudioPlayerService.Colors[0]))
				this.ChangeIconColor(AudioPlayerService.Colors[10]);
			else this.ChangeIconColor(AudioPlayerService.Colors[1]);
		}
	}

	public synchronized void UpdateNotificationByMusic()
	{
		// Does nothing until playback is possible and the views exist, which is why
		// CreateRemoteViews calls it only after building the views.
		if (AudioPlayerUsers.IsCanPlayMusic()
				&& AudioPlayerService.RemoteViews != null)
		{
			var MusicTitle = AudioPlayerUsers.GetTitleName();
			var MusicArtist = AudioPlayerUsers.GetArtistName();

			if (MusicTitle == null) MusicTitle = Application.string(R.string.title);
			if (MusicArtist == null) MusicArtist = Application.string(R.string.artist);
			AudioPlayerService.RemoteViews.setTextViewText(R.id.title, MusicTitle);
			AudioPlayerService.RemoteViews.setTextViewText(R.id.text, MusicArtist);

			{
				// A recycled bitmap cannot be drawn, so the album art falls back to an empty
				// image.
				if (AudioPlayerUsers.GradualFadeAlbumBitmap != null
						&& !AudioPlayerUsers.GradualFadeAlbumBitmap.isRecycled()) {
					AudioPlayerService.RemoteViews.setImageViewBitmap(
							R.id.right_icon, AudioPlayerUsers.GradualFadeAlbumBitmap);
				}
				else AudioPlayerService.RemoteViews.setImageViewBitmap(R.id.right_icon, (Bitmap)null);
			}

			if (AudioPlayerService.Colors != null)
			{
				AudioPlayerService.Color = AudioPlayerService.Colors[0];
				AudioPlayerService.RemoteViews.setInt(R.id.status_bar_latest_event_content,
						"setBackgroundColor", AudioPlayerService.Colors[0]);

				// Light backgrounds take text colors from palette indices 10 to 7 and dark ones
				// from 1 to 4, and both time labels share one color.
				if (ColorUtil.IsLightColor(AudioPlayerService.Colors[0]))
				{
					AudioPlayerService.RemoteViews.setTextColor(R.id.app_name_text, AudioPlayerService.Colors[10]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.title, AudioPlayerService.Colors[9]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.text, AudioPlayerService.Colors[8]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.AudioPlaybackPresentationTimeUs,
							AudioPlayerService.Colors[7]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.AudioDuration,
							AudioPlayerService.Colors[7]);
				}
				else
				{
					AudioPlayerService.RemoteViews.setTextColor(R.id.app_name_text, AudioPlayerService.Colors[1]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.title, AudioPlayerService.Colors[2]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.text, AudioPlayerService.Colors[3]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.AudioPlaybackPresentationTimeUs,
							AudioPlayerService.Colors[4]);
					AudioPlayerService.RemoteViews.setTextColor(R.id.AudioDuration,
							AudioPlayerService.Colors[4]);
				}
			}
			else
			{
				// Without a palette the fallback is a dark background with white and gray text,
				// and the accent goes back to the default gray.
				AudioPlayerService.RemoteViews.setInt(R.id.status_bar_latest_event_content,
						"setBackgroundColor", 0xff212121);
				AudioPlayerService.RemoteViews.setTextColor(R.id.app_name_text, 0xff5d5d5d);
				AudioPlayerService.RemoteViews.setTextColor(R.id.title, 0xffffffff);
				AudioPlayerService.RemoteViews.setTextColor(R.id.text, 0xff5d5d5d);
				AudioPlayerService.RemoteViews.setTextColor(R.id.AudioPlaybackPresentationTimeUs, 0xffffffff);
				AudioPlayerService.RemoteViews.setTextColor(R.id.AudioDuration, 0xffffffff);

				AudioPlayerService.Color = 0xff5d5d5d;
			}

			// From API 26 the app icon is set as an Icon object; earlier versions use the play
			// bitmap instead.
			if (Build.VERSION.SDK_INT >= 26)
				AudioPlayerService.RemoteViews.setImageViewIcon(R.id.icon, Icon.AppIcon);
			else AudioPlayerService.RemoteViews.setImageViewBitmap(R.id.icon, Icon.BitmapPlay);
			AudioPlayerService.RemoteViews.setImageViewBitmap(
					R.id.PreviousMusicButton, Icon.BitmapPreviousMusic);
			AudioPlayerService.RemoteViews.setImageViewBitmap(
					R.id.NextMusicButton, Icon.BitmapNextMusic);
			AudioPlayerService.RemoteViews.setImageViewBitmap(R.id.MusicPlayControlButton,
					AudioPlayerUsers.IsPlaying() ? Icon.BitmapPause : Icon.BitmapPlay);
		}
	}

	public synchronized void UpdateNotificationByProgress()
	{
		if (AudioPlayerUsers.IsCanPlayMusic()
				&& AudioPlayerService.RemoteViews != null)
		{
			// Both values are divided by 1000 twice, so max and progress use the same units and
			// keep their ratio. For example 245000000 becomes 245 and 61500000 becomes 61, because
			// integer division truncates.
			AudioPlayerService.RemoteViews.setProgressBar(R.id.ProgressBar,
					(int)(AudioPlayerUsers.PlayingMusicDuration / 1000 / 1000),
					(int)(AudioPlayerUsers.PlayingMusicPresentationTimeUs / 1000 / 1000),
					false);

			var Duration = AudioPlayerUsers.PlayingMusicDuration;
			var PresentationTimeUs = AudioPlayerUsers.PlayingMusicPresentationTimeUs;

			// The labels use the raw values without division, formatted by AudioPlayerUtils.
			AudioPlayerService.RemoteViews.setTextViewText(R.id.AudioPlaybackPresentationTimeUs,
					AudioPlayerUtils.getAudioDurationInMicroseconds(PresentationTimeUs));
			AudioPlayerService.RemoteViews.setTextViewText(R.id.AudioDuration,
					AudioPlayerUtils.getAudioDurationInMicroseconds(Duration));
		}
	}

	/**
	 * Refreshes the colors before building, so a track change colors the notification on the same
	 * update.
	 */
	public synchronized void UpdateNotification(boolean OnlyUpdateLyrics)
	{
		this.UpdateColor();
		this.CreateNotification(OnlyUpdateLyrics);
	}

	public static synchronized void SendAction(final Context context, final String Action)
	{
		final var intent = new Intent(Action);
		// Setting the package keeps the broadcast inside this app; the receiver then runs the
		// matching branch of onReceive.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void UpdateMediaNotification(final Context context)
	{
		// Leads to UpdateNotification(false) through the receiver, a full refresh that clears the
		// ticker lyrics.
		AudioPlayerService.SendAction(context, AudioPlayerService.CreateNotification);
	}

	public static void UpdateMediaNotificationForLyrics(final Context context)
	{
		// Leads to UpdateNotification(true), which sets the ticker lyrics on the rebuilt
		// notification.
		AudioPlayerService.SendAction(context, AudioPlayerService.CreateNotificationForLyrics);
	}

	public void CancelNotification()
	{
		if (AudioPlayerService.NotificationManager != null)
		{
			AudioPlayerService.NotificationManager.cancel(AudioPlayerService.NotificationId);
			AudioPlayerService.NotificationManager.cancelAll();
		}
	}

	public void _UpdateNotification(final Notification Notification)
	{
		// Posting is skipped once Stop has cleared the manager or when no notification was built.
		if (AudioPlayerService.NotificationManager != null && Notification != null)
		{
			AudioPlayerService.NotificationManager.notify(AudioPlayerService.NotificationId, Notification);
		}
	}

	private void StartForeground(final Notification Notification)
	{
		// The first call, and any call after stopForeground, enters the foreground; later calls
		// only replace the notification with the same id.
		if (AudioPlayerService.IsStartForeground
				&& AudioPlayerService.Active) {
			this._UpdateNotification(Notification);
		}
		else {
			AudioPlayerService.IsStartForeground = true;
			AudioPlayerService.Active = true;
			// From API 31 an explicit foreground service type of 2 is passed.
			if (Build.VERSION.SDK_INT >= 31)
				this.startForeground(AudioPlayerService.NotificationId, Notification, 2);
			else this.startForeground(AudioPlayerService.NotificationId, Notification);
		}
	}

	private void SetStopForeground(final boolean RemoveNotification)
	{
		this.stopForeground(RemoveNotification);
		AudioPlayerService.IsStartForeground = false;
	}

	public void Stop()
	{
		AudioPlayerService.Active = false;

		// The notification is cancelled on both sides of stopForeground(true) so none stays posted
		// whatever order the system handles them in.
		this.CancelNotification();
		this.SetStopForeground(true);
		this.CancelNotification();

		// Clearing these statics makes the null checks in CreateNotificationManager rebuild the
		// manager, channel and builder on the next onCreate.
		AudioPlayerService.NotificationManager = null;
		AudioPlayerService.Notification = null;
		AudioPlayerService.notificationBuilder = null;
		if (Build.VERSION.SDK_INT >= 26)
			AudioPlayerService.NotificationChannel = null;

		try
		{
			// Unregistering must use the same application context the receiver was registered with
			// in onCreate; a failure is shown as an alert instead of being thrown.
			this.getApplicationContext().unregisterReceiver(this.AudioPlayerServiceControl);
		}
		catch (Exception E)
		{
			Alert.showAlertMessageInUIThread("\u91ca\u653e\u5e7f\u64ad\u5f02\u5e38\uff1a" + E.toString());
		}
		this.AudioPlayerServiceControl = null;

		this.stopSelf();
	}

	public static void Start(final Context context)
	{
		// From API 26 the service must call startForeground soon after startForegroundService,
		// which onCreate does through CreateNotification.
		if (Build.VERSION.SDK_INT >= 26)
			context.startForegroundService(new Intent(context, AudioPlayerService.class));
		else context.startService(new Intent(context, AudioPlayerService.class));
	}

	public static void Stop(final Context context)
	{
		context.stopService(new Intent(context, AudioPlayerService.class));
	}

	public static void StopAudioPlayerService(final Context context)
	{
		// Stops the floating lyrics first, then the service, whose onDestroy releases the player
		// and runs Stop.
		FloatingLyrics.Stop();
		context.stopService(new Intent(context, AudioPlayerService.class));
	}

	@Override
	public void onDestroy()
	{
		// The player is released before the notification and receiver are torn down in Stop.
		AudioPlayerUsers.Release();
		super.onDestroy();
		this.Stop();
	}

	public class AudioPlayerServiceControl extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A null intent or action is ignored. Any exception in a branch is discarded, so a
			// failed update does not leave the receiver.
			if (intent == null) return;

			try
			{
				final var Action = intent.getAction();

				if (Action == null) return;

				switch (Action)
				{
					case PlayPreviousMusic:
						// Previous, next and play/pause are passed on as control codes 2, 3 and 1.
						AudioPlayerUsers.SendAudioPlayerControl(2);
						break;
					case PlayNextMusic:
						AudioPlayerUsers.SendAudioPlayerControl(3);
						break;
					case MusicPlayControl:
						AudioPlayerUsers.SendAudioPlayerControl(1);
						break;

					case CreateNotification:
						AudioPlayerService.this.UpdateNotification(false);
						break;

					case CreateNotificationForLyrics:
						AudioPlayerService.this.UpdateNotification(true);
						break;

					default:
						break;
				}
			}
			catch (Exception E) { }
		}
	}
}
