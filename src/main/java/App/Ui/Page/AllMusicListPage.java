/*
 * Shows every song in AudioPlayerUsers.MusicList as a MusicItem row with artwork, plays the tapped
 * song, and starts multiple selection on a long press. init builds one row per song, using its
 * index in the map's value order as the row Id. It wires the image and view-holder listeners into
 * a new adapter, then scrolls to the playing song. OnReStart rebuilds when rows are missing, the
 * song count has changed or the first sort-order entry has changed; intent actions can also
 * rebuild or scroll. The first tap after each rebuild or restart turns the music list into the
 * play list, then plays the entry at the row's Id.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.Dialogs.SelectAllMusicSortMethodDialog;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.MusicItem;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Music;
import Library.MusicLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.R;

public class AllMusicListPage extends BaseSingleCaseListViewPage
{
	private static class Id
	{
		public static final int SelectSortMethodButton = 100;
		public static final int SearchButton = 101;
	}
	
    /**
     * Holds the first entry of MusicLibrary.BaseMusicListOrder as last seen; OnReStart rebuilds
     * when that entry changes.
     */
    private String Order;

    /**
     * These three listeners are created once by init and reused on later rebuilds.
     */
    private MusicItem.CustomOnViewBindListener CustomOnViewBindListener;

    private OnViewBindListener CustomOnImageViewBindListener;

    private MusicItem.OnClickAnimationButtonListener OnClickAnimationButtonListener;

    /**
     * Makes the play list get built from the music list only on the first tap after each restart
     * or rebuild of the rows (a new order); OnReStart and init reset it.
     */
    private boolean SetPlayListFlag;

    public AllMusicListPage()
    {
        setPageName(Application.string(R.string.song));
    }

    @Override
    protected void OnReStart(Bundle savedInstanceState) {
        super.OnReStart(savedInstanceState);

        // Reset on every restart, so the next tap rebuilds the play list from the music list.
        SetPlayListFlag = false;

        if (listContentAdapter == null || (listContentAdapter.getCount() == 0)) {
            init();
        } else if ((AudioPlayerUsers.MusicList != null) && (AudioPlayerUsers.MusicList.size() != listContentAdapter.getCount())) {
            init();
        } else if ((AudioPlayerUsers.MusicList != null) && (AudioPlayerUsers.MusicList.size() > 0)) {
            String order = MusicLibrary.BaseMusicListOrder.get(0);
            // != compares references, so an equal order string held in a different String object
            // also triggers a rebuild.
            if (Order != order) {
                Order = order;

                init();
            }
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
            } else if ("ScrollToPositionTop".equalsIgnoreCase(action)) {
                SetLisViewSmoothScrollToTop();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        addActionViewFromAnimationButton(Id.SelectSortMethodButton, Application.string(R.string.sort), AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSortMethod());
        addActionViewFromAnimationButton(Id.SearchButton, Application.string(R.string.search), AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForSearch());
    }

    @Override
    protected void init() {
        super.init();

        if (AudioPlayerUsers.MusicList == null) {
            setTitle(pageName);
            return;
        }
        if (listContentAdapter != null) {
            listContentAdapter.Clear();
        }

        Collection<Music> musicList = AudioPlayerUsers.MusicList.values();
        if ((musicList == null) || (musicList.isEmpty())) {
            setTitle(pageName);
            return;
        }

        // Created lazily on the first non-empty build; OnClickAnimationButtonListener must exist
        // before CustomOnViewBindListener, which takes it.
        if (CustomOnImageViewBindListener == null) {
            CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE.CreateImageViewBindListener(Application.context);
        }
        if (OnClickAnimationButtonListener == null) {
            OnClickAnimationButtonListener = new MusicItem.OnClickAnimationButtonListener(GetActivity(), listView);
        }
        if (CustomOnViewBindListener == null) {
            CustomOnViewBindListener = new MusicItem.CustomOnViewBindListener(OnClickAnimationButtonListener);
        }

        // Set Music List to ListView
        Music[] musics = musicList.toArray(new Music[musicList.size()]);

        List<ListItemContent> itemList = new ArrayList<ListItemContent>(musics.length);

        ListItemContent itemContent = null;
        Music music = null;

        for (int i = 0; i < musics.length; i++) {
            music = musics[i];

            itemContent = new ListItemContent();
            itemContent.ViewHolderClass = MusicItem.class;
            itemContent.Title = music.Title;
            itemContent.Description = music.Artist;

            // The row Id is the song's index in MusicList's value order; onItemClick passes it as
            // the play-list position.
            itemContent.Id = i;
            itemContent.Tag = music;

            itemList.add(itemContent);
        }

        listContentAdapter = new ListContentAdapter(GetContext(), itemList);
        listContentAdapter.SetOnImageViewBindListener(CustomOnImageViewBindListener);
        listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);

        // Points the button listener at the adapter just built, so it works on these rows rather
        // than the replaced adapter's.
        OnClickAnimationButtonListener.SetAdapter(listContentAdapter);

        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);
        // A rebuilt row order means the next tap must rebuild the play list as well.
        SetPlayListFlag = false;

        // After each rebuild, the list jumps to the song that is playing.
        SetLisViewSmoothScrollToPosition();

        setTitle(Application.string(R.string.song) + " (" + musics.length + ")");
    }

    private void SetLisViewSmoothScrollToPosition()
    {
        if (listView == null) {
            return;
        }

        // Fallback used when no song carries PlayingMusicId.
        int currentPlayingMusicPosition = AudioPlayerUsers.PlayingMusicPosition;
        try {
            if (AudioPlayerUsers.MusicList != null && !AudioPlayerUsers.MusicList.isEmpty()) {
                Collection<Music> musicList = AudioPlayerUsers.MusicList.values();
                if (musicList != null && !musicList.isEmpty()) {

                    Music music;
                    Music[] musics = musicList.toArray(new Music[musicList.size()]);
                    for (int i = 0; i < musics.length; i++) {
                        music = musics[i];
                        // No break, so the last matching song wins. Its index is in MusicList
                        // value order, which is the same as the row order.
                        if ((music != null) && (music.Id == AudioPlayerUsers.PlayingMusicId)) {
                            currentPlayingMusicPosition = i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure is shown as an alert, and the scroll still runs with the position found so
            // far.
            Alert.showAlertMessageInUIThread(e.toString());
        }

        final int scrollPosition = currentPlayingMusicPosition;
        // Queued on the list's thread so it runs after the pending adapter layout; 312 is the
        // duration in milliseconds.
        listView.post(new Runnable() {
            public void run() {
                listView.smoothScrollToPositionFromTop(scrollPosition, 0, 312);
            }
        });
    }

    private void SetLisViewSmoothScrollToTop()
    {
        if (listView == null) {
            return;
        }

        listView.post(new Runnable() {
            public void run() {
                listView.smoothScrollToPositionFromTop(0, 0, 312);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case Id.SelectSortMethodButton:
                SelectAllMusicSortMethodDialog dialog = new SelectAllMusicSortMethodDialog(GetActivity());
                break;
            case Id.SearchButton:
                Intent intent = new Intent(SearchAllMusicListPage.class);
                StartActivityPage(intent);
                break;
            // Tapping the page title scrolls to the first row.
            case R.id.PageTitle:
                SetLisViewSmoothScrollToTop();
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

        // Builds the play list from the music list only once per rebuild or restart; later taps
        // reuse it.
        if (!SetPlayListFlag) {
            SetPlayListFlag = true;
            AudioPlayerUsers.SetPlayListByMusicList();
        }

        // Clears LastAddedId before the tapped song starts playing.
        AudioPlayerUsers.LastAddedId = null;

        // The row Id, not the adapter position, selects the play-list entry.
        AudioPlayerUsers.PlayingMusicPosition = itemContent.Id;
        AudioPlayerUsers.PlayMusicByPlayListPosition(AudioPlayerUsers.PlayingMusicPosition);

        itemContent.SetCheckBox();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listContentAdapter == null) {
            return false;
        }

        ListItemContent itemContent = listContentAdapter.getListItemContent(position);

        try {
            Object tag = itemContent.Tag;
            if ((tag != null) && (tag instanceof Music)) {
                Music selectedMusic = (Music) tag;

                // Copies MusicLibrary.MusicList into a new list for the multiple-choice page, with
                // the long-pressed song as the only preselected entry.
                ArrayList<Object> musicList = new ArrayList<Object>(MusicLibrary.MusicList);
                ArrayList<Object> selectedMusicList = new ArrayList<Object>(Arrays.asList(new Music[] {selectedMusic}));
                int scrollToPosition = position;
                // The tapped position and the first visible row are passed along with the two
                // lists.
                int listViewFirstVisiblePosition = listView.getFirstVisiblePosition();
                MultipleChoiceListPageHelper.StartFromMusicList(this, musicList, selectedMusicList, scrollToPosition, listViewFirstVisiblePosition);
            }
        } catch (Exception e) {
            Alert.showAlertMessageInUIThread(e.toString());
        }

        // Returns true even when the tag is not a Music or an exception occurred, so every long
        // press is consumed and no click follows it.
        return true;
    }
}
