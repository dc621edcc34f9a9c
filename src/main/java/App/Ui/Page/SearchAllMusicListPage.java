/*
 * Search page whose action bar holds a text field, and each edit rebuilds the result list from the
 * shared AudioPlayerUsers collections. The "From" value in the opening bundle decides what is
 * searched: null means songs, while "Artist", "Album" and "FolderPath" search those lists instead.
 * Init clears the old rows, runs the matching search method to fill a new adapter, and binds that
 * adapter to the list view. A tap then plays the song or opens the artist, album or folder page.
 * Matching lowercases both the query and several joined item fields, then tests whether the query
 * is a substring.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.ImageLoaderHelper;
import App.Ui.Items.MusicItem;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;

import Library.Album;
import Library.Artist;
import Library.Music;
import Library.MusicLibrary;

import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.Core.Units.TypedValueHelper;
import UI.Helpers.DrawableHelper;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;

import Util.Sort.SortOrderUtils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;

public class SearchAllMusicListPage extends BaseSingleCaseListViewPage {
    /*### Define Id ###*/
    private static class Id {
        /**
         * View ids for the action bar controls. Only ClearButton is matched in onClick.
         */
        public static final int EditText = 100;
        public static final int ClearButton = 101;
    }

    /**
     * Created lazily, only when a query starts with an ASCII letter.
     */
    private SortOrderUtils SortOrderUtils;

    /**
     * These three listeners are created on the first song search and then reused for every later
     * song result adapter.
     */
    private OnViewBindListener CustomOnImageViewBindListener;
    private MusicItem.CustomOnViewBindListener CustomOnViewBindListener;
    private MusicItem.OnClickAnimationButtonListener OnClickAnimationButtonListener;

    /*### Variable declaration ###*/
    private EditText EditText;
    /**
     * Selects the search target. It is null for songs or one of "Artist", "Album" or "FolderPath".
     * A failed lookup in a search method also resets it to null.
     */
    private String From;

    public SearchAllMusicListPage() {
        setPageName(Application.string(R.string.search));
    }

    /**
     * Reads "From" from the bundle. A missing key sets it to null, which means song search. A null
     * bundle leaves the current value in place.
     */
    private boolean SetFrom(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        boolean IsChange = false;

        // Init data
        final Object O = savedInstanceState.Get("From");
        if (O != null)
            From = (String) O;
        else
            From = null;

        return IsChange;
    }

    @Override
    protected void onCreatePrepare(Bundle savedInstanceState) {
        super.onCreatePrepare(savedInstanceState);

        // Init data
        SetFrom(savedInstanceState);
    }

    /**
     * Builds the search field and adds it to the action bar. Typing triggers a search, and
     * clearing the text empties the list.
     */
    private void CreateEditText() {
        final EditText _EditText = new EditText(Application.context);

        final int Size_32 = TypedValueHelper.dp2px(Application.context, 32);
        final int Padding_14 = TypedValueHelper.dp2px(Application.context, 14);

        // The field is added with wrap-content width and a 32dp height. A weight of 1 is then set,
        // so the field takes the free width of the action bar. The cast assumes the parent lays
        // its children out in a LinearLayout.
        addActionView(_EditText, ViewGroup.LayoutParams.WRAP_CONTENT, Size_32, 0, 0, 0, 0);
        final LinearLayout.LayoutParams LayoutParams = ((LinearLayout.LayoutParams) _EditText.getLayoutParams());
        LayoutParams.weight = 1;

        _EditText.setPadding(Padding_14, 0, Padding_14, 0);
        _EditText.setTextColor(0xffffffff);
        _EditText.setHintTextColor(0xffaaaaaa);
        _EditText.setTypeface(null, Typeface.BOLD);
        _EditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        _EditText.setSingleLine(true);
        _EditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Remove the cursor drawable
        if (Build.VERSION.SDK_INT >= 29)
            _EditText.setTextCursorDrawable(null);

        _EditText.setHint(Application.string(R.string.search_hint_song_artist_album_or));
        final Drawable _Background = DrawableHelper.MakeRoundedRectangle(Application.context, 0x2f000000, TypedValueHelper.dp2px(Application.context, 28));
        _EditText.setBackground(_Background);
        final TextWatcher TextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int Start, int Count, int After) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int Start, int Before, int Count) {
                // Each keystroke rebuilds the list from scratch, and empty text detaches the
                // adapter rather than searching.
                final String SearchText = (charSequence != null ? charSequence.toString() : null);
                if (SearchText == null || SearchText.isEmpty()) {
                    Clear();
                } else {
                    Init(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        _EditText.addTextChangedListener(TextWatcher);

        EditText = _EditText;
    }

    @Override
    protected void initView() {
        super.initView();

        // The title is hidden so that the search field and the clear button fill the action bar.
        hideTitle(true);

        CreateEditText();

        // ClearButton
        addActionViewFromButton(Id.ClearButton, Application.string(R.string.search_button_clear));
    }

    /**
     * Synchronized on the page, so overlapping calls rebuild the list one at a time. Each call
     * replaces the adapter instead of adding to the old rows.
     */
    private synchronized void Init(String SearchText) {
        if (SearchText == null || SearchText.length() <= 0) {
            Clear();
            return;
        }
        SearchText = SearchText.toLowerCase();
        if (SearchText.isEmpty())
            return;

        final char FisrtChar = SearchText.charAt(0);
        // For example, "abc" or "Abc" turns this flag on, while "7" or a Chinese first character
        // leaves it off.
        final boolean EnablePinYinSearch = (FisrtChar >= 'A' && FisrtChar <= 'Z') || (FisrtChar >= 'a' && FisrtChar <= 'z');

        if (EnablePinYinSearch && this.SortOrderUtils == null)
            SortOrderUtils = new SortOrderUtils();

        if (listContentAdapter != null)
            listContentAdapter.Clear();

        final List<ListItemContent> List = new ArrayList<>();
        // An unknown From value leaves the list empty, because the song search below runs only for
        // null.
        if (From != null) {
            switch (From) {
                case "Artist":
                    SearchArtist(SearchText, EnablePinYinSearch, List);
                    break;
                case "Album":
                    SearchAlbum(SearchText, EnablePinYinSearch, List);
                    break;
                case "FolderPath":
                    SearchFolderPath(SearchText, EnablePinYinSearch, List);
                    break;
                default:
                    break;
            }
        }

        //Default Search Music List
        if (From == null)
            SearchMusic(SearchText, EnablePinYinSearch, List);

        listContentAdapter = new ListContentAdapter(GetContext(), List);
        // Only song rows use the MusicItem view holder, so the custom bind listeners are set only
        // for them. Other rows are bound with plain defaults.
        if (From == null) {
            listContentAdapter.SetOnImageViewBindListener(CustomOnImageViewBindListener);
            listContentAdapter.SetOnViewHolderBindListener(CustomOnViewBindListener);
            //on Click Event
            if (OnClickAnimationButtonListener != null)
                OnClickAnimationButtonListener.SetAdapter(listContentAdapter);
        } else {
            listContentAdapter.SetOnImageViewBindListener(null);
            listContentAdapter.SetOnViewHolderBindListener(null);
        }

        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter(listContentAdapter);
    }

    private void SearchMusic(String SearchText, boolean EnablePinYinSearch, List<ListItemContent> list) {
        if (AudioPlayerUsers.MusicList == null) {
            return;
        }

        final Collection<Music> MusicList = AudioPlayerUsers.MusicList.values();
        if (MusicList == null || MusicList.isEmpty())
            return;

        final Music[] MusicArrays = MusicList.toArray(new Music[MusicList.size()]);
        if (MusicArrays == null)
            return;

        // Initialization of ImageViewBindListener
        if (CustomOnImageViewBindListener == null)
            CustomOnImageViewBindListener = ImageLoaderHelper.INSTANCE.CreateImageViewBindListener(Application.context);

        // 初始化Item按钮点击监听
        if (OnClickAnimationButtonListener == null)
            OnClickAnimationButtonListener = new MusicItem.OnClickAnimationButtonListener(GetActivity(), listView);

        // 初始化Item个性化View绘制事件
        if (CustomOnViewBindListener == null)
            CustomOnViewBindListener = new MusicItem.CustomOnViewBindListener(OnClickAnimationButtonListener);

        if (EnablePinYinSearch && this.SortOrderUtils == null)
            SortOrderUtils = new SortOrderUtils();

        for (Music music : MusicArrays) {
            if (EnablePinYinSearch) {
                // Title, artist, album and album artist are joined into one string, so the query
                // can match any of them. A song whose joined text is empty is always kept.
                String Pinyin = (music.Title + music.Artist + music.Album + music.AlbumArtist);
                if (Pinyin != null && !Pinyin.isEmpty() && !Pinyin.toLowerCase().contains(SearchText))
                    continue;
            } else {
                String MusicParams = (music.Title + music.Artist + music.Album + music.AlbumArtist);
                if (MusicParams == null || MusicParams.isEmpty() || MusicParams.toLowerCase().contains(SearchText)) {

                } else
                    continue;
            }

            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ViewHolderClass = MusicItem.class;
            ItemContent.Title = music.Title;
            ItemContent.Description = music.Artist;
            // The song Id is what onItemClick later passes to PlayMusicFromID.
            ItemContent.Id = music.Id;
            ItemContent.Tag = music;
            list.add(ItemContent);
        }
    }

    private void SearchAlbum(String SearchText, boolean EnablePinYinSearch, List<ListItemContent> list) {
        if (AudioPlayerUsers.AlbumList == null) {
            // Resetting From makes Init run a song search in this same call and in later ones.
            From = null;
            return;
        }

        final Collection<Album> Albums = AudioPlayerUsers.AlbumList.values();
        if (Albums == null)
            return;

        final Album[] AlbumArrays = Albums.toArray(new Album[Albums.size()]);
        if (AlbumArrays == null || AlbumArrays.length <= 0)
            return;

        if (EnablePinYinSearch && SortOrderUtils == null)
            SortOrderUtils = new SortOrderUtils();


        final String text_songs = Application.string(R.string.songs);
        // Passing a one-element Object array to String.format supplies its single element as the
        // only format argument. The array and the builder are reused across albums, which is why
        // setLength(0) runs for each album.
        final Object[] songs = new Object[1];
        final StringBuilder stringBuilder = new StringBuilder();
        for (Album album : AlbumArrays) {
            if (EnablePinYinSearch) {
                String Pinyin = (album.Name + album.Artist + album.Date);
                if (Pinyin != null && !Pinyin.isEmpty() && !Pinyin.toLowerCase().contains(SearchText))
                    continue;
            } else {
                String Pinyin = (album.Name + album.Artist + album.Date);
                if (Pinyin == null || Pinyin.isEmpty() || Pinyin.toLowerCase().contains(SearchText)) {

                } else
                    continue;
            }

            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            ItemContent.Title = album.Name;
            //songs
            songs[0] = album.Count;

            stringBuilder.setLength(0);

            // For example, an artist "A", a count of 12 and a date of 2001 give "A", a space, the
            // formatted song count, a space and "2001". A date of 0 or less is left out.
            stringBuilder.append(album.Artist).append(' ').append(String.format(text_songs, songs));
            if (album.Date > 0)
                stringBuilder.append(' ').append(album.Date);
            ItemContent.Description = stringBuilder.toString();

            ItemContent.Id = album.Id;
            ItemContent.Tag = album;
            list.add(ItemContent);
        }
    }

    private void SearchArtist(String SearchText, boolean EnablePinYinSearch, List<ListItemContent> list) {
        if (AudioPlayerUsers.ArtistList == null) {
            From = null;
            return;
        }

        final Artist[] ArtistArrays = AudioPlayerUsers.ArtistList.toArray(new Artist[AudioPlayerUsers.ArtistList.size()]);
        if (ArtistArrays == null || ArtistArrays.length <= 0)
            return;

        String text_songs = Application.string(R.string.songs);
        final Object[] songs = new Object[1];
        for (Artist artist : ArtistArrays) {
            final StringBuilder builder = new StringBuilder(artist.Name);

            // The artist name is joined with the names of its albums that are found in AlbumList,
            // so a query can match either the artist or an album title. Ids that have no album are
            // skipped.
            if (artist.AlbumID != null && artist.AlbumID.length > 0 && AudioPlayerUsers.AlbumList != null) {
                for (final int albumId : artist.AlbumID) {
                    final Album album = AudioPlayerUsers.AlbumList.get(albumId);
                    if (album != null)
                        builder.append(album.Name);
                }
            }

            String Pinyin = builder.toString();
            if (EnablePinYinSearch) {
                if (SortOrderUtils == null)
                    SortOrderUtils = new SortOrderUtils();
                if (Pinyin == null || Pinyin.isEmpty() || Pinyin.toLowerCase().contains(SearchText)) {

                } else
                    continue;
            } else {
                if (Pinyin == null || Pinyin.isEmpty() || Pinyin.toLowerCase().contains(SearchText)) {
                } else
                    continue;
            }

            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            ItemContent.Title = artist.Name;
            //songs
            songs[0] = artist.Count;
            // The row shows only the song count, formatted the same way as for albums.
            ItemContent.Description = String.format(text_songs, songs);

            ItemContent.Id = artist.Id;
            ItemContent.Tag = artist;
            list.add(ItemContent);
        }
    }

    private void SearchFolderPath(String SearchText, boolean EnablePinYinSearch, List<ListItemContent> list) {
        if (AudioPlayerUsers.FolderPathList == null) {
            From = null;
            return;
        }

        // Searches the shared folder list that the hierarchical folder page fills. Each row's Id
        // is the index in that list, and Tag is the full path.
        final String[] Arrays = AudioPlayerUsers.FolderPathList.toArray(new String[AudioPlayerUsers.FolderPathList.size()]);
        if (Arrays == null || Arrays.length <= 0) {
            return;
        }

        for (int Index = 0; Index < Arrays.length; Index++) {
            String Path = Arrays[Index];
            String Pinyin = Path;
            if (EnablePinYinSearch) {
                if (SortOrderUtils == null)
                    SortOrderUtils = new SortOrderUtils();
                if (Pinyin == null || Pinyin.isEmpty() || Pinyin.toLowerCase().contains(SearchText)) {

                } else
                    continue;
            } else {
                if (Pinyin == null || Pinyin.isEmpty() || Pinyin.toLowerCase().contains(SearchText)) {

                } else
                    continue;
            }

            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
            ItemContent.Title = MusicLibrary.getFileName(Path);
            ItemContent.Description = Path;
            ItemContent.Id = Index;
            ItemContent.Tag = Path;
            list.add(ItemContent);
        }
    }

    /**
     * Empties the current adapter and detaches it, so the list shows no rows until the next
     * search.
     */
    private void Clear() {
        if (listContentAdapter != null) {
            listContentAdapter.Clear();
            listContentAdapter.notifyDataSetChanged();
        }

        if (listView != null)
            listView.setAdapter(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case Id.ClearButton:
                // Setting the text to null fires onTextChanged with empty text, which in turn
                // clears the list.
                if (EditText != null)
                    EditText.setText(null);
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // Taps are ignored after Clear has detached the adapter.
        if (parent.getAdapter() == null)
            return;

        final ListContentAdapter adapter = ((ListContentAdapter) parent.getAdapter());

        final ListItemContent ItemContent = adapter.getListItemContent(position);

        //Default Search Music List
        if (From == null) {
            // In song mode the row Id is the song Id, so the tap plays that song directly instead
            // of opening a page.
            AudioPlayerUsers.PlayMusicFromID(ItemContent.Id);
            return;
        }


        try {
            switch (From) {
                case "Artist": {
                    Intent intent = new Intent(ArtistPage.class);
                    // Each page receives the tapped object through its Tag: an Artist, an Album or
                    // a path string.
                    intent.PutExtra("Artist", ItemContent.Tag);
                    StartActivityPage(intent);
                }
                break;
                case "Album": {
                    Intent intent = new Intent(AlbumPage.class);
                    intent.PutExtra("Album", ItemContent.Tag);
                    StartActivityPage(intent);
                    break;
                }
                case "FolderPath": {
                    Intent intent = new Intent(FolderPage.class);
                    intent.PutExtra("Path", ItemContent.Tag);
                    StartActivityPage(intent);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception E) {
            Alert.showAlertMessage(E.toString());
        }
    }

    @Override
    protected void OnDestroy() {
        super.OnDestroy();

        if (EditText != null) {
            // Focus is dropped and the field is made unfocusable so the destroyed field can no
            // longer take focus.
            EditText.clearFocus();
            EditText.setFocusable(false);
        }

        Main.SendAudioPlayActivityControl(204);
    }
}
