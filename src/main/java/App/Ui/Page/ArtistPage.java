/*
 * Shows one artist's page: an info header, an "all songs" row, an album section label and the
 * artist's albums ordered by date. init collects matching songs from AudioPlayerUsers.MusicList,
 * sorts them through ArtistManager and takes the first for the header image. It resolves
 * Artist.AlbumID through AudioPlayerUsers.AlbumList. Tapping the all songs row opens
 * ArtistMusicPage with the artist and the collected songs under the keys that page reads. Tapping
 * an album row opens AlbumPage. A restart with a different artist drops the header listeners and
 * rebuilds.
 */
package App.Ui.Page;

import App.Application;
import App.Ui.ArtistManager;
import App.Ui.Items.ArtistInfoItem;
import App.Ui.Page.Base.BaseListViewPage;
import App.Ui.UiImageLoader;
import App.Ui.UiImageLoaderHelper;

import Library.Album;
import Library.Artist;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;

public class ArtistPage extends BaseListViewPage {
    private Artist Artist;
    /**
     * Filled by init and passed to ArtistMusicPage. OnDestroy clears it and sets it to null.
     */
    private ArrayList<Music> ArtistMusic = new ArrayList<>();

    private UiImageLoader UiImageLoader;
    private OnViewBindListener CustomOnImageViewBindListener;
    private ArtistInfoItem.OnClickListener OnClickListener;
    private ArtistInfoItem.CustomOnViewBindListener CustomOnViewBindListener;

    public ArtistPage() {
        setPageName("");
    }

    /**
     * Unlike in ArtistMusicPage, a value that is not an Artist leaves the previous Artist in
     * place, and only a missing key sets it to null. The result is true when the reference
     * changes.
     */
    private boolean SetArtist(final Bundle bundle) {
        if (bundle == null)
            return false;

        boolean IsChange = false;
        Object value;
        Artist OldArtist = Artist;
        if ((value = bundle.Get("Artist")) != null) {
            if (value instanceof Artist) {
                Artist = (Artist) value;
            }
        } else {
            Artist = null;
        }

        if (OldArtist != Artist) {
            IsChange = true;
        }

        return IsChange;
    }

    @Override
    protected void onCreatePrepare(Bundle Bundle) {
        super.onCreatePrepare(Bundle);
        // The change result is not needed on creation, since the listeners are still null and init
        // builds them.
        SetArtist(Bundle);
    }

