/*
 * Builds the media-notification settings screen: a two-item radio group for the notification
 * style, followed by three independent switches. Each handler writes its value through Settings.
 * The style, lyrics and media-session picture options also set a static field on
 * AudioPlayerService or MediaSessionManager, so the value held in memory matches the stored one.
 * The lyrics switch also clears and redraws the notification when it is turned off.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.Ui.Settings;

import UI.ListViewHelpers.ListItemContent;

import music.hifistatus.AudioPlayerService;
import music.hifistatus.MediaSessionManager;
import music.hifistatus.R;

public class MediaNotificationSettingsPage extends BaseSettingPage
{

    public MediaNotificationSettingsPage()
    {
        setPageName(Application.string(R.string.media_notification));
    }


    @Override
    protected void build()
    {
        super.build();

        buildItemContent().description(Application.string(R.string.media_notification_style));
        // The two style items are built between beginBuildRadioGroup and finishBuildRadioGroup, so
        // they form a single choice. New style items must stay inside this pair.
        beginBuildRadioGroup();

        int appliedStyle = Settings.GetAudioPlayMediaNotificationStyle(Application.context);
        // A negative stored style is treated as 0, so the default item is checked. For example, a
        // stored -1 checks the first item.
        if(appliedStyle < 0)
        {
            appliedStyle = 0;
        }

        buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.media_notification_style_default))
                .onCheck(appliedStyle == 0, new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Unchecking is ignored, so a style is written only by the item that
                        // becomes checked.
                        if(isChecked)
                        {
                            // Persists style 0 and copies it into the static
                            // AudioPlayerService.Style field.
                            Settings.SetAudioPlayMediaNotificationStyle(Application.context, 0);
                            AudioPlayerService.Style = 0;
                        }
                    }
                });

        buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.media_notification_style_system))
                .onCheck(appliedStyle == 1, new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        if(isChecked)
                        {
                            // Same as the default item but with style 1. These numbers must match
                            // the values compared against appliedStyle above.
                            Settings.SetAudioPlayMediaNotificationStyle(Application.context, 1);
                            AudioPlayerService.Style = 1;
                        }
                    }
                });


        finishBuildRadioGroup();

        buildItemContent().description(Application.string(R.string.other_settings));
        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.media_notification_show_lyrics))
                .onCheck(Settings.GetEnableShowLyricsInMediaNotification(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // The static flag is updated first, before the setting is saved and before
                        // the refresh calls below.
                        AudioPlayerService.ShowLyricsInTitle = isChecked;
                        Settings.SetEnableShowLyricsInMediaNotification(Application.context, isChecked);
                        // Turning lyrics off clears the current lyric text and redraws the
                        // notification. Where a media session can be used, it also pushes the
                        // cleared lyrics to the session. Turning lyrics on only stores the flag
                        // and requests no refresh here.
                        if (!isChecked)
                        {
                            AudioPlayerService.ClearCurrentLyrics();
                            AudioPlayerService.UpdateMediaNotification(Application.context);

                            if(MediaSessionManager.CanUseMediaSession())
                            {
                                // Skipped when CanUseMediaSession returns false, so the
                                // notification is still refreshed without a session.
                                MediaSessionManager.UpdateLyrics();
                            }
                        }
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.media_notification_use_low_resolution_picture))
                .onCheck(Settings.GetEnableUseLowResolutionMusicPicture(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only persisted; unlike the neighbouring switches, no static field is
                        // updated here.
                        Settings.SetEnableUseLowResolutionMusicPicture(Application.context, isChecked);
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.media_session_send_picture))
                .description(Application.string(R.string.media_session_send_picture_description))
                .onCheck(Settings.GetEnableMediaSessionShowMusicPicture(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Persisted first, then mirrored into MediaSessionManager.ShowMusicPicture
                        // so both hold the same value.
                        Settings.SetEnableMediaSessionShowMusicPicture(Application.context, isChecked);
                        MediaSessionManager.ShowMusicPicture = isChecked;
                    }
                });
    }
}
