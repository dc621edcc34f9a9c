/*
 * Builds the lyrics section of the settings screen as a list of switch, seekbar, click and header
 * rows. Each row reads its starting value from Settings and writes any change back through the
 * matching setter. Most display rows then call update, which sends control code 203 to the audio
 * play activity so it can apply the change. The ticker and floating-window rows skip update and
 * instead set static flags on TickerLyrics and FloatingLyrics, so those take effect at once. Three
 * confirmation dialogs send further control codes or restore defaults.
 */
package App.Ui.Page.Settings;

import App.Alert;
import App.Application;
import App.Ui.Settings;

import UI.Core.Units.TypedValueHelper;
import UI.Dialog.AlertDialog;
import UI.Dialog.AlertDialogLayoutHelper;
import UI.Dialog.BlurDialog;
import UI.Helpers.WindowHelper;
import UI.ListViewHelpers.ListItemContent;

import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;
import android.widget.EditText;

import music.hifistatus.FloatingLyrics;
import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.TickerLyrics;

/**
 * Page of lyric options; all values live in Settings, and the page keeps no state of its own
 * beyond what the base page holds.
 */
public class LyricsSettingsPage extends BaseSettingPage
{

	/**
	 * The page title comes from a string resource, so it follows the app's language.
	 */
	public LyricsSettingsPage()
	{
		setPageName(Application.string(R.string.lyrics));
	}

