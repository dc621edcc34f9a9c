/*
 * Shows every playlist in the music collection library as a drag-sortable list and handles
 * opening, reordering, creating, deleting, renaming and M3U import/export of playlists. init turns
 * the library's collections into list rows; OnReStart and an "update" intent call it again so the
 * rows follow library changes. Dropping a dragged row moves it in the adapter and makes the same
 * move in the library. Menu dialogs use small option adapters, and each option's Id picks the
 * action. Slow import/export work runs on one background thread at a time, guarded by a volatile
 * flag, while a loading dialog is shown.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.Dialogs.CreatePlaylistDialog;
import App.Ui.Dialogs.LoadingDialog;
import App.Ui.Dialogs.RenameForPlaylistDialog;
import App.Ui.Items.MusicCollectionItem;
import App.Ui.Items.ViewItem;
import App.Ui.Page.Base.BaseSingleCaseDragSortListViewPage;
import App.Ui.Page.PlaylistPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.MusicCollection;
import Library.MusicCollectionLibrary;
import Library.MusicPlayListUtil;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.Dialog.BlurDialog;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import Widget.DragSortListView;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.R;

public class AllPlaylistPage extends BaseSingleCaseDragSortListViewPage {

    /**
     * View ids for the two action buttons added in initView; onClick matches clicked views against
     * these values.
     */
    private static class Id {
        public static final int CreateCollectionButton = 101;
        public static final int MenuButton = 102;
    }

    private ArrayList<Integer> playlists = new ArrayList<>();

    /**
     * Kept across tasks so createIfNeeded can reuse it; the worker thread hides it when its task
     * ends.
     */
    private LoadingDialog loadCustomDialog;
    /**
     * Written by the worker thread and read on the UI thread, hence volatile; it stays true from
     * startTaskThread until the worker's finally block.
     */
    private volatile boolean isTaskThreadRuning = false;
    /**
     * Created once in init and reused on later rebuilds; init hands it each new adapter so its
     * actions reach the current rows.
     */
    private MusicCollectionItem.OnClickAnimationButtonListener onClickAnimationButtonListener;
    private MusicCollectionItem.CustomOnViewBindListener customOnViewBindListener;
    private OnViewBindListener customOnImageViewBindListener;
    /**
     * Moves a dropped row, for example drop(3, 0) takes the row at 3 and inserts it at 0, then
     * asks the library to make the same move so its stored order matches.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            listContentAdapter.notifyDataSetChanged();

            // The row is read before remove because removing shifts every later position down by
            // one.
            ListItemContent listItemContent = (ListItemContent) listContentAdapter.getItem(from);
            listContentAdapter.remove(from);
            listContentAdapter.Insert(to, listItemContent);

            // The library gets the same indices, so its order matches the list only while each row
            // sits at its library index, as init builds them.
            MusicCollectionLibrary.INSTANCE.DragMusicCollectionToNewPosition(Application.context, from, to);
        }
    };
    /**
     * Removes the row from the adapter only; the library is not touched.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            listContentAdapter.notifyDataSetChanged();

            listContentAdapter.remove(which);
        }
    };
    /**
     * Sets the drag auto-scroll speed from w, the drag position fraction, in three bands.
     */
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // For example w = 0.8 gives 9.6 and w = 0.5 gives 2.5; above 0.98, a list of 20 rows
            // gives 20 / 0.001 = 20000.
            if (w > 0.7f && w < 0.98f) {
                return 12 * w;
            } else if (w > 0.98f) {
                return listContentAdapter.getCount() / 0.001f;
            } else {
                return 5 * w;
            }
        }
    };

    public AllPlaylistPage() {
        setPageName(Application.string(R.string.playlist));
    }

    /**
     * Rebuilds when there are no rows yet, or when the library's count differs from the row count,
     * for example 5 collections against 4 rows. If the library is empty, existing rows are kept.
     */
    @Override
    protected void OnReStart(Bundle bundle) {
        super.OnReStart(bundle);
        if (listContentAdapter == null || listContentAdapter.getCount() == 0) {
            init();
        } else if (MusicCollectionLibrary.INSTANCE.IsNotEmpty()
                && MusicCollectionLibrary.INSTANCE.GetSize() != listContentAdapter.getCount()) {
            init();
        }
    }

    /**
     * Only the "update" action is handled. The delete confirmation and the import task send it to
     * rebuild the list; other actions are ignored.
     */
    @Override
    public void OnIntentAction(Intent intent) {
        if (intent != null) {
            String action = intent.GetStringExtra("Action");
            if ("update".equals(action)) {
                init();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        addActionViewFromAnimationButton(Id.CreateCollectionButton, Application.string(R.string.create),
                AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForAdd());

        addActionViewFromAnimationButton(Id.MenuButton, Application.string(R.string.menu),
                AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForMenu());

        // Registers the drop listener and scroll profile with the list.
        setDragSortListView(1145141919, 2, -1, 0, 0, true, false, Color.TRANSPARENT,
                dropListener, dragScrollProfile, null);
    }

    @Override
    protected void init() {
        super.init();

        List<ListItemContent> listForCollectionComponent;

        if (listContentAdapter != null) {
            listContentAdapter.Clear();
        }

        if (onClickAnimationButtonListener == null) {
            onClickAnimationButtonListener = new MusicCollectionItem.OnClickAnimationButtonListener(this, listView);
        }
        if (customOnViewBindListener == null) {
            customOnViewBindListener = new MusicCollectionItem.CustomOnViewBindListener(onClickAnimationButtonListener);
        }

        // An empty library leaves the adapter null, so setAdapter below empties the list and
        // onItemClick returns early.
        if (MusicCollectionLibrary.INSTANCE.IsNotEmpty()) {
            int length = MusicCollectionLibrary.INSTANCE.GetSize();
            // Copies the collections into an array sized by GetSize. If the list holds fewer
            // elements, toArray leaves the extra slots null, and the loop skips them.
            MusicCollection[] collections = MusicCollectionLibrary.INSTANCE.GetMusicCollectionList().toArray(new MusicCollection[length]);
            listForCollectionComponent = new ArrayList<>(length);

            String text_songs = Application.string(R.string.songs);
            MusicCollection musicCollection;
            ListItemContent ItemContent;

            for (int i = 0; i < length; ++i) {
                musicCollection = collections[i];
                if (musicCollection != null) {
                    ItemContent = new ListItemContent();
                    ItemContent.ViewHolderClass = MusicCollectionItem.class;

                    ItemContent.Title = musicCollection.Name;
                    ItemContent.Description = String.format(text_songs, musicCollection.Count);
                    // Id is the array index, so skipped null slots leave gaps in the Ids. Tag
                    // keeps the collection for onItemClick.
                    ItemContent.Id = i;
                    ItemContent.Tag = musicCollection;

                    listForCollectionComponent.add(ItemContent);
                }
            }

            // A new adapter is made on every rebuild, so the view-bind and click listeners are
            // attached to it again here.
            listContentAdapter = new ListContentAdapter(GetContext(), listForCollectionComponent);
            listContentAdapter.SetOnViewHolderBindListener(customOnViewBindListener);
            onClickAnimationButtonListener.SetAdapter(listContentAdapter);
            listContentAdapter.notifyDataSetChanged();
        } else {
            listContentAdapter = null;
        }

        listView.setAdapter(listContentAdapter);
    }

    /**
     * Posting to the list view delays the scroll until pending layout work runs. Invalid positions
     * are ignored, and the scroll takes 300 ms.
     */
    private void setListViewSelectionToPosition(final int position) {
        if (listView != null && position != AdapterView.INVALID_POSITION) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(position, 0, 300);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case Id.CreateCollectionButton:
                new CreatePlaylistDialog(GetActivity());
                break;
            case Id.MenuButton:
                showMenuDialog();
                break;
            // Tapping the page title scrolls back to the first playlist.
            case R.id.PageTitle:
                setListViewSelectionToPosition(0);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listContentAdapter == null) {
            return;
        }

        ListItemContent itemContent = listContentAdapter.getListItemContent(position);

        Intent intent = new Intent(PlaylistPage.class);
        intent.PutExtra("MusicCollection", itemContent.Tag);
        StartActivityPage(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Builds a per-playlist menu with export (Id 0), rename (Id 1) and delete (Id 2). Any
     * exception while building or showing it is shown as an alert.
     */
    public void showMoreMenuDialog(final MusicCollection playlist) {
        try {
            List<ListItemContent> list = new ArrayList<>();
            ListContentAdapter contentAdapter;
            ListItemContent itemContent;

            itemContent = new ListItemContent();
            itemContent.ViewHolderClass = ViewItem.class;
            itemContent.Title = Application.string(R.string.export_playlist_to_m3u);
            itemContent.Description = Application.stringFormatArgs(R.string.export_playlist_to_m3u_description, MusicPlayListUtil.getPlaylistExportFolderPath());
            itemContent.Id = 0;
            list.add(itemContent);

            itemContent = new ListItemContent();
            itemContent.ViewHolderClass = ViewItem.class;
            itemContent.Title = Application.string(R.string.rename);
            itemContent.Id = 1;
            list.add(itemContent);

            itemContent = new ListItemContent();
            itemContent.ViewHolderClass = ViewItem.class;
            itemContent.Title = Application.string(R.string.delete);
            itemContent.Id = 2;
            list.add(itemContent);

            contentAdapter = new ListContentAdapter(GetContext(), list);
            contentAdapter.notifyDataSetChanged();

            // Chooses the action by the tapped row's Id rather than its position. Export goes to
            // the background thread with the playlist as its second argument.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (contentAdapter == null) {
                        return;
                    }

                    ListItemContent itemContent = contentAdapter.getListItemContent(which);

                    switch (itemContent.Id) {
                        case 0:
                            startTaskThread("exportPlayList", playlist);
                            break;
                        case 1:
                            new RenameForPlaylistDialog(GetActivity(), playlist);
                            break;
                        case 2:
                            showConfirmToDeleteDialog(playlist);
                            break;
                    }
                }
            };
            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
            builder.setTitle(playlist.Name);
            builder.setAdapter(contentAdapter, onClickListener);
            builder.setCancelable(true);

            builder.create().show();
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * After confirmation, deletes the playlist's database by name, then sends "update" to this
     * page class so the list is rebuilt.
     */
    private void showConfirmToDeleteDialog(final MusicCollection playlist) {
        try {
            DialogInterface.OnClickListener PositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (playlist != null) {
                        MusicCollectionLibrary.INSTANCE.DeleteAnMusicCollectionDataBase(GetContext(), playlist.Name);

                        SendActionToPage("update", AllPlaylistPage.class);
                    }
                }
            };

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());

            builder.setMessage(Application.stringFormatArgs(R.string.delete_confirmation_dialog, playlist.Name));
            builder.setPositiveButton(Application.string(R.string.sure), PositiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);

            builder.setCancelable(true);
            builder.create().show();
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Page-level menu with import all (Id 0) and export all (Id 1). Each option opens a
     * confirmation dialog before any work starts.
     */
    private void showMenuDialog() {
        try {
            List<ListItemContent> list = new ArrayList<>();
            ListContentAdapter contentAdapter;
            ListItemContent itemContent;

            itemContent = new ListItemContent();
            itemContent.ViewHolderClass = ViewItem.class;
            itemContent.Title = Application.string(R.string.import_all_playlist_from_m3u);
            itemContent.Description = Application.string(R.string.import_all_playlist_from_m3u_description);
            itemContent.Id = 0;
            list.add(itemContent);

            itemContent = new ListItemContent();
            itemContent.ViewHolderClass = ViewItem.class;
            itemContent.Title = Application.string(R.string.export_all_playlist_to_m3u);
            itemContent.Description = Application.stringFormatArgs(R.string.export_playlist_to_m3u_description, MusicPlayListUtil.getPlaylistExportFolderPath());
            itemContent.Id = 1;
            list.add(itemContent);

            contentAdapter = new ListContentAdapter(GetContext(), list);
            contentAdapter.notifyDataSetChanged();

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (contentAdapter == null) {
                        return;
                    }

                    ListItemContent itemContent = contentAdapter.getListItemContent(which);

                    switch (itemContent.Id) {
                        case 0:
                            importAllPlayListDialog();
                            break;
                        case 1:
                            exportAllPlayListDialog();
                            break;
                    }
                }
            };

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());

            builder.setAdapter(contentAdapter, onClickListener);
            builder.setCancelable(true);

            builder.create().show();
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Asks for confirmation, then starts the "importAllPlayList" task on the background thread.
     */
    private void importAllPlayListDialog() {
        try {
            DialogInterface.OnClickListener PositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTaskThread("importAllPlayList");
                }
            };

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());

            builder.setMessage(Application.string(R.string.import_all_playlist_from_m3u_dialog));
            builder.setPositiveButton(Application.string(R.string.sure), PositiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);

            builder.setCancelable(true);
            builder.create().show();
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Asks for confirmation, then starts the "exportAllPlayList" task on the background thread.
     */
    private void exportAllPlayListDialog() {
        try {
            DialogInterface.OnClickListener PositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTaskThread("exportAllPlayList");
                }
            };

            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());

            builder.setMessage(Application.string(R.string.export_all_playlist_to_m3u_dialog));
            builder.setPositiveButton(Application.string(R.string.sure), PositiveButtonOnClickListener);
            builder.setNegativeButton(Application.string(R.string.cancel), null);

            builder.setCancelable(true);
            builder.create().show();
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * objects[0] is the task name, and objects[1] is the playlist for "exportPlayList". While a
     * task is running, new calls return at once and are not queued.
     */
    private void startTaskThread(final Object... objects) {
        if (isTaskThreadRuning) {
            return;
        }
        // The flag is set on the calling thread before the worker starts, so a second tap cannot
        // slip in between.
        isTaskThreadRuning = true;

        loadCustomDialog = LoadingDialog.createIfNeeded(loadCustomDialog);
        loadCustomDialog.show(GetActivity());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context context = App.Application.context;
                final String taskName = (String) objects[0];

                // Failures are reported with the UI-thread alert because this code runs on the
                // worker thread. An unknown name does nothing, but the dialog is still shown and
                // hidden.
                try {
                    switch (taskName) {
                        case "importAllPlayList":
                            MusicPlayListUtil.startUpdateMusicPlayList(context);
                            break;
                        case "exportPlayList":
                            MusicCollection playlist = (MusicCollection) objects[1];
                            MusicPlayListUtil.exportMusicPlayList(Application.context, playlist);
                            break;
                        case "exportAllPlayList":
                            MusicPlayListUtil.exportAllMusicPlayList(context);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Alert.showAlertMessageInUIThread(e.toString());
                }

                try {
                    // Only the import task triggers a list rebuild.
                    if ("importAllPlayList".equalsIgnoreCase(taskName)) {
                        SendActionToPage("update", AllPlaylistPage.class);
                    }
                } catch (Exception e) {
                    Alert.showAlertMessageInUIThread(e.toString());
                } finally {
                    // Hiding the dialog cannot stop the flag from being cleared, because any
                    // exception from it is caught here.
                    try {
                        if (loadCustomDialog != null) {
                            loadCustomDialog.hide();
                        }
                    } catch (Exception e) {
                    }

                    System.gc();
                    // The flag is cleared last, so a new task can start only after this one has
                    // hidden its dialog.
                    isTaskThreadRuning = false;
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
