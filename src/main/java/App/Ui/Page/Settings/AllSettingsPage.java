/*
 * Builds the root settings menu. Each row shows a title, and most also show a description; a tap
 * starts the matching sub-page by passing its class in an Intent. The page keeps no state of its
 * own. Rows appear in the order they are built here, so reordering these calls reorders the menu.
 */
package App.Ui.Page.Settings;

import App.Application;

import UI.ActivityPage.Intent;

import music.hifistatus.R;

public class AllSettingsPage extends BaseSettingPage
{
	public AllSettingsPage()
	{
		setPageName(Application.string(R.string.setting));
	}

	@Override
	protected void build()
	{
		// The base build runs before any rows are appended.
		super.build();

		// Each row follows the same pattern: a resource-backed title and description, plus a
		// Runnable that starts the target page class.
		buildItemContent().title(Application.string(R.string.music_library)).description(Application.string(R.string.scan_songs_or_change_music_library_settings)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(MusicLibrarySettingsPage.class));
			}
		});

		buildItemContent().title(Application.string(R.string.audio_playback_output)).description(Application.string(R.string.change_playback_settings)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(AudioPlaybackOutputSettingsPage.class));
			}
		});

		buildItemContent().title(Application.string(R.string.lyrics)).description(Application.string(R.string.change_lyrics_ui)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(LyricsSettingsPage.class));
			}
		});

		buildItemContent().title(Application.string(R.string.play_page)).description(Application.string(R.string.change_play_page_ui)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(PlayViewSettingsPage.class));
			}
		});

		buildItemContent().title(Application.string(R.string.main_activity)).description(Application.string(R.string.change_main_activity_ui)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(MainActivitySettingsPage.class));
			}
		});

		buildItemContent().title(Application.string(R.string.media_notification)).description(Application.string(R.string.change_media_notification_settings)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(MediaNotificationSettingsPage.class));
			}
		});

		// The description string here names a few of the options found on that page.
		buildItemContent().title(Application.string(R.string.other_settings)).description(Application.string(R.string.breakpoint_playback_and_auto_play_or)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(OtherSettingsPage.class));
			}
		});

		// The About and Developer Options rows set only a title, so they show no description line.
		buildItemContent().title(Application.string(R.string.about)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(AboutPage.class));
			}
		});

		buildItemContent().title(Application.string(R.string.developer_options)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				StartActivityPage(new Intent(DeveloperOptionsPage.class));
			}
		});
	}
}
