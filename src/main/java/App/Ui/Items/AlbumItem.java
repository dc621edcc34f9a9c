/*
 * Builds and rebinds one album row for a list: a horizontal root holding a left block with a
 * rounded cover image, a center column with a two-line title and a one-line description, and a
 * right box holding a menu AnimationButton. CreateView builds the view tree once, keeps references
 * in the fields and sets ConvertView. SetView later refills those same views for another item, so
 * it depends on CreateView having run first. The menu button is wired through the adapter's
 * view-holder bind listener, such as CustomOnViewBindListener, which copies the item's Tag onto
 * the button and attaches a shared OnClickListener. That listener opens the album menu through
 * AlbumManager when the tag is an Album.
 */
package App.Ui.Items;

import App.Ui.AlbumManager;
import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Album;

import UI.ListViewHelpers.BaseViewHolder;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.ListViewHelpers.ViewHelper;
import UI.Widget.ImageView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AlbumItem extends BaseViewHolder {
    /**
     * View id given to the menu button; OnClickListener acts only on clicks from a view carrying
     * this id, and SetView reapplies it on every rebind.
     */
    public static final int ID_MENU = -1919810;
    /**
     * View id stamped on the left content block in CreateView; nothing in this class reads it
     * back.
     */
    public static final int ID_DRAG = 1145141919;

    /**
     * One path set shared by every row's menu button, fetched once when the class loads.
     */
    private static final AnimationButtonDrawPaths.AnimationButtonForMenu drawPathsForMenu =
            AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForMenu();

    /**
     * References into the view tree built by CreateView; SetView and Release work through them,
     * and each is null before CreateView and after Release.
     */
    ViewGroup rootLayout;
    ViewGroup leftContentLayout;
    LinearLayout centerLinearLayout;
    TextView title, description;
    ImageView imageView;
    LinearLayout rightLinearLayout;
    AnimationButton menuButton;

    /**
     * Hands the menu button to the adapter's view-holder bind listener, which decides its tag and
     * click handling; with no listener set, a freshly created button gets neither.
     */
    private void setAnimationButton(ListItemContent cache, ListContentAdapter adapter,
                                    AnimationButton animationButton) {
        OnViewBindListener bindListener1 = adapter.GetOnViewHolderBindListener();
        if (bindListener1 != null)
            bindListener1.OnBind(cache, animationButton);

    }

    /**
     * Click handler shared by menu buttons; it holds the activity only weakly, so a row that
     * outlives its screen does not keep the activity in memory.
     */
    public static class OnClickListener implements View.OnClickListener {
        private ListContentAdapter contentAdapter;
        private WeakReference<Activity> activityRef;
        private ListView listView;

        public OnClickListener(Activity activity, ListView listView1) {
            activityRef = new WeakReference<>(activity);
            listView = listView1;
        }

        public void SetAdapter(ListContentAdapter contentAdapter1) {
            contentAdapter = contentAdapter1;
        }

        @Override
        public void onClick(android.view.View view) {

            // Clicks from a view with any other id fall through with no action.
            if (view.getId() == ID_MENU) {
                // The adapter and list view are only checked here, not used; if either is missing,
                // for example before SetAdapter or after Release, the click does nothing.
                if (contentAdapter == null || listView == null)
                    return;

                Object tag = view.getTag();
                // The tag is set by CustomOnViewBindListener from the item's Tag; items whose tag
                // is not an Album are ignored.
                if (tag == null || !(tag instanceof Album))
                    return;

                Album album = (Album) tag;

                if (activityRef == null)
                    return;

                // The activity may already have been collected, in which case the click is
                // dropped.
                Activity activity = activityRef.get();
                if (activity == null)
                    return;

                AlbumManager.INSTANCE.nenuOfAlbum(activity, album);
            }
        }

        /**
         * Clears every reference; a second call does nothing further because of the null check.
         */
        public void Release() {
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            contentAdapter = null;
            listView = null;
        }

        /**
         * Runs Release when the collector finalizes the listener, then always calls the base
         * finalizer.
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
     * Bind listener that attaches album data and the shared click handler; only AnimationButton
     * views are changed, any other view passed in is left alone.
     */
    public static class CustomOnViewBindListener implements OnViewBindListener {
        private OnClickListener clickListener;

        public CustomOnViewBindListener(OnClickListener clickListener1) {
            clickListener = clickListener1;
        }

        @Override
        public void OnBind(ListItemContent itemContent, View view) {
            if (view instanceof AnimationButton) {
                AnimationButton animationButton = (AnimationButton) view;
                // Copying the item's Tag here is what lets OnClickListener recover the Album on
                // click, and a rebind overwrites the tag left by the previous item.
                animationButton.setTag(itemContent.Tag);
                animationButton.setOnClickListener(clickListener);
            }
        }

        /**
         * Finalizing this listener also releases the click listener it holds, so any button still
         * using that click listener ignores clicks afterwards.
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
        // A null argument returns null without building anything, leaving the fields unset so a
        // later SetView skips its blocks.
        if (context == null || itemContent == null || listContentAdapter == null)
            return null;

        // Text sizes are converted from dp to pixels once and passed to ViewHelper when it creates
        // the title and description views.
        final float titleTextSize = listContentAdapter.DP2PX(14.0f);
        final float musicCountTextSize = listContentAdapter.DP2PX(13.0f);

        LinearLayout linearLayout = null;
        AbsListView.LayoutParams layoutParams = null;

        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        // Children may draw outside their own bounds and the padding instead of being clipped.
        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Children are added left to right: left block, center column, then right box.
        leftContentLayout = ViewHelper.INSTANCE.CreateLeftContentLayout(context, itemContent,
                listContentAdapter);
        leftContentLayout.setId(ID_DRAG);
        linearLayout.addView((View) leftContentLayout);

        centerLinearLayout = ViewHelper.INSTANCE.CreateCenterLinearLayout(context, itemContent,
                listContentAdapter);
        linearLayout.addView(centerLinearLayout);

        title = ViewHelper.INSTANCE.CreateTitleTextView(context, itemContent,
                listContentAdapter, titleTextSize);
        // The title wraps to at most two lines and the description stays on one, each ending in an
        // ellipsis when cut.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        centerLinearLayout.addView(title);

        description = ViewHelper.INSTANCE.CreateDescriptionTextView(context, itemContent,
                listContentAdapter, musicCountTextSize);
        description.setSingleLine(true);
        description.setEllipsize(TextUtils.TruncateAt.END);
        centerLinearLayout.addView(description);

        int imageSize, marginSize;
        FrameLayout.LayoutParams layoutParams2 = null;
        // The cover is 58dp square with 20dp on every side, so it spans 98dp across including
        // margins.
        imageSize = listContentAdapter.DP2PX(58f);
        marginSize = listContentAdapter.DP2PX(20f);
        layoutParams2 = new FrameLayout.LayoutParams(imageSize, imageSize);
        layoutParams2.gravity = Gravity.CENTER;
        layoutParams2.setMargins(marginSize, marginSize, marginSize, marginSize);
        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams2);
        // The image id follows the item's Id and is reset in SetView, since a reused row shows a
        // different item.
        imageView.setId(itemContent.Id);
        imageView.setRoundRadius(8.0f);
        // The adapter's image bind listener gets the view before it is attached to the left block.
        OnViewBindListener bindListener = listContentAdapter.GetOnImageViewBindListener();
        if (bindListener != null)
            bindListener.OnBind(itemContent, imageView);
        leftContentLayout.addView((View) imageView);

        rightLinearLayout = new LinearLayout(context);
        // The right box is 90dp wide and full row height, with 10dp top and bottom margins and
        // 21dp on the right, and centers the button inside it.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(listContentAdapter.DP2PX(90),
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams3.setMargins(0, listContentAdapter.DP2PX(10), listContentAdapter.DP2PX(21),
                listContentAdapter.DP2PX(10));
        rightLinearLayout.setLayoutParams(layoutParams3);
        rightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLinearLayout.setGravity(Gravity.CENTER);
        // Being clickable, the box takes touches around the button instead of passing them to the
        // row.
        rightLinearLayout.setClickable(true);
        linearLayout.addView(rightLinearLayout);

        int buttonSize = listContentAdapter.DP2PX(28);
        layoutParams3 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams3.setMargins(0, 0, 0, 0);
        menuButton = new AnimationButton(context);
        menuButton.SetViewScale(0.9f);
        menuButton.setLayoutParams(layoutParams3);
        // A focusable child keeps a ListView row from receiving its own item clicks, so the button
        // stays unfocusable.
        menuButton.setFocusable(false);
        menuButton.SetColor(listContentAdapter.PrimaryTitleTextColor);
        menuButton.SetOnDrawPath(drawPathsForMenu);
        menuButton.setId(ID_MENU);
        setAnimationButton(itemContent, listContentAdapter, menuButton);
        rightLinearLayout.addView(menuButton);

        // The finished root is stored both in the field and in ConvertView before the base class's
        // CreateView runs.
        rootLayout = linearLayout;
        ConvertView = rootLayout;

        return super.CreateView(context, itemContent, listContentAdapter);
    }

    @Override
    public View SetView(Context context, ListItemContent itemContent,
                        ListContentAdapter listContentAdapter) {
        // Same null rule as CreateView: nothing is rebound and null is returned.
        if (context == null || itemContent == null || listContentAdapter == null)
            return null;

        // Each block is refilled only if CreateView built it; after Release these fields are null
        // and the block is skipped.
        if (centerLinearLayout != null) {
            ViewHelper.INSTANCE.SetCenterLinearLayout(context, centerLinearLayout, itemContent,
                    listContentAdapter);
            ViewHelper.INSTANCE.SetTitleTextView(context, title, itemContent,
                    listContentAdapter);
            ViewHelper.INSTANCE.SetDescriptionTextView(context, description, itemContent,
                    listContentAdapter);
        }

        if (imageView != null) {
            imageView.setId(itemContent.Id);
            OnViewBindListener bindListener = listContentAdapter.GetOnImageViewBindListener();
            if (bindListener != null)
                bindListener.OnBind(itemContent, imageView);
        }

        if (rightLinearLayout != null && menuButton != null) {
            // Id and focusability are reapplied on each rebind so the button still passes
            // OnClickListener's ID_MENU check and row clicks keep working.
            menuButton.setId(ID_MENU);
            menuButton.setFocusable(false);

            setAnimationButton(itemContent, listContentAdapter, menuButton);
        }

        return super.SetView(context, itemContent, listContentAdapter);
    }

    @Override
    public void Release() {
        // The image is cleared before the reference is dropped, so the view holds no picture after
        // release.
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }

        if (menuButton != null) {
            menuButton.Release();
            menuButton = null;
        }

        title = null;
        description = null;
        rootLayout = null;
        leftContentLayout = null;
        centerLinearLayout = null;
        rightLinearLayout = null;

        // The base class's release runs last, after this row's own views are cleared.
        super.Release();
    }
}
