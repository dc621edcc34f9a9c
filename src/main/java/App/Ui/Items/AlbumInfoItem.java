/*
 * Builds one album row for a list adapter: a horizontal root with a left column of four text lines
 * (album name, artist, count, date) and a right area holding a rounded image. CreateView
 * constructs the views and passes each one to the adapter's OnViewBindListener right away. SetView
 * repeats that binding on the kept views when a row is reused, and Release drops them.
 * CustomOnViewBindListener fills the text views from the Album in the item's tag and wires image
 * clicks to OnClickListener. That listener calls AlbumManager.INSTANCE.nenuOfAlbum with an
 * activity it holds through a SoftReference.
 */
package App.Ui.Items;

import App.Ui.AlbumManager;

import Library.Album;

import UI.ListViewHelpers.BaseViewHolder;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.Widget.ImageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;

/**
 * Keeps references to the row's views after CreateView so SetView can rebind them without
 * searching the tree; Release clears them.
 */
public class AlbumInfoItem extends BaseViewHolder {
    /**
     * Fixed view ids for the four text fields; OnBind switches on these to pick the Album field,
     * while the image view is told apart by its type, not its id.
     */
    public static final int ID_ALBUM_NAME = 100;
    public static final int ID_ARTIST = 101;
    public static final int ID_NUMBER_OF_MUSICS = 102;
    public static final int ID_RECORDING_DATE = 103;
    LinearLayout leftContentLayout;
    LinearLayout centerContentLayout;
    LinearLayout rightContentLayout;
    ViewGroup rootLayout;
    TextView albumName;
    TextView artist;
    TextView numberOfMusics;
    TextView recordingDate;
    ImageView imageView;

    /**
     * Expects ItemContent.Tag to be an Object[] with an Album at index 0 and an optional
     * OnViewBindListener at index 2, which is also given the image view. Index 1 is not read here,
     * but the array needs at least three entries.
     */
    public static class CustomOnViewBindListener implements OnViewBindListener {

        private OnClickListener onClickListener;

        public CustomOnViewBindListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public void OnBind(ListItemContent itemContent, View view) {
            Object tag = itemContent.Tag;
            // Without a tag nothing is bound, so the text views keep what CreateView set: the item
            // title, the description and '?' placeholders.
            if (tag == null) {
                return;
            }
            Object[] tags = (Object[]) tag;
            Album album = (Album) tags[0];
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // Every bound image gets this binder's single OnClickListener; any further binding
                // of the image is left to the nested listener from tags[2].
                imageView.setOnClickListener(onClickListener);
                OnViewBindListener Listener = (tags[2] != null) ? (OnViewBindListener) tags[2] : null;
                if (Listener != null) {
                    Listener.OnBind(itemContent, imageView);
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;

                int Id = textView.getId();
                // Only the four fixed ids are filled; any other TextView is left unchanged.
                switch (Id) {
                    case ID_ALBUM_NAME: {
                        textView.setText(album.Name);
                        break;
                    }
                    case ID_ARTIST: {
                        textView.setText(album.Artist);
                        break;
                    }
                    case ID_NUMBER_OF_MUSICS: {
                        // Count and Date are converted with String.valueOf before display.
                        textView.setText(String.valueOf(album.Count));
                        break;
                    }
                    case ID_RECORDING_DATE: {
                        textView.setText(String.valueOf(album.Date));
                        break;
                    }
                }
            }
        }

