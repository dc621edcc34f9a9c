/*
 * Shows a cancelable blurred menu of actions for one album, which is either passed in or looked up
 * by id in the player's album list. The menu has a single entry, and picking it opens the
 * add-to-playlist dialog through MusicCollectionManager. Each entry's Id links the list row to the
 * action chosen in the click listener's switch.
 */
package App.Ui;

import App.Alert;
import App.Application;
import App.Ui.Items.ViewItem;

import Library.Album;

import UI.Dialog.BlurDialog;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class AlbumManager
{
  public static final AlbumManager INSTANCE = new AlbumManager();

  public void menuOfAlbum(final Activity activity, int albumId)
  {
    Album album = AudioPlayerUsers.AlbumList.get(albumId);
    // An unknown album id gives a null lookup, so no menu is shown.
    if (album != null)
      nenuOfAlbum(activity, album);
  }

  public void nenuOfAlbum(final Activity activity, final Album album)
  {
    try
    {
      List<ListItemContent> menuItem = new ArrayList<>();

      ListItemContent ListItemContent = new ListItemContent();
      ListItemContent.ViewHolderClass = ViewItem.class;
      ListItemContent.Title = Application.string(R.string.add_to_playlist);
      // Id 1 must match case 1 in the click listener, or the row does nothing when tapped.
      ListItemContent.Id = 1;
      menuItem.add(ListItemContent);

      final ListContentAdapter listContentAdapter = new ListContentAdapter(Application.context, menuItem);
      listContentAdapter.notifyDataSetChanged();

      DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int position)
        {
          if (listContentAdapter == null)
            return;
          // The tapped position selects the adapter item, and that item's Id, not its position,
          // decides the action.
          ListItemContent ListItemContent = listContentAdapter.getListItemContent(position);
          switch (ListItemContent.Id)
          {
            case 1:
              MusicCollectionManager.INSTANCE.AddMusicToMusicCollection(activity, album);
              break;
            default:
              break;
          }
        }
      };

      BlurDialog.Builder builder = new BlurDialog.Builder(activity);

      builder.setAdapter(listContentAdapter, onClickListener);

      builder.setCancelable(true);

      builder.create().show();
    }
    catch (Exception E)
    {
      // Any exception while building or showing the dialog is shown to the user as its text
      // instead of propagating.
      Alert.showAlertMessage(E.toString());
    }
  }
}
