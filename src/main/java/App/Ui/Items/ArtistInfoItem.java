/*
 * Builds and rebinds an artist row: a horizontal root split 2:1 between a left column holding the
 * artist name and the music count and a right box holding a 120dp rounded image. CreateView builds
 * the views with placeholder text, then passes each of the three views to the adapter's
 * view-holder bind listener. SetView repeats those three bind calls for a new item.
 * CustomOnViewBindListener is a bind listener that reads an Object[] tag from the item, writes the
 * name and count into the text views by id, and attaches a click listener and an optional second
 * image bind listener to the image.
 */
package App.Ui.Items;

import Library.Artist;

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

public class ArtistInfoItem extends BaseViewHolder {
    /**
     * Ids that CustomOnViewBindListener switches on to tell the name text view from the count text
     * view.
     */
    public static final int ID_ARTIST_NAME = 100;
    public static final int ID_NUMBER_OF_MUSICS = 101;

    ViewGroup rootLayout;
    LinearLayout leftContentLayout;
    LinearLayout centerContentLayout;
    LinearLayout rightContentLayout;
    TextView artistName, numberOfMusics;
    ImageView imageView;

    /**
     * Holds the activity through a soft reference, which the collector may clear under memory
     * pressure, together with the artist for the row.
     */
    public static class OnClickListener implements View.OnClickListener {
        private SoftReference<Activity> activityRef;
        private Artist artist;

        public OnClickListener(Activity activity, Artist artist1) {
            activityRef = new SoftReference<>(activity);
            artist = artist1;
        }

        @Override
        public void onClick(View v) {}

        /**
         * Clears both references; a repeated call does nothing further because of the null check.
         */
        public void Release() {
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            artist = null;
        }

        /**
         * Release runs at finalization, and the base finalizer is always called afterwards.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                Release();
            } finally {
                super.finalize();
            }
        }
    }

    /**
     * Expects the item's Tag to be an Object[] of at least three entries with an Artist at index
     * 0; otherwise the cast or indexing throws, and a null Tag leaves the view untouched.
     */
    public static class CustomOnViewBindListener implements OnViewBindListener {
        private OnClickListener clickListener;

        public CustomOnViewBindListener(OnClickListener clickListener1) {
            clickListener = clickListener1;
        }

        @Override
        public void OnBind(ListItemContent itemContent, View view) {
            Object Tag = itemContent.Tag;
            if (Tag == null)
                return;

            // Tag layout: [0] artist, [2] optional image bind listener
            Object[] args = (Object[]) Tag;
            // Index 1 of the tag is never read here.
            Artist artist = (Artist) (args[0]);
            OnViewBindListener OnViewHolderBindListener;

            // Images are handled first and return early, so their id, which follows the item's Id,
            // never reaches the id switch below.
            if (view instanceof ImageView) {
                view.setOnClickListener(clickListener);
                // A non-null entry at index 2 is given the same item and image view for further
                // binding.
                OnViewHolderBindListener = (args[2] == null ? null
                        : (OnViewBindListener) (args[2]));
                if (OnViewHolderBindListener != null)
                    OnViewHolderBindListener.OnBind(itemContent, view);
                return;
            }

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Text views are told apart only by id, and one with any other id keeps its text;
                // the count is written as decimal text, so a Count of 12 shows as 12.
                switch (textView.getId()) {
                    case ID_ARTIST_NAME:
                        textView.setText(artist.Name);
                        return;
                    case ID_NUMBER_OF_MUSICS:
                        textView.setText(String.valueOf(artist.Count));
                        return;
                    default:
                        break;
                }
            }
        }

