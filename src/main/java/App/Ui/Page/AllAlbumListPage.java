/*
 * Lists every album in the global AudioPlayerUsers.AlbumList, one row per album, with a
 * description made of artist, song count and year, and shows the count in the title. Tapping a row
 * opens AlbumPage with that album under "Album". The action buttons open the sort dialog and the
 * search page, and tapping the title scrolls to the top. Intents with the action "UpdateAlbumList"
 * rebuild the rows, and "ScrollToPosition" scrolls to the album of the current song, found in the
 * same order as the rows.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.Dialogs.SelectAllAlbumSortMethodDialog;
import App.Ui.Items.AlbumItem;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Album;
import Library.Music;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class AllAlbumListPage extends BaseSingleCaseListViewPage {

    private String Order;
    private AlbumItem.OnClickListener OnClickListener;
    private AlbumItem.CustomOnViewBindListener CustomOnViewBindListener;
    private OnViewBindListener CustomOnImageViewBindListener;


    public AllAlbumListPage(){
        setPageName(Application.string(R.string.album));
    }


    @Override
    protected void OnReStart(Bundle bundle) {
        super.OnReStart(bundle);

        // A restart rebuilds only when no rows exist, so an existing list keeps its content and
        // scroll position.
        if(listContentAdapter == null || listContentAdapter.getCount() == 0) init();
    }

    @Override
    public void OnIntentAction(Intent intent) {
        if(intent != null){
            String ActionValue = intent.GetStringExtra("Action");

            // Calling equalsIgnoreCase on the literal makes a missing action harmless; unknown
            // actions are ignored.
            if("ScrollToPosition".equalsIgnoreCase(ActionValue)){
                SetLisViewSmoothScrollToPosition();
            }else if("UpdateAlbumList".equalsIgnoreCase(ActionValue)){
                init();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Both buttons are routed by their Id values through onClick.
        addActionViewFromAnimationButton(Id.SelectSortMethodButton,
                Application.string(R.string.sort), AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSortMethod());
        addActionViewFromAnimationButton(Id.SearchButton,
                Application.string(R.string.search), AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSearch());
    }

    @Override
    protected void init() {
        super.init();
        // Without an album map, the method returns before clearing, leaving the current rows.
        if(AudioPlayerUsers.AlbumList == null) return;

        if(listContentAdapter != null) listContentAdapter.Clear();

        // Rows follow the iteration order of AlbumList.values(); the scroll lookup in
        // SetLisViewSmoothScrollToPosition relies on that same order.
        Collection<Album> collection = AudioPlayerUsers.AlbumList.values();
        if(collection == null) return;

        // The listeners are created once and reused, and the click listener is given each new
        // adapter further down.
        if(OnClickListener == null) OnClickListener = new AlbumItem.OnClickListener(GetActivity(), listView);

        if(CustomOnViewBindListener == null) CustomOnViewBindListener = new AlbumItem.CustomOnViewBindListener(OnClickListener);

        Album[] AlbumArray = collection.toArray(new Album[collection.size()]);

        List<ListItemContent> itemList = new ArrayList<>( AlbumArray.length );

        final String text_songs = Application.string(R.string.songs);

        // A single-element array reused as the format arguments, holding the current album's song
        // count.
        final Object[] songs = new Object[1];

        StringBuilder d = new StringBuilder();

        for (int Index = 0; Index < AlbumArray.length; Index ++){
            Album album = AlbumArray[Index];

            // One builder is reused for every row and reset here. The year is appended only when
            // Date is positive, so an album with Date 0 shows just the artist and song count.
            d.setLength(0);

            ListItemContent item = new ListItemContent();
            item.ViewHolderClass = AlbumItem.class;
            item.Title = album.Name;
            songs[0] = album.Count;
            d.append(album.Artist).append(' ').append( String.format(text_songs, songs) );
            if(album.Date > 0) d.append(' ').append(album.Date);
            item.Description = d.toString();
            item.Id = album.Id;
            item.Tag = album;
            itemList.add(item);
        }

        listContentAdapter = new ListContentAdapter(GetContext(), itemList);
        listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);
        OnClickListener.SetAdapter(listContentAdapter);
        listContentAdapter.notifyDataSetChanged();

        listView.setAdapter(listContentAdapter);

        // For 42 albums the title reads the album label followed by " (42)".
        setTitle(Application.string(R.string.album) + " (" + AlbumArray.length + ")");
    }

    /**
     * Finds the index of the current song's album in values() order, which equals its row
     * position. If no album matches, or an exception is caught, the index stays 0 and the list
     * scrolls to the top. With no current song or no albums, it returns without scrolling.
     */
    private void SetLisViewSmoothScrollToPosition(){
        if(listView == null) return;

        int AlbumPositionInListView = 0;
        try {
            Music music = AudioPlayerUsers.GetMusic();
            if(music == null) return;

            int AlbumId = music.AlbumId;
            int AlbumArrayListPosition = 0;
            if(AudioPlayerUsers.AlbumList != null){
                Collection<Album> collection = AudioPlayerUsers.AlbumList.values();
                if(collection == null) return;

                Album[] AlbumArray = collection.toArray(new Album[collection.size()]);
                if(AlbumArray == null || AlbumArray.length <= 0) return;

                for(Album al : AlbumArray){
                    if(al.Id == AlbumId){
                        AlbumPositionInListView = AlbumArrayListPosition;
                    }
                    AlbumArrayListPosition ++;
                }
            }
        }catch (Exception e){
            Alert.showAlertMessageInUIThread(e.toString());
        }

        final int albumPosition = AlbumPositionInListView;
        // Posted so the scroll runs after pending layout. It lands the row at the top edge (offset
        // 0) over 52 * 6 = 312 ms.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFromTop(albumPosition, 0, 52 * 6);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case Id.SelectSortMethodButton:
                new SelectAllAlbumSortMethodDialog(GetActivity());
                break;
            case Id.SearchButton:
                Intent intent = new Intent( SearchAllMusicListPage.class );
                intent.PutExtra("From", "Album");
                StartActivityPage(intent);
                break;
            case R.id.PageTitle:
                ListViewUtils.SetLisViewSmoothScrollToPosition(listView, 0);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listContentAdapter == null) return;
        ListItemContent item = listContentAdapter.getListItemContent(position);

        Intent intent = new Intent( AlbumPage.class );
        intent.PutExtra("From", "Album");
        // The Album object goes under the "Album" key, which AlbumPage reads when it is created or
        // restarted.
        intent.PutExtra("Album", item.Tag);
        StartActivityPage(intent);
    }

    /**
     * Ids 100 and 101 for the action buttons; they share onClick's switch with R.id.PageTitle.
     */
    private static class Id{
        public static final int SelectSortMethodButton = 100;
        public static final int SearchButton = SelectSortMethodButton + 1;
    }
}
