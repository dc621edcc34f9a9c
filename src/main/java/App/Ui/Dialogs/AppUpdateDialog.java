/*
 * Builds an update notice from a LastRelease and shows it in a dialog whose positive button opens
 * the first asset's download URL. Nothing is shown when the release is null or its asset list is
 * null or empty, and any exception is shown as an alert.
 */
package App.Ui.Dialogs;

import App.Alert;
import App.Application;
import App.Update.LastRelease;

import UI.Dialog.BlurDialog;

import Util.Utils;

import android.content.Context;
import android.content.DialogInterface;

import music.hifistatus.R;

public class AppUpdateDialog
{
	// region Constructor
	public AppUpdateDialog(Context context, LastRelease LastRelease)
	{
		try
		{
			if (LastRelease == null) return;

			if (LastRelease.assets == null ||  LastRelease.assets.isEmpty()) return;

			// Only the first asset is offered; its URL appears in the message and is captured for
			// the button handler.
			final String downloadUrl
					= LastRelease.assets.get(0).browser_download_url;
			// The message stacks three sections; each has a dash-prefixed label on one line and
			// its value on the next, with a blank line between sections.
			String message
					= "- " + Application.string(R.string.latest_version)
					+ "\n" + LastRelease.tag_name
					+ "\n\n- " + Application.string(R.string.download_link)
					+ "\n" + downloadUrl
					+ "\n\n- " + Application.string(R.string.updated_content)
					+ "\n" + LastRelease.body;

			DialogInterface.OnClickListener PositiveButtonOnClickListener
					= new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface Dialog, int Which)
				{
					Utils.openUri(Application.context, downloadUrl);
				}
			};

			BlurDialog.Builder UpdateBuilder = new BlurDialog.Builder(context);
			UpdateBuilder.setTitle(Application.string(R.string.update));
			UpdateBuilder.setMessage(message);
			UpdateBuilder.setPositiveButton(Application.string(R.string.open_link), PositiveButtonOnClickListener);
			UpdateBuilder.setCancelable(true);
			BlurDialog UpdateDialog = UpdateBuilder.create();
			UpdateDialog.show();
		}
		catch (Exception e)
		{
			Alert.showAlertMessage(e.toString());
		}
	}
}