        /**
         * Finalizing also releases the click listener it holds, clearing that listener's activity
         * and artist.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                if (clickListener != null) {
                    clickListener.Release();
                    clickListener = null;
                }
            } finally {
                super.finalize();
            }
        }
    }

    @Override
    public View CreateView(Context context, ListItemContent itemContent,
                           ListContentAdapter listContentAdapter) {
        // A null argument returns null before any view is built.
        if (context == null || itemContent == null || listContentAdapter == null)
            return null;

        AbsListView.LayoutParams rootLayoutParams = null;
        LinearLayout.LayoutParams layoutParams = null;

        // The name is set at 16dp and the count at 14dp, both already in pixels and applied with
        // COMPLEX_UNIT_PX so no further scaling happens.
        float titleTextSize = listContentAdapter.DP2PX(16),
                descriptionTextSize = listContentAdapter.DP2PX(14);
        // Fetched once and reused for all three views; when it is null, the placeholder text set
        // below stays.
        OnViewBindListener OnViewHolderBindListener = listContentAdapter
                .GetOnViewHolderBindListener();

        rootLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(rootLayoutParams);
        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Width 0 with weights 2 and 1 splits the space left after margins, so 300dp remaining
        // gives 200dp left and 100dp right; the left column's margins take 88dp across, the right
        // column's 32dp.
        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(listContentAdapter.DP2PX(78), listContentAdapter.DP2PX(10),
                listContentAdapter.DP2PX(10), listContentAdapter.DP2PX(10));
        layoutParams.weight = 2.0f;
        leftContentLayout = new LinearLayout(context);
        leftContentLayout.setLayoutParams(layoutParams);
        leftContentLayout.setOrientation(LinearLayout.VERTICAL);
        leftContentLayout.setGravity(Gravity.CENTER);
        leftContentLayout.setClickable(true);
        linearLayout.addView(leftContentLayout);

        artistName = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, listContentAdapter.DP2PX(5));
        artistName.setLayoutParams(layoutParams);
        artistName.setId(ID_ARTIST_NAME);
        artistName.setGravity(Gravity.CENTER_VERTICAL);
        artistName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        artistName.setTextColor(listContentAdapter.PrimaryTitleTextColor);
        artistName.setTypeface(Typeface.DEFAULT_BOLD);
        // The item's Title is shown until a bind listener replaces it with the artist's Name.
        artistName.setText(itemContent.Title);
        leftContentLayout.addView(artistName);

        if (OnViewHolderBindListener != null)
            OnViewHolderBindListener.OnBind(itemContent, artistName);

        numberOfMusics = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, listContentAdapter.DP2PX(5));
        numberOfMusics.setLayoutParams(layoutParams);
        numberOfMusics.setId(ID_NUMBER_OF_MUSICS);
        numberOfMusics.setGravity(Gravity.CENTER_VERTICAL);
        numberOfMusics.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        numberOfMusics.setTextColor(listContentAdapter.PrimaryDescriptionTextColor);
        numberOfMusics.setTypeface(Typeface.DEFAULT_BOLD);
        // Placeholder shown until a bind listener writes the music count.
        numberOfMusics.setText("?");
        leftContentLayout.addView(numberOfMusics);

        if (OnViewHolderBindListener != null)
            OnViewHolderBindListener.OnBind(itemContent, numberOfMusics);

        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(listContentAdapter.DP2PX(10), listContentAdapter.DP2PX(10),
                listContentAdapter.DP2PX(22), listContentAdapter.DP2PX(10));
        layoutParams.weight = 1.0f;
        rightContentLayout = new LinearLayout(context);
        rightContentLayout.setLayoutParams(layoutParams);
        rightContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightContentLayout.setGravity(Gravity.CENTER);
        rightContentLayout.setClickable(true);
        linearLayout.addView(rightContentLayout);

        FrameLayout.LayoutParams layoutParams2 = null;
        // The image is 120dp square and centered in the right box.
        int imageSize = listContentAdapter.DP2PX(120);
        layoutParams2 = new FrameLayout.LayoutParams(imageSize, imageSize);
        layoutParams2.gravity = Gravity.CENTER;
        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams2);
        imageView.setId(itemContent.Id);
        imageView.setRoundRadius(28.0f);
        if (OnViewHolderBindListener != null)
            OnViewHolderBindListener.OnBind(itemContent, imageView);
        rightContentLayout.addView((View) imageView);

        // ConvertView gets the finished root before the base class's CreateView runs.
        rootLayout = linearLayout;
        ConvertView = rootLayout;

        return super.CreateView(context, itemContent, listContentAdapter);
    }

    @Override

    public View SetView(Context context, ListItemContent itemContent,
                        ListContentAdapter listContentAdapter) {
        if (context == null || itemContent == null || listContentAdapter == null)
            return null;

        // Rebinds the three views in the same order as CreateView; with no bind listener, they
        // keep the previous item's content.
        OnViewBindListener bindListener = listContentAdapter.GetOnViewHolderBindListener();
        if (bindListener != null) {
            if (artistName != null)
                bindListener.OnBind(itemContent, artistName);
            if (numberOfMusics != null)
                bindListener.OnBind(itemContent, numberOfMusics);
            if (imageView != null)
                bindListener.OnBind(itemContent, imageView);
        }
        return super.SetView(context, itemContent, listContentAdapter);
    }

    @Override
    public void Release() {
        // The image is cleared before its reference is dropped; the text views are only
        // dereferenced.
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
        artistName = null;
        numberOfMusics = null;
        rootLayout = null;
        leftContentLayout = null;
        centerContentLayout = null;
        rightContentLayout = null;

        // The base class's release runs last, after this row's views are cleared.
        super.Release();
    }
}
