/*
 * Shows every artist in AudioPlayerUsers.ArtistList as a row with a song-count description, and
 * opens an ArtistPage for the tapped row. init clears the adapter, rebuilds it from that shared
 * list and puts the artist count in the title. OnReStart calls init only when there are no rows
 * yet, and the "UpdateMusicList" intent action forces it. The "ScrollToPosition" action scrolls to
 * the row of the playing song's artist, matched by both id and name. The action bar gets a search
 * button that opens the search page with "From" set to "Artist".
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.Dialogs.SelectAllAlbumSortMethodDialog;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Artist;
import Library.Music;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class AllArtistListPage extends BaseSingleCaseListViewPage
{
    /**
     * Small constant ids for views this page adds; onClick switches on them alongside layout ids
     * such as R.id.PageTitle.
     */
    private static class Id
    {
        public static final int SelectSortMethodButton = 100;
        public static final int SearchButton = 101;
    }

    private String Order;
	
    public AllArtistListPage()
    {
        setPageName(Application.string(R.string.artist));
    }

    @Override
    protected void OnReStart(Bundle savedInstanceState) {
        super.OnReStart(savedInstanceState);
        // Rebuilds only when no rows exist, so coming back to the page keeps the rows it already
        // has.
        if (listContentAdapter == null || (listContentAdapter.getCount() == 0)) {
            init();
        }
    }

    @Override
    public void OnIntentAction(Intent intent) {
        if (intent != null) {
            String action = intent.GetStringExtra("Action");
            if ("ScrollToPosition".equalsIgnoreCase(action)) {
                SetLisViewSmoothScrollToPosition();
            } else if ("UpdateMusicList".equalsIgnoreCase(action)) {
                init();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        addActionViewFromAnimationButton(Id.SearchButton, Application.string(R.string.search), AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSearch());
    }

    @Override
    protected void init() {
        super.init();

        // With no artist list at all, the previous rows and title are left untouched.
        if (AudioPlayerUsers.ArtistList == null) {
            return;
        }
        if (listContentAdapter != null) {
            listContentAdapter.Clear();
        }

        // Copies the shared list into an array, so the loop and the count in the title use the
        // same length.
        Artist[] artistList = AudioPlayerUsers.ArtistList.toArray(new Artist[AudioPlayerUsers.ArtistList.size()]);
        // With an empty list, the cleared adapter stays and the title shows the page name without
        // a count.
        if ((artistList == null) || (artistList.length <= 0)) {
            setTitle(pageName);
            return;
        }

        List<ListItemContent> itemList = new ArrayList<ListItemContent>(artistList.length);

        ListItemContent itemContent = null;
        Artist artist = null;

        String songs = Application.string(R.string.songs);
        // One-element argument array reused for every row. For an artist with Count 12, the songs
        // format string receives 12 as its only argument.
        Object[] tempArray = new Object[1];

        for (int i = 0; i < artistList.length; i++) {
            artist = artistList[i];

            itemContent = new ListItemContent();
            itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            itemContent.Title = artist.Name;

            tempArray[0] = artist.Count;
            itemContent.Description = String.format(songs, tempArray);

            itemContent.Id = artist.Id;
            // The Artist object itself travels in Tag; onItemClick hands it to ArtistPage.
            itemContent.Tag = artist;

            itemList.add(itemContent);
        }

        listContentAdapter = new ListContentAdapter(GetContext(), itemList);
        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);

        // For example, 25 artists give the artist string followed by " (25)".
        setTitle(Application.string(R.string.artist) + " (" + artistList.length + ")");
    }

    private void SetLisViewSmoothScrollToPosition()
    {
        if (listView == null) {
            return;
        }

        // Stays 0 when nothing matches, so the list then scrolls to its first row.
        int position = 0;
        try {
            Music music = AudioPlayerUsers.GetMusic();
            if ((music == null) || (music.Artist == null)) {
                return;
            }
            // Artist.Id is compared with the hashCode of the playing song's artist name, and the
            // name is also compared ignoring case, so a hash collision alone cannot pick a row.
            int id = music.Artist.hashCode();
            if (AudioPlayerUsers.ArtistList != null) {
                Artist[] artistList = AudioPlayerUsers.ArtistList.toArray(new Artist[AudioPlayerUsers.ArtistList.size()]);
                if ((artistList == null) || (artistList.length <= 0)) {
                    return;
                }
                int num = 0;
                // The loop never breaks, so if several rows match, the last one wins.
                for (Artist artist : artistList) {
                    if ((artist.Id == id) && (artist.Name.equalsIgnoreCase(music.Artist))) {
                        position = num;
                    }
                    num++;
                }
            }
        } catch (Exception e) {
            // A failure is shown as an alert, and the scroll below still runs with whatever
            // position was found so far.
            Alert.showAlertMessageInUIThread(e.toString());
        }

        final int scrollPosition = position;
        // Posting queues the scroll behind work already queued on the list's thread, such as the
        // layout that setAdapter requests. 312 is the scroll duration in milliseconds.
        listView.post(new Runnable() {
            public void run() {
                listView.smoothScrollToPositionFromTop(scrollPosition, 0, 312);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case Id.SearchButton:
                Intent intent = new Intent(SearchAllMusicListPage.class);
                intent.PutExtra("From", "Artist");
                StartActivityPage(intent);
                break;
            // Tapping the page title scrolls back to the first row.
            case R.id.PageTitle:
                ListViewUtils.SetLisViewSmoothScrollToPosition(listView, 0);
                break;
            case Id.SelectSortMethodButton:
                SelectAllAlbumSortMethodDialog dialog = new SelectAllAlbumSortMethodDialog(GetActivity());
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

        // Adapter positions follow ArtistList order, because init adds rows in that order.
        ListItemContent itemContent = listContentAdapter.getListItemContent(position);

        Intent intent = new Intent(ArtistPage.class);
        intent.PutExtra("From", "Artist");
        intent.PutExtra("Artist", itemContent.Tag);

        StartActivityPage(intent);
    }
}