        /**
         * When the binder is collected, its click listener is released, which clears the activity
         * and album so a view still holding the listener then ignores clicks.
         */
        protected void finalize() throws Throwable {
            try {
                if (onClickListener != null) {
                    onClickListener.Release();
                    onClickListener = null;
                }
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * The activity is held through a SoftReference, so this listener does not keep it strongly
     * reachable.
     */
    public static class OnClickListener implements View.OnClickListener {

        private Album album;
        private SoftReference<Activity> activity;

        public OnClickListener(Activity Activity, Album album) {
            this.activity = new SoftReference<Activity>(Activity);
            this.album = album;
        }

        /**
         * Returns quietly if the album was dropped, the reference was cleared by Release, or the
         * activity has been collected.
         */
        public void onClick(View v) {
            if (album != null) {
                if (activity == null) return;
                Activity activity = this.activity.get();
                if (activity == null) return;
                AlbumManager.INSTANCE.nenuOfAlbum(activity, album);
            }
        }

        /**
         * Can be called repeatedly: the reference is cleared and nulled once, and dropping the
         * album makes onClick do nothing afterwards.
         */
        public void Release() {
            if (activity != null) {
                activity.clear();
                activity = null;
            }
            album = null;
        }

        /**
         * Also releases when the listener itself is collected.
         */
        protected void finalize() throws Throwable {
            try {
                Release();
            } finally {
                super.finalize();
            }
        }
    }

    @Override
    public View CreateView(Context Context, ListItemContent ItemContent, ListContentAdapter ContentAdapter) {
        // Returns null when any argument is missing, before any view is built.
        if (Context == null || ItemContent == null || ContentAdapter == null) return null;
        // Sizes are converted from dp to pixels once and applied with COMPLEX_UNIT_PX, so TextView
        // uses them as raw pixels.
        float PrimaryTitleTextSize = ContentAdapter.DP2PX(16F);
        float PrimaryDescriptionTextSize = ContentAdapter.DP2PX(14F);
        OnViewBindListener Listener = ContentAdapter.GetOnViewHolderBindListener();

        AbsListView.LayoutParams Layout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout RootLayout = new LinearLayout(Context);
        RootLayout.setLayoutParams(Layout);
        RootLayout.setClipChildren(false);
        RootLayout.setClipToPadding(false);
        RootLayout.setOrientation(LinearLayout.HORIZONTAL);
        RootLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Width 0 with weights 2 and 1 splits the row's free width 2:1 between the text column and
        // the image area; for example, 300 px free gives 200 and 100.
        LinearLayout.LayoutParams
                leftContentParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftContentParams.setMargins(ContentAdapter.DP2PX(78F), ContentAdapter.DP2PX(10F), ContentAdapter.DP2PX(10F), ContentAdapter.DP2PX(10F));
        leftContentParams.weight = 2;

        leftContentLayout = new LinearLayout(Context);
        leftContentLayout.setLayoutParams(leftContentParams);
        leftContentLayout.setOrientation(LinearLayout.VERTICAL);
        leftContentLayout.setGravity(Gravity.CENTER);
        leftContentLayout.setClickable(true);
        RootLayout.addView(leftContentLayout);

        {
            TextView textView = new TextView(Context);
            LinearLayout.LayoutParams
                    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0, 0, 0, ContentAdapter.DP2PX(5F));
            textView.setLayoutParams(Params);
            textView.setId(ID_ALBUM_NAME);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrimaryTitleTextSize);
            textView.setTextColor(ContentAdapter.PrimaryTitleTextColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            // Title and Description appear first; OnBind replaces them with the album name and
            // artist when the tag holds an Album.
            textView.setText(ItemContent.Title);
            leftContentLayout.addView(textView);
            albumName = textView;
            if (Listener != null) {
                // Each view is bound right after it is added, so the first display already shows
                // album data when a listener is set.
                Listener.OnBind(ItemContent, albumName);
            }
        }
        {
            TextView textView = new TextView(Context);
            LinearLayout.LayoutParams
                    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0, 0, 0, ContentAdapter.DP2PX(5F));
            textView.setLayoutParams(Params);
            textView.setId(ID_ARTIST);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrimaryDescriptionTextSize);
            textView.setTextColor(ContentAdapter.PrimaryDescriptionTextColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setText(ItemContent.Description);
            leftContentLayout.addView(textView);
            artist = textView;
            if (Listener != null) {
                Listener.OnBind(ItemContent, artist);
            }
        }
        {
            TextView textView = new TextView(Context);
            LinearLayout.LayoutParams
                    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0, 0, 0, ContentAdapter.DP2PX(5F));
            textView.setLayoutParams(Params);
            textView.setId(ID_NUMBER_OF_MUSICS);

            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrimaryDescriptionTextSize);
            textView.setTextColor(ContentAdapter.PrimaryDescriptionTextColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            // '?' stays visible until OnBind sets the count from the Album.
            textView.setText("?");
            leftContentLayout.addView(textView);
            numberOfMusics = textView;
            if (Listener != null) {
                Listener.OnBind(ItemContent, numberOfMusics);
            }
        }
        {
            TextView textView = new TextView(Context);
            LinearLayout.LayoutParams
                    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0, 0, 0, ContentAdapter.DP2PX(5F));
            textView.setLayoutParams(Params);
            textView.setId(ID_RECORDING_DATE);

            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrimaryDescriptionTextSize);
            textView.setTextColor(ContentAdapter.PrimaryDescriptionTextColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setText("?");
            leftContentLayout.addView(textView);
            recordingDate = textView;
            if (Listener != null) {
                Listener.OnBind(ItemContent, recordingDate);
            }
        }

