/*
 * Builds and shows a rename dialog for one playlist, with a text field prefilled with the
 * playlist's current name. When the confirm button is pressed, the trimmed text is compared,
 * ignoring case, with the old name and then with every collection in the library. A clash shows an
 * alert. Otherwise the playlist's name is changed, a database rename is requested with the old and
 * new names, and control code 404 is sent to the main screen. Any exception while building the
 * dialog is shown as an alert with its text.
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

import music.hifistatus.Main;
import music.hifistatus.R;

public class RenameForPlaylistDialog
{
    /**
     * All the work happens in the constructor; a null playlist returns without showing anything.
     */
    public RenameForPlaylistDialog(Context context, final MusicCollection playlist)
    {
        if(playlist == null)
        {
            return;
        }
        try
        {
            final EditText editText = AlertDialogLayoutHelper.CreateEditText(Application.context);
            editText.setHint(null);
            editText.setText(playlist.Name);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            final DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Because the text is trimmed, an entry made only of spaces counts as empty
                    // and leaves the name untouched.
                    final String name = editText.getText().toString().trim();
                    if(name != null && !name.isEmpty())
                    {
                        // The rename is attempted only when IsNotEmpty returns true; otherwise the
                        // keyboard is simply hidden.
                        if(MusicCollectionLibrary.INSTANCE.IsNotEmpty())
                        {
                            final String oldName = playlist.Name;
                            // A change of case alone, for example "Rock" to "rock", counts as no
                            // change and returns at once.
                            if(oldName != null && oldName.equalsIgnoreCase(name))
                            {
                                return;
                            }
                            else
                            {
                                boolean sameNameFound = false;
                                // Case-insensitive linear scan over the whole collection list that
                                // stops at the first matching name.
                                for(final MusicCollection collection : MusicCollectionLibrary.INSTANCE
                                        .GetMusicCollectionList())
                                {
                                    final String tempName = collection.Name;
                                    if(name.equalsIgnoreCase(tempName))
                                    {
                                        sameNameFound = true;
                                        break;
                                    }
                                }
                                if(sameNameFound)
                                {
                                    Alert.showAlertMessage(Application
                                            .string(R.string.the_same_name_already_exists));
                                    return;
                                } else
                                {
                                    // The in-memory name is set before the database call, which
                                    // receives both the saved old name and the new one.
                                    playlist.Name = name;
                                    MusicCollectionLibrary.INSTANCE
                                            .RenameForMusicCollectionDataBase(Application.context,
                                                    oldName, playlist.Name, playlist);
                                    Main.SendAudioPlayActivityControl(404);
                                }
                            }
                        }
                    }
                    // The cast assumes the dialog handed to the listener is an AlertDialog; its
                    // decor view is used to hide the keyboard.
                    WindowHelper.hideSoftInput(Application.context,
                            ((AlertDialog)dialog).getWindow().getDecorView());
                }
            };
            // 24 dp converted to pixels for the screen density, used as padding on all four sides
            // of the text field.
            final int padding = TypedValueHelper.dp2px(Application.context, 24.0F);
            final BlurDialog.Builder builder = new BlurDialog.Builder(context);
            builder.setTitle(Application.string(R.string.rename));
            builder.setView(editText, padding, padding, padding, padding);
            builder.setPositiveButton(Application.string(R.string.sure),
                    positiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);
            builder.setCancelable(true);
            final BlurDialog dialog = builder.create();
            dialog.show();
            // Done after show: clearing FLAG_ALT_FOCUSABLE_IM and forcing the soft input state to
            // visible bring up the keyboard with the dialog, so the name can be edited at once.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch(Exception e)
        {
            Alert.showAlertMessage(e.toString());
        }
    }
}
