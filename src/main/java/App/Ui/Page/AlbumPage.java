/*
 * Shows the tracks of one album, taken from the bundle's "Album" entry, as a header row followed
 * by disc separator rows and one row per track. init fills both the adapter rows and
 * MusicCollectionList, the track ids in display order. Tapping a track sends that id list as the
 * play list, at most once per flag reset, and then plays the tapped track. A long press opens the
 * multi-select page seeded with the pressed track. onCreatePrepare and OnReStart reload the album
 * through setAlbum, and OnDestroy releases the image loader.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.Items.AlbumInfoItem;
import App.Ui.Page.Base.BaseListViewPage;
import App.Ui.UiImageLoader;
import App.Ui.UiImageLoaderHelper;

import Library.Album;
import Library.AlbumLibrary;
import Library.Music;

import UI.ActivityPage.Bundle;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;

public class AlbumPage extends BaseListViewPage{

    private Album Album;
    private AlbumInfoItem.OnClickListener OnClickListener;
    private AlbumInfoItem.CustomOnViewBindListener CustomOnViewBindListener;
    private OnViewBindListener CustomOnImageViewBindListener;
    private UiImageLoader UiImageLoader;
    private boolean SetPlayListFlag;

    private ArrayList<Integer> MusicCollectionList = new ArrayList<>();

    public AlbumPage(){
        setPageName("");
    }
    
    /**
     * Returns true only when the stored reference changes; albums are compared by identity, not
     * content. A null bundle changes nothing. A missing entry clears the album, while an entry of
     * another type keeps the current one.
     */
    private boolean setAlbum(Bundle bundle){
        if(bundle == null) return false;
        boolean IsChange = false;
        
        Album OldAlbum = Album;

        Object AlbumObject = bundle.Get("Album");
        if(AlbumObject != null){
            if(AlbumObject instanceof Album) Album = (Album)AlbumObject;
        }else{
            Album = null;
        }

        if(OldAlbum != Album) IsChange = true;
        return IsChange;
    }

    @Override
    protected void onCreatePrepare(Bundle bundle) {
        super.onCreatePrepare(bundle);
        
        if(setAlbum(bundle)){
            SetPlayListFlag = false;
        }
    }

    @Override
    protected void OnReStart(Bundle bundle) {
        super.OnReStart(bundle);
        
        SetPlayListFlag = false;
        if(setAlbum(bundle)){
            OnClickListener = null;
            CustomOnViewBindListener = null;
            // The rows are rebuilt only for a different album; a restart with the same album keeps
            // the existing list.
            init();
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void init() {
        super.init();
        // Without an album or a global music list, the method returns before clearing anything,
        // leaving the previous rows in place.
        if(Album == null) return;
        if(AudioPlayerUsers.MusicList == null) return;

        // Cleared so the id list always matches the rows built below.
        if(MusicCollectionList != null) MusicCollectionList.clear();

        // Listeners are created once per Album; an album change on restart rebuilds them.
        if(OnClickListener == null){
            OnClickListener = new AlbumInfoItem.OnClickListener(GetActivity(), Album);
        }

        if(CustomOnViewBindListener == null){
            CustomOnViewBindListener = new AlbumInfoItem.CustomOnViewBindListener(OnClickListener);
        }

        if(UiImageLoader == null){
            UiImageLoader = new UiImageLoader();
        }

        if(CustomOnImageViewBindListener == null){
            CustomOnImageViewBindListener = new UiImageLoaderHelper.CustomOnImageViewBindListener(UiImageLoader, this);
        }

        if(listContentAdapter != null) listContentAdapter.Clear();

        // For an album with no tracks, the old adapter is left cleared and no new one is set.
        Music[] MusicArrays = AlbumLibrary.GetMusicArraysForAlbum(Album);
        if(MusicArrays != null && MusicArrays.length > 0){
            // The first track's path is passed in the header row's Tag as the source for the
            // header image.
            String ImagePath = MusicArrays[0].Path;

            List<ListItemContent> list = new ArrayList<>( MusicArrays.length );

            ListItemContent item = new ListItemContent();
            item.ViewHolderClass = AlbumInfoItem.class;
            item.Title = Album.Name;
            item.Description = Album.Artist;
            // Header id -100, disc rows -1, -2, and so on, and track rows use their index into
            // MusicArrays, which is not their list position, since header and disc rows come
            // first.
            item.Id = -100;
            item.Tag = new Object[]{Album, ImagePath, CustomOnImageViewBindListener};
            list.add(item);

            // Disc starts at 0 and becomes -1 on the first pass, so the first track always opens a
            // disc row. For a first track with Disc 0: -1 < 0, and max(1, 0) gives "disc 1" with
            // id -1. Later tracks on disc 0 or 1 add nothing, and a track on disc 2 adds "disc 2".
            // A track whose disc is lower than an earlier one gets no row, so the order of the
            // tracks matters.
            int Disc = 0;
            String text_disc_number = Application.string(R.string.disc_number);

            for (int Index = 0; Index < MusicArrays.length; Index ++){
                Music m = MusicArrays[Index];

                if(Disc == 0) Disc = -1;
                // Collections flagged IsNotAlbum show neither disc rows nor track numbers.
                if(!Album.IsNotAlbum && Disc < m.Disc){
                    Disc = Math.max(1, m.Disc);
                    ListItemContent discItem = new ListItemContent();
                    discItem.ItemContent = ListItemContent.Item.DESCRIPTION;
                    discItem.Description = text_disc_number + " " + Disc;
                    discItem.Id = -Disc;
                    list.add(discItem);
                }

                ListItemContent musicItem = new ListItemContent();
                musicItem.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_COUNTTEXT;
                musicItem.Title = m.Title;
                musicItem.Description = m.Artist;
                if(!Album.IsNotAlbum && m.Track > 0) musicItem.CountText = String.valueOf(m.Track);
                musicItem.Id = Index;
                musicItem.Tag = m;
                list.add(musicItem);

                MusicCollectionList.add(m.Id);
            }

            listContentAdapter = new ListContentAdapter(GetContext(), list);
            listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);
            listContentAdapter.notifyDataSetChanged();
            listView.setAdapter(listContentAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(MusicCollectionList == null) return;

        // Header and disc rows carry no Music tag, so clicks on them are ignored here.
        ListItemContent listItemContent = listContentAdapter.getListItemContent(position);
        if(!(listItemContent.Tag instanceof Music)) return;

        // The play list is sent on the first click after each start or restart; later clicks only
        // change the track.
        if(!SetPlayListFlag){
            SetPlayListFlag = true;
            AudioPlayerUsers.SetPlayList(MusicCollectionList);
        }

        // Tracks are started by their Music id, not by row position.
        AudioPlayerUsers.PlayMusicFromID(((Music)listItemContent.Tag).Id);
        listItemContent.SetCheckBox();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(listContentAdapter == null || MusicCollectionList == null) return false;
        ListItemContent listItemContent = listContentAdapter.getListItemContent(position);

        try {

            if(listItemContent.Tag == null || !(listItemContent.Tag instanceof Music)) return false;

            Music music = (Music) listItemContent.Tag;
            if(music == null) return true;

            // Each id is looked up in the global MusicList, and ids with no entry are skipped, so
            // the list passed on can be shorter than the album.
            Integer[] ArraysIdList = MusicCollectionList.toArray(new Integer[MusicCollectionList.size()]);
            if(ArraysIdList == null) return false;

            ArrayList<Object> musicAllInfoList = new ArrayList<>(ArraysIdList.length);
            for(Integer i : ArraysIdList){
                Music m = AudioPlayerUsers.MusicList.get(i);
                if(m != null) musicAllInfoList.add(m);
            }

            ArrayList<Object> selectIdAllInfoList = new ArrayList<>( Arrays.asList(music) );

            // The pressed row and the first visible row are passed on so the multi-select page can
            // show the same scroll position.
            int ScrollToPosition = position;
            int FirstVisiblePosition = listView.getFirstVisiblePosition();

            MultipleChoiceListPageHelper.StartFromMusicList(
                    AlbumPage.this, musicAllInfoList, selectIdAllInfoList, ScrollToPosition, FirstVisiblePosition);
        }catch (Exception e){
            Alert.showAlertMessageInUIThread(e.toString());
        }

        return true;
    }

    @Override
    protected void OnDestroy() {
        super.OnDestroy();
        Main.SendAudioPlayActivityControl(205, "Color", null);
        // The loader is released and cleared, so a later init creates a new one.
        if(UiImageLoader != null){
            UiImageLoader.Release();
            UiImageLoader = null;
        }
    }
}
