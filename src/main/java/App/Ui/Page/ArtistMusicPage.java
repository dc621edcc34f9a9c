/*
 * Shows the songs of one artist handed in through a page bundle, as a list with an artist info
 * header row followed by one row per song. SetArtist reads the bundle on creation and on restart.
 * init rebuilds the rows and records the song IDs in MusicCollectionList in display order. The
 * first song tap sends that ID list to AudioPlayerUsers as the play list and then plays the tapped
 * song. A long click looks the IDs up in AudioPlayerUsers.MusicList and opens a multiple choice
 * page. OnDestroy releases the image loader and nulls the ID list, after which both click handlers
 * return early.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.ArtistInfoItem;
import App.Ui.Page.Base.BaseListViewPage;
import App.Ui.UiImageLoader;
import App.Ui.UiImageLoaderHelper;

import Library.Artist;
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

public class ArtistMusicPage extends BaseListViewPage {
    private Artist Artist;
    private ArrayList<Music> ArtistMusic;

    /**
     * Song IDs in row order: row i+1 shows song i and index i holds its Id, because row 0 is the
     * header.
     */
    private ArrayList<Integer> MusicCollectionList = new ArrayList<>();

    private UiImageLoader UiImageLoader;
    private OnViewBindListener ArtistInfoCustomOnImageViewBindListener;
    private ArtistInfoItem.OnClickListener OnClickListener;
    private ArtistInfoItem.CustomOnViewBindListener CustomOnViewBindListener;

    private OnViewBindListener CustomOnImageViewBindListener;
    /**
     * Becomes true after the play list has been sent once. It is reset whenever the artist
     * changes or the page restarts, so the next tap sends this page's list.
     */
    private boolean SetPlayListFlag;

    public ArtistMusicPage() {
        setPageName("");
    }

    /**
     * A missing or wrong-typed value sets its field to null. The result is true only when the
     * Artist reference differs from the previous one (identity, not equals), and ArtistMusic is
     * replaced either way. A null bundle changes nothing and returns false.
     */
    private boolean SetArtist(final Bundle bundle) {
        if (bundle == null)
            return false;

        boolean IsChange = false;
        Object value;

        // 更新 Artist
        Artist OldArtist = Artist;
        if (null != (value = bundle.Get("Artist"))) {
            if (value instanceof Artist) {
                Artist = (Artist) value;
            } else {
                Artist = null;
            }
        } else {
            Artist = null;
        }

        if (OldArtist != Artist) {
            IsChange = true;
        }

        // 更新 ArtistMusic
        if (null != (value = bundle.Get("ArtistMusic"))) {
            if (value instanceof ArrayList) {
                // The cast checks only that the value is an ArrayList; element types are not
                // checked at runtime.
                ArtistMusic = (ArrayList<Music>) value;
            } else {
                ArtistMusic = null;
            }
        } else {
            ArtistMusic = null;
        }

        return IsChange;
    }

    @Override
    protected void onCreatePrepare(Bundle Bundle) {
        super.onCreatePrepare(Bundle);
        // Here the flag is cleared only for a new artist, while OnReStart clears it on every
        // restart.
        if (SetArtist(Bundle)) {
            SetPlayListFlag = false;
        }
    }

    @Override
    protected void OnReStart(Bundle Bundle) {
        super.OnReStart(Bundle);
        SetPlayListFlag = false;
        // With a changed artist, the header listeners built for the old Artist are dropped so init
        // creates new ones. With the same artist the current rows stay as they are.
        if (SetArtist(Bundle)) {
            OnClickListener = null;
            CustomOnViewBindListener = null;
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

        // Both are cleared before the early returns below, so a page with no artist or no songs
        // shows no rows and holds no stale IDs.
        if (listContentAdapter != null)
            listContentAdapter.Clear();

        if (MusicCollectionList != null) {
            MusicCollectionList.clear();
        }

        // The bind listener for song row images is created once and kept for the page's lifetime.
        if (CustomOnImageViewBindListener == null)
            CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE.CreateImageViewBindListener(Application.context);

        // Created once per artist. OnReStart clears both listeners when the artist changes.
        if (OnClickListener == null)
            OnClickListener = new ArtistInfoItem.OnClickListener(GetActivity(), Artist);
        if (CustomOnViewBindListener == null)
            CustomOnViewBindListener = new ArtistInfoItem.CustomOnViewBindListener(OnClickListener);

        if (UiImageLoader == null) {
            UiImageLoader = new UiImageLoader();
        }

        if (ArtistInfoCustomOnImageViewBindListener == null)
            ArtistInfoCustomOnImageViewBindListener = new UiImageLoaderHelper.CustomOnImageViewBindListener(UiImageLoader, this);

        // Without an artist or songs the list stays empty, and song taps find nothing to play.
        if (Artist == null || ArtistMusic == null || ArtistMusic.isEmpty()) return;

        final Music[] ArtistMusicArray = ArtistMusic.toArray(new Music[ArtistMusic.size()]);
        if (ArtistMusicArray == null || ArtistMusicArray.length <= 0) return;

        // 歌手图片
        String ImagePath = ArtistMusicArray[0].Path;

        // The capacity is the song count, while the list holds one more row for the header.
        final List<ListItemContent> List = new ArrayList<>(ArtistMusicArray.length);
        ListItemContent ItemContent;

        ItemContent = new ListItemContent();
        ItemContent.ViewHolderClass = ArtistInfoItem.class;
        ItemContent.Title = Artist.Name;
        ItemContent.Description = String.valueOf(Artist.Count);
        // Id -100 marks the header, and song rows use 0..n-1, so the two never collide. The Tag
        // carries the Artist, the first song's path for the image, and the loader-backed bind
        // listener.
        ItemContent.Id = -100;
        ItemContent.Tag = new Object[]{Artist, ImagePath, ArtistInfoCustomOnImageViewBindListener};
        List.add(ItemContent);

        // For three songs this gives rows 1..3 with Ids 0..2 and three IDs in the same order, so
        // the play list matches what is shown.
        for (int Index = 0; Index < ArtistMusicArray.length; Index++) {
            final Music music = ArtistMusicArray[Index];
            ItemContent = new ListItemContent();
            ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW;
            ItemContent.Title = music.Title;
            ItemContent.Description = music.Artist;
            ItemContent.Id = Index;
            ItemContent.Tag = music;
            List.add(ItemContent);
            MusicCollectionList.add(music.Id);
        }

        // A new adapter replaces the cleared one on each rebuild.
        listContentAdapter = new ListContentAdapter(GetContext(), List);
        listContentAdapter.SetOnImageViewBindListener(CustomOnImageViewBindListener);
        listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);
        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);
    }

    @Override
    public void onClick(View view) {
        view.getId();
        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (MusicCollectionList == null) return;

        //noinspection unchecked
        final ListItemContent ItemContent = listContentAdapter.getListItemContent(position);
        // Only song rows carry a Music tag; the header's Tag is an Object[], so a tap on it
        // returns here.
        if (ItemContent.Tag == null || !(ItemContent.Tag instanceof Music)) return;

        if (!SetPlayListFlag) {
            SetPlayListFlag = true;
            // The list is sent once per artist or restart, so later taps only switch songs.
            AudioPlayerUsers.SetPlayList(MusicCollectionList);
        }

        AudioPlayerUsers.PlayMusicFromID(((Music) ItemContent.Tag).Id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listContentAdapter == null || MusicCollectionList == null)
            return false;

        //noinspection unchecked
        final ListItemContent listItemContent = listContentAdapter.getListItemContent(position);
        Music music;

        try {
            if ((music = (Music) listItemContent.Tag) != null) {
                final Integer[] MusicArray = MusicCollectionList.toArray(new Integer[MusicCollectionList.size()]);
                if (MusicArray == null) return false;

                final ArrayList<Object> List = new ArrayList<>(MusicArray.length);
                // IDs whose song is no longer in MusicList are skipped, so List can be shorter
                // than the rows.
                for (Integer MusicID : MusicArray) {
                    final Music _Music = AudioPlayerUsers.MusicList.get(MusicID);
                    if (_Music != null) List.add(_Music);
                }

                // The long-pressed song starts as the only selected entry.
                final ArrayList<Object> SelectedList = new ArrayList<>(Arrays.asList(new Music[]{music}));
                MultipleChoiceListPageHelper.StartFromMusicList(this, List, SelectedList, position, listView.getFirstVisiblePosition());
            }
        } catch (final Exception E) {
            Alert.showAlertMessageInUIThread(E.toString());
        }

        // The long click counts as handled even after an exception has been reported.
        return true;
    }

    @Override
    protected void OnDestroy() {
        super.OnDestroy();
        // Sends control code 205 with "Color" and no data on every destroy.
        Main.SendAudioPlayActivityControl(205, "Color", null);
        if (UiImageLoader != null) {
            UiImageLoader.Release();
            UiImageLoader = null;
        }
        if (MusicCollectionList != null) {
            MusicCollectionList.clear();
            // A null list makes later clicks return early.
            MusicCollectionList = null;
        }
    }
}
