/*
 * Shows a multi-choice dialog that lists every stored music collection. On confirm, it passes the
 * item given as Data to MusicCollectionManager, together with each collection whose row is
 * checked. Rows are built from an array snapshot of the library, and each row carries its
 * MusicCollection as Tag. The nested listener only toggles the tapped row's checked flag, and the
 * positive button reads those flags back from the adapter. The neutral button opens
 * CreatePlaylistDialog and builds a fresh instance of this dialog when that one is dismissed. Any
 * exception during setup is shown as an alert instead of the dialog.
 */
package App.Ui.Dialogs;

import App.Alert;
import App.Application;
import App.Ui.MusicCollectionManager;

import Library.MusicCollection;
import Library.MusicCollectionLibrary;

import UI.Dialog.BlurDialog;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.R;

public class AddMusicToPlaylistDialog
{
	public AddMusicToPlaylistDialog(final Context context, final Object Data)
	{
		try
		{
			List<ListItemContent> Data_ListViewItems;

			if (MusicCollectionLibrary.INSTANCE.IsNotEmpty())
			{
				int count = MusicCollectionLibrary.INSTANCE.GetSize();
				// The library list is copied into an array sized by GetSize, so the loop below
				// works on a fixed snapshot.
				MusicCollection[] MusicCollection = MusicCollectionLibrary.INSTANCE.GetMusicCollectionList().toArray(new MusicCollection[count]);

				if (MusicCollection == null || MusicCollection.length <= 0)
				{
					return;
				}

				Data_ListViewItems = new ArrayList<>(MusicCollection.length);
				String Text_Songs = Application.string(R.string.songs);

				for (int i = 0; i < MusicCollection.length; i++)
				{
					MusicCollection _MusicCollection = MusicCollection[i];
					if (_MusicCollection == null)
					{
						continue;
					}

					ListItemContent _ListItemContent = new ListItemContent();

					_ListItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
					_ListItemContent.Title = _MusicCollection.Name;
					// Text_Songs is a format pattern that takes the collection's Count, and it is
					// read once before the loop.
					_ListItemContent.Description = String.format(Text_Songs, _MusicCollection.Count);
					// Id is the index in the snapshot, so skipped null entries leave gaps: entries
					// [A, null, B] give rows with Ids 0 and 2.
					_ListItemContent.Id = i;
					_ListItemContent.Tag = _MusicCollection;

					Data_ListViewItems.add(_ListItemContent);
				}
			}
			else
			{
				// With an empty library the dialog still opens with no rows, so the create button
				// can still be reached.
				Data_ListViewItems = new ArrayList<>(0);
			}

			final ListContentAdapter listContentAdapter = new ListContentAdapter(Application.context, Data_ListViewItems);
			listContentAdapter.notifyDataSetChanged();

			DialogInterface.OnClickListener PositiveButtonOnClickListener
					= new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface Dialog, int Which)
				{
					if (listContentAdapter == null)
					{
						return;
					}

					List<ListItemContent> ListItemContents = listContentAdapter.GetList();
					ListItemContent[] _ListItemContent = ListItemContents.toArray
							(new ListItemContent[ListItemContents.size()]);

					ArrayList<MusicCollection> MusicCollections = new ArrayList<>();

					for (int i = 0; i < _ListItemContent.length; i++)
					{
						ListItemContent ListItemContent = _ListItemContent[i];

						// IsChecked is kept by the nested OnMultiChoiceClickListener, which
						// toggles it on each tap.
						if (ListItemContent.IsChecked)
						{
							Object Tag = ListItemContent.Tag;
							if (Tag != null && Tag instanceof MusicCollection)
							{
								MusicCollections.add(((MusicCollection) Tag));
							}
						}
					}
					// When no row is checked, no manager call is made.
					if (!MusicCollections.isEmpty())
					{
						MusicCollectionManager.INSTANCE.AddMusicToMusicCollection
								(MusicCollections.toArray(new MusicCollection[0]), Data);
					}
				}
			};

			DialogInterface.OnClickListener NeutralButtonOnClickListener
					= new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					DialogInterface.OnDismissListener OnDismissListener
							= new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// Reopening rebuilds the rows from the library, so a collection
							// created in the other dialog appears in the new list; this runs
							// whenever the create dialog is dismissed.
							new AddMusicToPlaylistDialog(context, Data);
						}
					};

					new CreatePlaylistDialog(context, OnDismissListener);
				}
			};

			OnMultiChoiceClickListener OnMultiChoiceClickListener
					= new OnMultiChoiceClickListener
					(
							listContentAdapter,
							Data
					);
			BlurDialog.Builder PlaylistBuilder = new BlurDialog.Builder(context);
			PlaylistBuilder.setTitle(Application.string(R.string.choose_playlist));
			PlaylistBuilder.setPositiveButton(Application.string(R.string.sure), PositiveButtonOnClickListener);
			PlaylistBuilder.setNegativeButton(Application.string(R.string.cancel), null);
			PlaylistBuilder.setNeutralButton(Application.string(R.string.create), NeutralButtonOnClickListener);
			// The adapter both renders the rows and holds their checked state, which is why the
			// same instance is shared with the positive-button listener.
			PlaylistBuilder.setMultiChoiceAdapter(listContentAdapter, null, OnMultiChoiceClickListener);
			PlaylistBuilder.setCancelable(true);
			BlurDialog PlaylistDialog = PlaylistBuilder.create();
			PlaylistDialog.show();
		}
		catch (Exception e)
		{
			Alert.showAlertMessage(e.toString());
		}
	}

	public void destroy()
	{
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			destroy();
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Toggles the tapped row's own flag instead of using the isChecked argument, so the
	 * ListItemContent stays the single record of what is selected.
	 */
	public static class OnMultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener
	{
		private ListContentAdapter listContentAdapter;
		private Object Data;

		public OnMultiChoiceClickListener(ListContentAdapter listContentAdapter, Object Data)
		{
			this.listContentAdapter = listContentAdapter;
			this.Data = Data;
		}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked)
		{
			if (listContentAdapter == null)
			{
				return;
			}

			// which is the tapped row position and is passed straight to the adapter lookup.
			ListItemContent ListItemContent = listContentAdapter.getListItemContent(which);
			ListItemContent.ToggleCheckBox();
		}

		public void destroy()
		{
			listContentAdapter = null;
			Data = null;
		}

		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				destroy();
			}
			finally
			{
				super.finalize();
			}
		}
	}
}
