/*
 * Shows a dialog with one text field for naming a new music collection. On confirm it creates an
 * empty collection in the library, unless the trimmed name is empty or already used by an existing
 * collection. The duplicate check compares without regard to case, and a successful create also
 * sends a control message through Main. An optional dismiss listener lets a caller run code once
 * the dialog closes; AddMusicToPlaylistDialog uses it to reopen itself.
 */
package App.Ui.Dialogs;

import App.Alert;
import App.Application;

import Library.MusicCollection;
import Library.MusicCollectionLibrary;

import UI.Core.Units.TypedValueHelper;
import UI.Dialog.AlertDialog;
import UI.Dialog.AlertDialogLayoutHelper;
import UI.Dialog.BlurDialog;
import UI.Helpers.WindowHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Iterator;

import music.hifistatus.Main;
import music.hifistatus.R;

public class CreatePlaylistDialog
{
	/**
	 * Same dialog with no dismiss listener.
	 */
	public CreatePlaylistDialog(Context context)
	{
		this(context, null);
	}

	public CreatePlaylistDialog(Context context, DialogInterface.OnDismissListener onDismissListener)
	{
		try
		{
			final EditText editText = AlertDialogLayoutHelper.CreateEditText(Application.context);
			editText.setHint(Application.string(R.string.title));
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);

			DialogInterface.OnClickListener PositiveButtonOnClickListener
					= new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface Dialog, int Which)
				{
					// Surrounding whitespace is removed before the empty and duplicate checks, so
					// "  Rock " is stored as "Rock".
					String Title = editText.getText().toString().trim();

					if (Title != null && !Title.isEmpty())
					{
						if (MusicCollectionLibrary.INSTANCE.IsNotEmpty())
						{
							boolean isExist = false;

							Iterator<MusicCollection> i = MusicCollectionLibrary.INSTANCE.GetMusicCollectionList().iterator();

							while (i.hasNext())
							{
								MusicCollection _MusicCollection = i.next();

								// Matching ignores case, so "rock" is rejected while "Rock"
								// exists; the early return below also skips hiding the keyboard.
								if (Title.equalsIgnoreCase(_MusicCollection.Name))
								{
									isExist = true;
									break;
								}
							}

							if (isExist)
							{
								Alert.showAlertMessage(Application.string(R.string.the_same_name_already_exists));
								return;
							}
						}

						// The new collection starts with a zero count and zero for both long
						// fields, and its name doubles as the database name passed to the library.
						MusicCollection MusicCollection = new MusicCollection(Title, 0, 0L, 0L, null);
						MusicCollectionLibrary.INSTANCE.CreateMusicCollectionDataBase(Application.context, MusicCollection.Name, MusicCollection);

						Main.SendAudioPlayActivityControl(404);
					}

					// The keyboard is hidden after empty input and after a successful create, but
					// not on the duplicate-name path.
					WindowHelper.hideSoftInput(Application.context,
							((AlertDialog) Dialog).getWindow().getDecorView());
				}
			};

			// A 24dp value converted to pixels is used as padding on all four sides of the text
			// field.
			int SpaceSize = TypedValueHelper.dp2px(Application.context, 24f);

			BlurDialog.Builder CreateBuilder = new BlurDialog.Builder(context);
			CreateBuilder.setTitle(Application.string(R.string.create));
			CreateBuilder.setView(editText, SpaceSize, SpaceSize, SpaceSize, SpaceSize);
			CreateBuilder.setPositiveButton(Application.string(R.string.sure), PositiveButtonOnClickListener);
			CreateBuilder.setNegativeButton(Application.string(R.string.cancel), null);
			if (onDismissListener != null)
				CreateBuilder.setOnDismissListener(onDismissListener);
			CreateBuilder.setCancelable(true);
			BlurDialog CreateDialog = CreateBuilder.create();
			CreateDialog.show();
			// These window changes run after show(). Clearing FLAG_ALT_FOCUSABLE_IM and requesting
			// always-visible soft input let the keyboard open for the field.
			CreateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			CreateDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		catch (Exception e)
		{
			Alert.showAlertMessage(e.toString());
		}
	}
}
