/*
 * Builds the other-settings screen as two labelled groups of switches: play settings and
 * application settings. Each switch reads its initial state from Settings and writes the new state
 * back on change. Two switches also act at once: audio focus is turned on or off through
 * AudioPlayerUsers, and the light launcher icon is applied through ActivityHelper. The rest only
 * store the value for whatever code reads it.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.Ui.Settings;

import UI.ListViewHelpers.ListItemContent;

import music.hifistatus.ActivityHelper;
import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class OtherSettingsPage extends BaseSettingPage
{

    public OtherSettingsPage()
    {
        setPageName(Application.string(R.string.other_settings));
    }

    @Override
    protected void build()
    {
        super.build();

        // Section headers are items built with only a description. The switches that follow are
        // the play settings, up to the next header.
        buildItemContent().description(Application.string(R.string.play_settings));


        // Initial checked state comes from the stored value each time build runs.
        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.breakpoint_playback))
                .description(Application.string(R.string.breakpoint_playback_description))
                .onCheck(Settings.IsMemoryPlaybackProgress(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only the stored value changes; nothing else is called here.
                        Settings.SetIsMemoryPlaybackProgress(GetContext(), isChecked);
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.audio_focus))
                .description(Application.string(R.string.audio_focus_description))
                .onCheck(Settings.IsEnableAudioFocus(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // The value is saved first and then applied at once: checking enables
                        // audio focus through AudioPlayerUsers, and unchecking disables it.
                        Settings.SetIsEnableAudioFocus(GetContext(), isChecked);
                        if(isChecked)
                        {
                            AudioPlayerUsers.EnableAudioFocus();
                        }
                        else
                        {
                            AudioPlayerUsers.DisableAudioFocus();
                        }
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.auto_play))
                .description(Application.string(R.string.auto_play_description))
                .onCheck(Settings.IsAutoPlayback(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only the stored value changes here.
                        Settings.SetIsAutoPlayback(GetContext(), isChecked);
                    }
                });

        // Header for the application-level switches that follow.
        buildItemContent().description(Application.string(R.string.application_settings));

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.auto_open_playback_page))
                .description(Application.string(R.string.auto_open_playback_page_description))
                .onCheck(Settings.IsAutoOpenDrawer(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only stored; no drawer is opened or closed from this handler.
                        Settings.SetIsAutoOpenDrawer(GetContext(), isChecked);
                    }
                });


        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.light_application_icon))
                .description(Application.string(R.string.light_application_icon_description))
                .onCheck(Settings.ApplicationSettings_GetEnableLightLauncher(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Writes with Application.context rather than the page context, then
                        // passes the same flag to ActivityHelper to apply the launcher change.
                        Settings.ApplicationSettings_SetEnableEnableLightLauncher(Application.context, isChecked);
                        ActivityHelper.SetEnableLightLauncher(isChecked);
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.end_application_upon_return))
                .description(Application.string(R.string.end_application_upon_return_description))
                .onCheck(Settings.ApplicationSettings_GetEnableBackPressedKillApp(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only stored; nothing changes here until code reading this setting runs.
                        Settings.ApplicationSettings_SetEnableBackPressedKillApp(Application.context, isChecked);
                    }
                });
    }
}
