/*
 * Builds the music-library settings screen: scan commands sent to the playback activity, pickers
 * for scan and exclusion paths, maintenance dialogs and playback-history options. Folder picking
 * is a round trip. A click records in selectFolderMode which list is being edited and opens
 * SelectFolderPage with the current paths. When this page is restarted, OnReStart reads the
 * returned selectedPaths array and saves it to that list. The clean-history, playlist-repair and
 * artist-delimiter actions each open a BlurDialog before calling into the library classes.
 */
package App.Ui.Page.Settings;

import App.Alert;
import App.Application;
import App.Ui.Settings;

import Library.ArtistSeparatorDatabase;
import Library.MusicCollectionLibrary;
import Library.MusicLibrary;
import Library.PlaybackHistoryLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.Core.Units.TypedValueHelper;
import UI.Dialog.AlertDialog;
import UI.Dialog.AlertDialogLayoutHelper;
import UI.Dialog.BlurDialog;
import UI.Helpers.WindowHelper;
import UI.ListViewHelpers.ListItemContent;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import music.hifistatus.Main;
import music.hifistatus.R;

public class MusicLibrarySettingsPage extends BaseSettingPage
{
   /**
    * Modes that tell OnReStart which list a returned path array belongs to. UnKnown means no
    * picker started from here is pending, so returned paths are ignored.
    */
   private final int SelectFolderMode_UnKnown = 0;
    private final int SelectFolderMode_SelectPaths = 1;
    private final int SelectFolderMode_ExcludePaths = 2;

    /**
     * Set by the two picker clicks and reset to UnKnown at the end of every OnReStart, whether or
     * not a result arrived.
     */
    private int selectFolderMode = SelectFolderMode_UnKnown;

    public MusicLibrarySettingsPage()
    {
        setPageName(Application.string(R.string.music_library));
    }

    @Override
    protected void OnReStart(Bundle parameter)
    {
        super.OnReStart(parameter);

        // A restart without a bundle, or without selectedPaths in it, leaves both lists untouched
        // but still clears the pending mode below.
        if(parameter != null)
        {
            Object dataObject = parameter.Get("selectedPaths");
            if(dataObject != null)
            {
                // The value is cast without a type check, so any page that stores selectedPaths
                // must store a String array there.
                String[] selectedPaths = (String[]) dataObject;
                // Example: after the exclude-path click the mode is 2, so the returned array
                // replaces and saves the excluded list. With mode UnKnown no case matches and the
                // array is dropped.
                switch (selectFolderMode)
                {
                    case SelectFolderMode_SelectPaths :
                    {
                        // The in-memory list is replaced before saving because the save call
                        // receives only a context, not the array.
                        MusicLibrary.SetSelectedPaths(selectedPaths);
                        MusicLibrary.SaveSelectPaths(GetContext());
                        break;
                    }
                    case SelectFolderMode_ExcludePaths :
                    {
                        MusicLibrary.SetExcludedPaths(selectedPaths);
                        MusicLibrary.SaveExcludedPaths(GetContext());
                        break;
                    }
                }

                // Removing the key stops the same result from being applied a second time if this
                // page is restarted with the same bundle.
                parameter.Remove("selectedPaths");
            }
        }


        // Resetting here means a later restart coming from any other page cannot write into a path
        // list.
        selectFolderMode = SelectFolderMode_UnKnown;
    }

    @Override
    protected void build()
    {
        super.build();

        buildItemContent().description(Application.string(R.string.music_library_scan_music));

        buildItemContent().title(Application.string(R.string.music_library_fast_scan))
                .description(Application.string(R.string.music_library_fast_scan_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The three scan items differ only in the control code passed to
                        // Main.SendAudioPlayActivityControl (302, 301 and 303). No scan work runs
                        // on this page.
                        Main.SendAudioPlayActivityControl(302);
                    }
                });