        LinearLayout.LayoutParams rightContentParams
                = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightContentParams.setMargins(ContentAdapter.DP2PX(10F), ContentAdapter.DP2PX(10F), ContentAdapter.DP2PX(22F), ContentAdapter.DP2PX(10F));
        rightContentParams.weight = 1;

        rightContentLayout = new LinearLayout(Context);
        rightContentLayout.setLayoutParams(rightContentParams);
        rightContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightContentLayout.setGravity(Gravity.CENTER);
        rightContentLayout.setClickable(true);
        RootLayout.addView(rightContentLayout);

        // The image is a 120 dp square centered in the right area, rounded with radius 28.
        int imageDimension = ContentAdapter.DP2PX(120F);
        FrameLayout.LayoutParams Layout1 = new FrameLayout.LayoutParams(imageDimension, imageDimension);
        Layout1.gravity = Gravity.CENTER;

        imageView = new ImageView(Context);
        imageView.setLayoutParams(Layout1);
        // The image takes the item's Id rather than a fixed constant; OnBind recognises it by its
        // ImageView type, not by its id.
        imageView.setId(ItemContent.Id);
        imageView.setRoundRadius(28F);
        if (Listener != null) {
            Listener.OnBind(ItemContent, imageView);
        }
        rightContentLayout.addView(imageView);

        this.rootLayout = RootLayout;
        // ConvertView is set to the root before delegating, and the base CreateView's return value
        // is passed back to the adapter.
        ConvertView = rootLayout;

        return super.CreateView(Context, ItemContent, ContentAdapter);
    }

    @Override
    public View SetView(Context Context, ListItemContent ItemContent, ListContentAdapter ContentAdapter) {
        if (Context == null || ItemContent == null || ContentAdapter == null) return null;

        OnViewBindListener Listener = ContentAdapter.GetOnViewHolderBindListener();
        if (Listener != null) {
            // Null checks cover a holder whose views were cleared by Release.
            if (albumName != null) {
                Listener.OnBind(ItemContent, albumName);
            }
            if (artist != null) {
                Listener.OnBind(ItemContent, artist);
            }
            if (numberOfMusics != null) {
                Listener.OnBind(ItemContent, numberOfMusics);
            }
            if (recordingDate != null) {
                Listener.OnBind(ItemContent, recordingDate);
            }
            if (imageView != null) {
                Listener.OnBind(ItemContent, imageView);
            }
        }
        return super.SetView(Context, ItemContent, ContentAdapter);
    }

    @Override
    public void Release() {
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
        albumName = null;
        artist = null;
        numberOfMusics = null;
        recordingDate = null;
        rootLayout = null;
        leftContentLayout = null;
        centerContentLayout = null;
        rightContentLayout = null;
        super.Release();
    }
}