	@Override
	protected void build()
	{
		// The base build runs before any row of this page is added.
		super.build();

		// A row with only a description acts as a section header for the lyric display rows that
		// follow.
		buildItemContent().description(Application.string(R.string.lyrics_play_page_settings));

		// The switch starts from the stored bold-font flag; toggling it saves the new value and
		// then notifies the play activity through update.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_enable_bold_font))
			.onCheck(Settings.GetEnableBoldTextForLyrics(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableBoldTextForLyrics(GetContext(), isChecked);
					update();
				}
			});

		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_enable_blur))
			.description(Application.string(R.string.lyrics_enable_blur_description))
			.onCheck(Settings.GetEnableBlurForLyrics(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableBlurForLyrics(GetContext(), isChecked);
					update();
				}
			});

		// This switch only stores the flag; importing and deleting the font file are handled by
		// the two click rows below.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_enable_custom_font))
			.onCheck(Settings.IsEnableCustomFontForLyrics(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableCustomFontForLyrics(GetContext(), isChecked);
					update();
				}
			});

		// A click row has no stored value; tapping it opens the import dialog.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION)
			.title(Application.string(R.string.lyrics_import_custom_font))
			.onClick(new Runnable() {
				@Override
				public void run()
				{
					showImportCustomFontDialog();
				}
			});

		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION)
			.title(Application.string(R.string.lyrics_delete_custom_font))
			.onClick(new Runnable() {
				@Override
				public void run()
				{
					showDeleteCustomFontDialog();
				}
			});

		// Progress is stored as is, in dp, with no conversion: moving the bar to 24 stores 24 and
		// shows "24 dp".
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
			.title(Application.string(R.string.lyrics_font_size))
			.OnProgress(
				0,
				100,
				Settings.GetLyricsTextSizeForLyrics(GetContext()),
				" dp",
				new BaseSettingPage.SettingItemContent.OnProgressChangeListener() {
					@Override
					public void onProgressChanged(ListItemContent item, int progress)
					{
						int size = progress;
						Settings.SetLyricsTextSizeForLyrics(GetContext(), size);
						update();
					}
				});

		// The stored value is a fraction and the bar shows it as a whole percent: 0.75 shows as
		// 75, and moving the bar to 60 stores 0.6.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
			.title(Application.string(R.string.lyrics_translate_font_size))
			.OnProgress(
				0,
				100,
				Math.round(Settings.GetOtherLyricsTextSizePercentForLyrics(GetContext()) * 100),
				"%",
				new BaseSettingPage.SettingItemContent.OnProgressChangeListener() {
					@Override
					public void onProgressChanged(ListItemContent item, int progress)
					{
						float percent = (float)progress / 100F;
						Settings.SetOtherLyricsTextSizePercentForLyrics(GetContext(), percent);
						update();
					}
				});

		// This bar is inverted: it shows how much the scale shrinks, not the scale itself. A
		// stored 0.9 shows as 10%; moving the bar to 10 stores 1 - 0.1 = 0.9, and 0 stores 1.0.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
			.title(Application.string(R.string.lyrics_scale_animation_size))
			.OnProgress(
				0,
				100,
				Math.round((1F - Settings.GetLyricsScaleSizeForLyrics(GetContext())) * 100),
				"%",
				new BaseSettingPage.SettingItemContent.OnProgressChangeListener() {
					@Override
					public void onProgressChanged(ListItemContent item, int progress)
					{
						float percent = 1F - (float)progress / 100F;
						Settings.SetLyricsScaleSizeForLyrics(GetContext(), percent);
						update();
					}
				});

		// A fraction stored as 0..1 and shown as a percent: a stored 0.5 shows as 50, and moving
		// the bar to 30 stores 0.3.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
			.title(Application.string(R.string.lyrics_display_position))
			.OnProgress(
				0,
				100,
				Math.round(Settings.GetLyricsMainRowPositionForLyrics(GetContext()) * 100),
				"%",
				new BaseSettingPage.SettingItemContent.OnProgressChangeListener() {
					@Override
					public void onProgressChanged(ListItemContent item, int progress)
					{
						float percent = (float)progress / 100F;
						Settings.SetLyricsMainRowPositionForLyrics(GetContext(), percent);
						update();
					}
				});

		// Like the font size, the margin is stored directly in dp: progress 8 stores 8.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR)
			.title(Application.string(R.string.lyrics_row_margin))
			.OnProgress(
				0,
				100,
				Settings.GetLyricsRowsMarginsForLyrics(GetContext()),
				" dp",
				new BaseSettingPage.SettingItemContent.OnProgressChangeListener() {
					@Override
					public void onProgressChanged(ListItemContent item, int progress)
					{
						int size = progress;
						Settings.SetLyricsRowsMarginsForLyrics(GetContext(), size);
						update();
					}
				});

		// Opens a confirmation before any settings are reset.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION)
			.title(Application.string(R.string.lyrics_restore_default))
			.onClick(new Runnable() {
				@Override
				public void run()
				{
					showRestoreDefaultSettingsDialog();
				}
			});

		// The debug switch is only added in debug mode.
		if (Application.debugMode)
		{
			buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
				.title(Application.string(R.string.lyrics_enable_debug_mode))
				.description("仅供开发测试使用")
				.onCheck(Settings.IsEnableDebugForLyrics(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(ListItemContent item, boolean isChecked)
					{
						Settings.SetIsEnableDebugForLyrics(GetContext(), isChecked);
						update();
					}
				});
		}
		else
		{
			// Outside debug mode the stored debug flag is forced off, so a value saved during a
			// debug session cannot stay active. The check avoids a write when the flag is already
			// off.
			if (Settings.IsEnableDebugForLyrics(GetContext()))
			{
				Settings.SetIsEnableDebugForLyrics(GetContext(), false);
			}
		}

		buildItemContent().description(Application.string(R.string.lyrics_ticker_notification));

		// Ticker rows do not call update. Each one saves the setting and also sets the matching
		// static flag on TickerLyrics, so the change applies without a message to the play
		// activity.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_enable_ticker_notification))
			.description(Application.string(R.string.lyrics_enable_ticker_notification_description))
			.onCheck(Settings.IsEnableTickerLyrics(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableTickerLyrics(GetContext(), isChecked);
					TickerLyrics.EnableTickerLyrics = isChecked;
					// Turning the ticker off also clears the lyric it is currently showing, so a
					// stale line does not remain.
					if (isChecked == false)
					{
						TickerLyrics.ClearCurrentLyrics();
					}
				}
			});

		// This and the next switch are independent; nothing here keeps "show translation" and
		// "only translation" from being on together.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_ticker_notification_show_translate))
			.onCheck(Settings.IsEnableTickerLyricsWithSubText(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableTickerLyricsWithSubText(GetContext(), isChecked);
					TickerLyrics.EnableTickerLyricsWithSubText = isChecked;
				}
			});

		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_ticker_notification_only_show_translate))
			.onCheck(Settings.IsEnableTickerLyricsOnlySubText(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableTickerLyricsOnlySubText(GetContext(), isChecked);
					TickerLyrics.EnableTickerLyricsOnlySubText = isChecked;
				}
			});

		buildItemContent().description(Application.string(R.string.lyrics_floating_window_lyrics));

		// The flag and setting are saved first, so they reflect the user's choice even when the
		// window cannot be created below.
		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_enable_floating_window_lyrics))
			.onCheck(Settings.IsEnableFloatingLyrics(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					FloatingLyrics.EnableFloatingLyrics = isChecked;
					Settings.SetEnableFloatingLyrics(GetContext(), isChecked);
					if (isChecked)
					{
						// On API level 25 and above, the text view and window are only set up when
						// overlay permission is granted. Without permission the setting stays on
						// but no window is created here.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
						{
							if (android.provider.Settings.canDrawOverlays(GetContext()))
							{
								// The order matters: a new text view is made, it is set as the
								// lyrics view, and only then is the window built around it.
								FloatingLyrics.InitNewLyricsTextView(GetContext());
								FloatingLyrics.SetLyricsTextView();
								FloatingLyrics.InitWindow();
							}
						}
						else
						{
							// Below API level 25 the window is set up with no permission check.
							FloatingLyrics.InitNewLyricsTextView(GetContext());
							FloatingLyrics.SetLyricsTextView();
							FloatingLyrics.InitWindow();
						}
					}
					else
					{
						// Disabling clears the lyric text, hides the view, then stops the floating
						// window.
						FloatingLyrics.SetLyrics(null);
						FloatingLyrics.SetHide(true);
						FloatingLyrics.Stop();
					}
				}
			});

		buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
			.title(Application.string(R.string.lyrics_floating_window_lyrics_show_translate))
			.onCheck(Settings.IsEnableFloatingLyricsWithSubText(GetContext()), new BaseSettingPage.SettingItemContent.OnCheckedChangeListener() {
				// Like the ticker rows, this sets the static flag directly and does not call
				// update.
				@Override
				public void onCheckedChanged(ListItemContent item, boolean isChecked)
				{
					Settings.SetEnableFloatingLyricsWithSubText(GetContext(), isChecked);
					FloatingLyrics.EnableFloatingLyricsWithSubText = isChecked;
				}
			});
	}

	/**
	 * Sends control code 203 with no arguments. Every display setting above calls this after
	 * saving, and so does restore-defaults.
	 */
	private void update()
	{
		// Tell the audio play activity to apply the changed lyrics settings
		Main.SendAudioPlayActivityControl(203);
	}

	/**
	 * Shows a multi-line text box for a font file path. On OK the path is sent to the play
	 * activity, which does the import; this page does not touch the file. Any exception while
	 * building or showing the dialog is reported as an alert message.
	 */
	private void showImportCustomFontDialog()
	{
		try
		{
			final EditText editText = AlertDialogLayoutHelper.CreateEditText(Application.context, 300, 200);
			editText.setHint(Application.string(R.string.lyrics_input_font_file_path));
			editText.setSingleLine(false);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Trimming means input made only of spaces counts as blank, and blank input
					// sends nothing.
					String path = editText.getText().toString().trim();
					if (path != null && path.isEmpty() == false)
					{
						// Ask the audio play activity to import the font file at the given path
						Main.SendAudioPlayActivityControl(411, "Path", path);
					}
					// The soft keyboard is hidden after OK, whether or not a path was sent. Cancel
					// has no listener, so this step runs only on OK.
					WindowHelper.hideSoftInput(Application.context, ((AlertDialog)dialog).getWindow().getDecorView());
				}
			};
			// The same 24 dp padding is used on all four sides of the text box.
			int padding = TypedValueHelper.dp2px(Application.context, 24F);
			BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
			builder.setTitle(Application.string(R.string.lyrics_import_custom_font));
			builder.setView(editText, padding, padding, padding, padding);
			builder.setPositiveButton(Application.string(R.string.sure), okButtonListener);
			builder.setNegativeButton(Application.string(R.string.cancel), null);
			builder.setCancelable(true);
			BlurDialog dialog = builder.create();
			dialog.show();
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the text box reach the input method, and
			// SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard to open when the window is
			// focused. Both are applied to the dialog's window after show().
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		catch (Exception e)
		{
			// Only the exception text is shown; the exception does not reach the caller.
			Alert.showAlertMessage(e.toString());
		}
	}

	/**
	 * Confirmation only: OK sends control code 412 with no arguments, and no stored setting
	 * changes here, including the custom-font switch.
	 */
	private void showDeleteCustomFontDialog()
	{
		try
		{
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Ask the audio play activity to delete the custom font
					Main.SendAudioPlayActivityControl(412);
				}
			};
			BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
			builder.setMessage(Application.string(R.string.lyrics_delete_custom_font_file_dialog_description));
			builder.setPositiveButton(Application.string(R.string.sure), okButtonListener);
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
	 * On OK, the defaults are restored through Settings and then update tells the play activity to
	 * apply them. Cancel and back dismiss the dialog with no change.
	 */
	private void showRestoreDefaultSettingsDialog()
	{
		try
		{
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Settings.RestoreDefaultLyricsSettings();
					update();
				}
			};
			BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
			builder.setMessage(Application.string(R.string.lyrics_restore_default_dialog_description));
			builder.setPositiveButton(Application.string(R.string.sure), okButtonListener);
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