        buildItemContent().title(Application.string(R.string.music_library_full_scan))
                .description(Application.string(R.string.music_library_full_scan_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Main.SendAudioPlayActivityControl(301);
                    }
                });

        buildItemContent().title(Application.string(R.string.music_library_scan_from_system_media_store))
                .description(Application.string(R.string.music_library_scan_from_system_media_store_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Main.SendAudioPlayActivityControl(303);
                    }
                });

        buildItemContent().description(Application.string(R.string.music_library_path_to_scan));
        buildItemContent().title(Application.string(R.string.music_library_select_path))
                .description(Application.string(R.string.music_library_select_path_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The mode must be set before the picker starts so that the following
                        // OnReStart stores the result as scan paths.
                        selectFolderMode = SelectFolderMode_SelectPaths;
                        Intent intent = new Intent(SelectFolderPage.class);
                        intent.PutExtra("pageName", Application.string(R.string.music_library_select_path));
                        // recordPaths carries the current scan paths to the picker.
                        intent.PutExtra("recordPaths", MusicLibrary.GetSelectedPaths(GetContext()));
                        StartActivityPage(intent);
                    }
                });

        buildItemContent().title(Application.string(R.string.music_library_exclude_path))
                .description(Application.string(R.string.music_library_exclude_path_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Marks the pending result as the exclusion list before the picker opens.
                        selectFolderMode = SelectFolderMode_ExcludePaths;
                        Intent intent = new Intent(SelectFolderPage.class);
                        intent.PutExtra("pageName", Application.string(R.string.music_library_exclude_path));
                        intent.PutExtra("recordPaths", MusicLibrary.GetExcludedPaths(GetContext()));
                        // The exclusion picker receives the current exclusions as recordPaths and
                        // the selected scan paths as loadPaths.
                        intent.PutExtra("loadPaths", MusicLibrary.GetSelectedPaths(GetContext()));
                        StartActivityPage(intent);
                    }
                });

        buildItemContent().title(Application.string(R.string.music_library_manage_path))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // No mode is set for the manage page, so OnReStart stores a selectedPaths
                        // array returned from it only if a picker mode is still pending.
                        Intent intent = new Intent(ManagePathPage.class);
                        intent.PutExtra("selectedPaths", MusicLibrary.GetSelectedPaths(GetContext()));
                        intent.PutExtra("excludedPaths", MusicLibrary.GetExcludedPaths(GetContext()));
                        StartActivityPage(intent);
                    }
                });

        buildItemContent().description(Application.string(R.string.other));
        buildItemContent().title(Application.string(R.string.music_library_clean_play_history))
                .description(Application.string(R.string.music_library_clean_play_history_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showCleanPlayHistoryDialog();
                    }
                });
        buildItemContent().title(Application.string(R.string.music_library_fix_error_playlist))
                .description(Application.string(R.string.music_library_fix_error_playlist_description))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                       showFixPlaylistDialog();
                    }
                });
        buildItemContent().title(Application.string(R.string.music_library_custom_artist_delimiter))
                .description(ArtistSeparatorDatabase.GetSeparatorArrayToText(' '))
                .onClick(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showEditArtistSeparatorDialog();
                    }
                });
        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.music_library_reset_play_queue))
                .description(Application.string(R.string.music_library_reset_play_queue_description))
                .onCheck(Settings.IsResetPlayListToAllMusic(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        // Only persisted; nothing else is notified of the change here.
                        Settings.SetResetPlayListToAllMusic(GetContext(), isChecked);
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                .title(Application.string(R.string.music_library_manual_reset_next_play_flag))
                .description(Application.string(R.string.music_library_manual_reset_next_play_flag_description))
                .onCheck(Settings.IsResetAddMusicPointer(GetContext()), new SettingItemContent.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(ListItemContent content, boolean isChecked)
                    {
                        Settings.SetResetAddMusicPointer(GetContext(), isChecked);
                    }
                });

        buildItemContent()
                .type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
                .title(Application.string(R.string.music_library_play_count_record_threshold))
                .description(Application.string(R.string.music_library_play_count_record_threshold_description))
                .OnProgress(25, 100,
                        Math.round(Settings.GetSavePlayHistoryThreshold(GetContext()) * 100.0f),
                        "%",
                        new SettingItemContent.OnProgressChangeListener()
                {
                    @Override
                    public void onProgressChanged(ListItemContent content, int progress)
                    {
                        // Converts back to a fraction (75 becomes 0.75) and applies it both to
                        // Settings and to PlaybackHistoryLibrary, so the in-memory threshold
                        // changes at once.
                        float percent = progress / 100.0f;
                        Settings.SetSavePlayHistoryThreshold(GetContext(), percent);
                        PlaybackHistoryLibrary.SetSaveHistoryThreshold(percent);
                    }
                });
    }

    /**
     * Shows a multi-line editor pre-filled with the current artist separators, one per line, and
     * on confirm saves each line as a separator. Exceptions thrown while building or showing the
     * dialog are reported through Alert. The confirm handler runs later, outside this try.
     */
    private void showEditArtistSeparatorDialog()
    {
        try
        {
            DialogInterface.OnClickListener positiveButtonOnClickListener = null;
            // The editor is created with the arguments 300 and 200 and then made multi-line, so
            // each separator can sit on its own line.
            EditText editText = AlertDialogLayoutHelper.CreateEditText(Application.context, 300, 200);
            editText.setSingleLine(false);
            editText.setHint("/\n、\n；");
            editText.setText(ArtistSeparatorDatabase.GetSeparatorArrayToText('\n'));
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            positiveButtonOnClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only outer whitespace is trimmed before splitting on newlines, so text with
                    // three lines yields three items.
                    String value = editText.getText().toString().trim();
                    // Empty or whitespace-only input saves nothing, leaving the stored separators
                    // as they were.
                    if(value != null && !value.isEmpty()) /// check if input empty
                    {
                        String[] items = value.split("\n");
                        ArtistSeparatorDatabase.SaveArtistSeparatorToDataBase(Application.context, items);
                    }
                    // The cast assumes the dialog passed to the listener is an AlertDialog; its
                    // decor view is used to hide the keyboard.
                    WindowHelper.hideSoftInput(Application.context, ((AlertDialog) dialog).getWindow().getDecorView());
                }
            };

            // Converts 24 dp to pixels for the current screen density; the result pads all four
            // sides of the editor.
            int padding = TypedValueHelper.dp2px(Application.context, 24.0f);

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
            builder.setMessage(Application.string(R.string.music_library_custom_artist_delimiter_description));
            builder.setView(editText, padding, padding, padding, padding);
            builder.setPositiveButton(Application.string(R.string.sure), positiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);
            builder.setCancelable(true);

            BlurDialog dialog = builder.create();
            dialog.show();
            // Runs after show. Clearing FLAG_ALT_FOCUSABLE_IM lets the input method attach to the
            // edit text, and SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard to open with
            // the dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        catch (Exception e)
        {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Asks for confirmation and, on confirm, calls
     * PlaybackHistoryLibrary.CleanDoesNotExistInHistoryMusic. The cancel button is given no
     * listener.
     */
    private void showCleanPlayHistoryDialog()
    {
        try
        {
            DialogInterface.OnClickListener positiveButtonOnClickListener = null;
            positiveButtonOnClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PlaybackHistoryLibrary.CleanDoesNotExistInHistoryMusic(Application.context);
                }
            };

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
            builder.setMessage(Application.string(R.string.music_library_clean_play_history_dialog));
            builder.setPositiveButton(Application.string(R.string.sure), positiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);
            builder.setCancelable(true);

            BlurDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e)
        {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Follows the same confirm pattern as the history dialog, but runs
     * MusicCollectionLibrary.INSTANCE.RepairMusicCollection on confirm.
     */
    private void showFixPlaylistDialog()
    {
        try
        {
            DialogInterface.OnClickListener positiveButtonOnClickListener = null;
            positiveButtonOnClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MusicCollectionLibrary.INSTANCE.RepairMusicCollection(Application.context);
                }
            };

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
            builder.setMessage(Application.string(R.string.music_library_fix_error_playlist_dialog));
            builder.setPositiveButton(Application.string(R.string.sure), positiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);
            builder.setCancelable(true);

            BlurDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e)
        {
            Alert.showAlertMessage(e.toString());
        }
    }
}