    @Override
    protected void OnReStart(Bundle Bundle) {
        super.OnReStart(Bundle);
        // On a change, the listeners tied to the old Artist are dropped and the rows are rebuilt
        // for the new one.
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

        // Created once per Artist; an artist change on restart rebuilds it with the new Artist.
        if (OnClickListener == null)
            OnClickListener = new ArtistInfoItem.OnClickListener(GetActivity(), Artist);

        if (CustomOnViewBindListener == null)
            CustomOnViewBindListener = new ArtistInfoItem.CustomOnViewBindListener(OnClickListener);

        if (UiImageLoader == null) {
            UiImageLoader = new UiImageLoader();
        }

        if (CustomOnImageViewBindListener == null)
            CustomOnImageViewBindListener = new UiImageLoaderHelper.CustomOnImageViewBindListener(UiImageLoader, this);

        // This returns before clearing, so without a library the rows already shown stay.
        if (AudioPlayerUsers.MusicList == null)
            return;

        if (listContentAdapter != null)
            listContentAdapter.Clear();

        if (ArtistMusic != null) {
            ArtistMusic.clear();
        }

        // After clearing, no artist leaves an empty page.
        if (Artist == null)
            return;

        final Collection<Music> musics = AudioPlayerUsers.MusicList.values();
        if (musics == null) return;
        final Music[] musicArray = musics.toArray(new Music[musics.size()]);

        if (musicArray == null || musicArray.length <= 0)
            return;

        // A song matches when the hash of its artist string equals Artist.Id or the string
        // contains the artist name. For example, a song by "A & B" appears on the pages of both A
        // and B.
        for (final Music music : musicArray) {
            if (music != null) {
                if (music.Artist.hashCode() == Artist.Id) {
                    ArtistMusic.add(music);
                } else if (music.Artist.contains(Artist.Name)) {
                    ArtistMusic.add(music);
                }
            }
        }

        // With no matching songs nothing is shown, not even the header.
        if (ArtistMusic.isEmpty()) return;

        ArtistManager.INSTANCE.SortOrder(ArtistMusic);

        // The capacity is only a hint sized by the whole library.
        final List<ListItemContent> List = new ArrayList<>(musicArray.length);
        ListItemContent ItemContent;

        // 歌手图片
        String ImagePath = ArtistMusic.get(0).Path;

        ItemContent = new ListItemContent();
        ItemContent.ViewHolderClass = ArtistInfoItem.class;
        ItemContent.Title = Artist.Name;
        ItemContent.Description = String.valueOf(Artist.Count);
        // Ids: -100 for the header, -1 for all songs, -2 for the section label and 0..n-1 for
        // albums. onItemClick branches on -1 and otherwise on the Tag.
        ItemContent.Id = -100;
        ItemContent.Tag = new Object[]{Artist, ImagePath, CustomOnImageViewBindListener};
        List.add(ItemContent);

        ItemContent = new ListItemContent();
        ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
        ItemContent.Title = Application.string(R.string.all_artist_songs);
        // The count shown is Artist.Count, not the number of songs collected above.
        ItemContent.Description = Application.stringFormatArgs(R.string.songs, Artist.Count);
        ItemContent.Id = -1;
        ItemContent.Tag = Artist;
        List.add(ItemContent);

        ItemContent = new ListItemContent();
        ItemContent.ItemContent = ListItemContent.Item.DESCRIPTION;
        ItemContent.Description = Application.string(R.string.album);
        ItemContent.Id = -2;
        List.add(ItemContent);

        // The songs string is a format with one argument, filled through the reused tempArgs for
        // each album.
        final String text_songs = Application.string(R.string.songs);
        final Object[] tempArgs = new Object[1];

        Album album;
        final StringBuilder tempStr = new StringBuilder();
        // IDs with no entry in AlbumList are skipped.
        if (Artist.AlbumID != null && Artist.AlbumID.length > 0) {
            final ArrayList<Album> albumList = new ArrayList<>();
            for (final int id : Artist.AlbumID) {
                album = AudioPlayerUsers.AlbumList.get(id);
                if (album != null) {
                    albumList.add(album);
                }
            }

            SortOrderAlbumList(albumList);

            if (!albumList.isEmpty()) {
                final int size = albumList.size();
                for (int index = 0; index < size; index++) {
                    album = albumList.get(index);
                    if (album == null) continue;

                    ItemContent = new ListItemContent();
                    ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
                    ItemContent.Title = album.Name;
                    tempArgs[0] = album.Count;
                    tempStr.setLength(0);
                    // For example, Count 12 and Date 2001 give the album artist, a space, the
                    // songs text formatted with 12, a space and 2001. A Date of 0 adds nothing
                    // after the count.
                    tempStr.append(album.Artist).append(' ').append(String.format(text_songs, tempArgs));
                    if (album.Date > 0) {
                        tempStr.append(' ').append(album.Date);
                    }
                    ItemContent.Description = tempStr.toString();
                    // Id is the index in the sorted list, not the album's id; clicks use the Album
                    // in Tag.
                    ItemContent.Id = index;
                    ItemContent.Tag = album;
                    List.add(ItemContent);
                }
            }
        }

        listContentAdapter = new ListContentAdapter(GetContext(), List);
        // Only the view holder listener is set; the header gets its image listener through its
        // Tag.
        listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);
        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);
    }

    /**
     * With non-negative dates, undated albums come first, then dated ones newest first. Tracing
     * the comparator: o=0, t=2001 gives -1, so the undated one goes first. o=2005, t=2001 gives
     * -1, so 2005 goes first. Two undated albums give 0.
     */
    private void SortOrderAlbumList(final ArrayList<Album> List) {
        if (List == null || List.isEmpty()) return;
        Collections.sort(List, new Comparator<Album>() {
            @Override
            public int compare(final Album o, final Album t) {
                final int ODate = o.Date, TDate = t.Date;
                int CompareSortOrder = 0;

                if (ODate == 0 && TDate != 0) {
                    CompareSortOrder = -1;
                }

                if (TDate == 0) {
                    if (ODate > 0) {
                        CompareSortOrder = 1;
                    }
                } else if (ODate > 0) {
                    if (TDate < ODate)
                        CompareSortOrder = -1;
                    else if (TDate > ODate)
                        CompareSortOrder = 1;
                }

                return CompareSortOrder;
            }
        });
        return;
    }

    @Override
    public void onClick(View view) {
        view.getId();
        super.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //noinspection unchecked
        final ListItemContent ItemContent = listContentAdapter.getListItemContent(position);
        Intent Intent;

        switch (ItemContent.Id) {
            case -1:
                // ArtistMusicPage reads "Artist" and "ArtistMusic" from these extras, and the Tag
                // here is the Artist.
                Intent = new Intent(ArtistMusicPage.class);
                Intent.PutExtra("Artist", ItemContent.Tag);
                Intent.PutExtra("ArtistMusic", ArtistMusic);
                StartActivityPage(Intent);
                break;

            default:
                // Only album rows carry an Album tag, so the header and the label rows do nothing.
                if (ItemContent.Tag != null && ItemContent.Tag instanceof Album) {
                    Intent = new Intent(AlbumPage.class);
                    Intent.PutExtra("Album", ItemContent.Tag);
                    StartActivityPage(Intent);
                }
                break;
        }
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

        if (ArtistMusic != null) {
            ArtistMusic.clear();
            // Nulling the list after clearing it drops the songs collected for this page.
            ArtistMusic = null;
        }
    }
}
