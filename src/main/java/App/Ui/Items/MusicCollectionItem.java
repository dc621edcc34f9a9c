/*
 * Builds and rebinds one list row for a music collection: a rounded cover image at the left, a
 * title and description in the center, and an animated menu button in a column at the right.
 * CreateView builds the row once and keeps each child view in a field. SetView reuses those fields
 * to rebind a recycled row to another item, and Release drops them. The adapter supplies the bind
 * listeners for the image and the button. CustomOnViewBindListener stores the item's Tag on the
 * button and attaches OnClickAnimationButtonListener, which reads that tag back on a tap and, when
 * it is a MusicCollection, opens the page's more-menu dialog.
 */
package App.Ui.Items;

import App.Ui.Page.AllPlaylistPage;
import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.MusicCollection;

import UI.ListViewHelpers.BaseViewHolder;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.ListViewHelpers.ViewHelper;
import UI.Widget.ImageView;

import Widget.DragSortListView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MusicCollectionItem extends BaseViewHolder {
    /**
     * ID_DRAG marks the left content area. ID_MENU marks the menu button and is the only id
     * onClick acts on, so a tap on a view with any other id does nothing.
     */
    public static final int ID_DRAG = 1145141919;
    public static final int ID_MENU = -1919810;

    ViewGroup RootLayout;
    ViewGroup LeftContentLayout;
    LinearLayout CenterLinearLayout;
    LinearLayout RightLinearLayout;
    TextView Title;
    TextView Description;
    ImageView ImageView;
    AnimationButton MenuButton;

    /**
     * The menu icon's path set is fetched once, when the class loads, and every row's button
     * shares it.
     */
    private static final AnimationButtonDrawPaths.AnimationButtonForMenu DrawPathsForMenu = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForMenu();

    /**
     * The adapter's view-holder bind listener gives the button its tag and click listener; when
     * the adapter has none, the button gets neither from this path.
     */
    private void SetAnimationButton(ListItemContent itemContent, ListContentAdapter Adapter, AnimationButton animationButton) {
        OnViewBindListener MenuButtonOnBind = Adapter.GetOnViewHolderBindListener();
        if(null == MenuButtonOnBind) return;
        MenuButtonOnBind.OnBind(itemContent, animationButton);
    }

    @Override
    public View CreateView(Context context, ListItemContent itemContent, ListContentAdapter Adapter) {
        // Builds nothing and returns null when any argument is null.
        if (context == null || itemContent == null || Adapter == null) return null;

        float TitleTextSize = Adapter.DP2PX(14f);
        float DescriptionTextSize = Adapter.DP2PX(13f);

        //Root Layout
        AbsListView.LayoutParams RootLayoutLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        LinearLayout _RootLayout = new LinearLayout(context);
        _RootLayout.setLayoutParams(RootLayoutLayoutParams);
        // Turning off clipping lets the children draw past their own bounds and into the row's
        // padding.
        _RootLayout.setClipChildren(false);
        _RootLayout.setClipToPadding(false);
        _RootLayout.setOrientation(LinearLayout.HORIZONTAL);
        _RootLayout.setGravity(Gravity.CENTER_VERTICAL);

        //Left Content Layout
        LeftContentLayout = ViewHelper.INSTANCE.CreateLeftContentLayout(context, itemContent, Adapter);
        LeftContentLayout.setId(ID_DRAG);
        _RootLayout.addView(LeftContentLayout);

        //Center Layout
        CenterLinearLayout = ViewHelper.INSTANCE.CreateCenterLinearLayout(context, itemContent, Adapter);
        _RootLayout.addView(CenterLinearLayout);

        //Title TextView
        Title = ViewHelper.INSTANCE.CreateTitleTextView(context, itemContent, Adapter, TitleTextSize);
        CenterLinearLayout.addView(Title);
        //Description TextView
        Description = ViewHelper.INSTANCE.CreateDescriptionTextView(context, itemContent, Adapter, DescriptionTextSize);
        CenterLinearLayout.addView(Description);

        //Image layout params
        int ImageWidth = Adapter.DP2PX(58f);
        int ImageHeight = Adapter.DP2PX(58f);
        FrameLayout.LayoutParams ImageLayoutParams = new FrameLayout.LayoutParams(ImageWidth, ImageHeight);
        ImageLayoutParams.gravity = Gravity.CENTER;
        int ImageLayoutMargin = Adapter.DP2PX(20f);
        // With a 20 dp margin on every side, the 58 dp image takes up 58 + 2 × 20 = 98 dp of its
        // parent in each direction and sits centered in that space.
        ImageLayoutParams.setMargins(ImageLayoutMargin, ImageLayoutMargin, ImageLayoutMargin, ImageLayoutMargin);
        //ImageView
        ImageView = new ImageView(context);
        ImageView.setLayoutParams(ImageLayoutParams);
        // The image view carries the item's Id. SetView sets it again, so a recycled row does not
        // keep the previous item's id.
        ImageView.setId(itemContent.Id);
        ImageView.setRoundRadius(8f);
        OnViewBindListener ImageOnBind = Adapter.GetOnImageViewBindListener();
        // When the adapter has an image listener, it fills this view for the item; without one the
        // image view is added as it is.
        if(null != ImageOnBind) ImageOnBind.OnBind(itemContent, ImageView);
        LeftContentLayout.addView(ImageView);

        //RightLinearLayout
        LinearLayout.LayoutParams RightLinearLayoutParams = new LinearLayout.LayoutParams(
                Adapter.DP2PX(90f),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The right column is a fixed 90 dp wide and as tall as the row less 10 dp at the top and
        // bottom, with 21 dp between it and the row's right edge.
        RightLinearLayoutParams.setMargins(0, Adapter.DP2PX(10f), Adapter.DP2PX(21f), Adapter.DP2PX(10f));
        RightLinearLayout = new LinearLayout(context);
        RightLinearLayout.setLayoutParams(RightLinearLayoutParams);
        RightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RightLinearLayout.setGravity(Gravity.CENTER);
        // The column is clickable in its own right, so taps in the column that miss the 28 dp
        // button land on the column itself.
        RightLinearLayout.setClickable(true);
        _RootLayout.addView(RightLinearLayout);

        //Menu Button
        int MenuButtonWidth = Adapter.DP2PX(28f);
        int MenuButtonHeight = Adapter.DP2PX(28f);
        LinearLayout.LayoutParams MenuButtonLayoutParams = new LinearLayout.LayoutParams(MenuButtonWidth, MenuButtonHeight);
        MenuButtonLayoutParams.setMargins(0, 0, 0, 0);
        MenuButton = new AnimationButton(context);
        MenuButton.SetViewScale(0.9f);
        MenuButton.setLayoutParams(MenuButtonLayoutParams);
        // Not focusable, so the button does not take focus away from the list row.
        MenuButton.setFocusable(false);
        MenuButton.SetColor(Adapter.PrimaryTitleTextColor);
        MenuButton.SetOnDrawPath(DrawPathsForMenu);
        // The id must be ID_MENU, because OnClickAnimationButtonListener switches on it to decide
        // whether a tap does anything.
        MenuButton.setId(ID_MENU);
        SetAnimationButton(itemContent, Adapter, MenuButton);
        RightLinearLayout.addView(MenuButton);

        RootLayout = _RootLayout;
        // The root is handed to the base class through ConvertView before the base CreateView
        // runs, and the base call's result is what this method returns.
        ConvertView = RootLayout;
        return super.CreateView(context, itemContent, Adapter);
    }

    @Override
    public View SetView(Context context, ListItemContent itemContent, ListContentAdapter Adapter) {
        // Same rule as CreateView: any null argument returns null without rebinding.
        if (context == null || itemContent == null || Adapter == null) return null;

        // Each block is guarded because Release sets these fields to null; on a released holder
        // SetView skips the rebind and only calls the base.
        if (null != CenterLinearLayout) {
            ViewHelper.INSTANCE.SetCenterLinearLayout(context, CenterLinearLayout, itemContent, Adapter);
            ViewHelper.INSTANCE.SetTitleTextView(context, Title, itemContent, Adapter);
            ViewHelper.INSTANCE.SetDescriptionTextView(context, Description, itemContent, Adapter);
        }
        if (null != ImageView) {
            ImageView.setId(itemContent.Id);
            OnViewBindListener ImageOnBind = Adapter.GetOnImageViewBindListener();
            if (null != ImageOnBind) ImageOnBind.OnBind(itemContent, ImageView);
        }
        // The button is bound again here so a recycled row's button carries the new item's tag.
        // Without this step, a tap would open the menu for the item the row showed before.
        if (null != RightLinearLayout && null != MenuButton) {
            MenuButton.setId(ID_MENU);
            MenuButton.setFocusable(false);
            SetAnimationButton(itemContent, Adapter, MenuButton);
        }

        return super.SetView(context, itemContent, Adapter);
    }

    @Override
    public void Release() {
        if (null != ImageView) {
            // The bitmap is cleared before the reference is dropped, so the image view stops
            // holding the picture.
            ImageView.setImageBitmap(null);
            ImageView = null;
        }
        if (null != MenuButton) {
            // The button's own Release runs before the field is cleared.
            MenuButton.Release();
            MenuButton = null;
        }
        Title = null;
        Description = null;
        RootLayout = null;
        LeftContentLayout = null;
        CenterLinearLayout = null;
        RightLinearLayout = null;
        // The base Release runs last, after this holder has let go of its own views.
        super.Release();
    }

    /**
     * Click handler shared by the rows' menu buttons. It needs both a list view (from the
     * constructor) and an adapter (from SetAdapter) before any tap has an effect.
     */
    public static class OnClickAnimationButtonListener implements View.OnClickListener {
        private AllPlaylistPage ActivityPage;
        private DragSortListView ListView;
        private ListContentAdapter ListContentAdapter;

        public OnClickAnimationButtonListener(AllPlaylistPage ActivityPage,  DragSortListView _ListView) {
            this.ActivityPage = ActivityPage;
            this.ListView = _ListView;
        }

        public void SetAdapter(ListContentAdapter _ListContentAdapter) {
            ListContentAdapter = _ListContentAdapter;
        }

        @Override
        public void onClick(View View) {
            // Until SetAdapter has been called, and after Release, every click is ignored.
            if (null == ListContentAdapter || null == ListView) return;
            switch (View.getId()) {
                case ID_MENU: {
                    Object tag = View.getTag();
                    // CustomOnViewBindListener sets this tag from the item's Tag; any value that
                    // is not a MusicCollection, null included, ends the click with no effect.
                    if(null == tag || ! (tag instanceof MusicCollection)) return;
                    MusicCollection musicCollection = (MusicCollection) tag;
                    // After Release the adapter check above returns first, so this call is reached
                    // only while the page reference is still held.
                    ActivityPage.showMoreMenuDialog(musicCollection);
                    break;
                }
            }
        }

        /**
         * No setter restores the list view, so once this runs the listener ignores every click for
         * good.
         */
        public void Release() {
            ActivityPage = null;
            ListContentAdapter = null;
            ListView = null;
        }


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
     * Bind listener that the adapter hands to the holder. For an AnimationButton it stores the
     * item's Tag on the view and attaches the shared click listener; any other view is left
     * untouched.
     */
    public static class CustomOnViewBindListener implements OnViewBindListener {

        private OnClickAnimationButtonListener OnClickAnimationButtonListener;

        public CustomOnViewBindListener(OnClickAnimationButtonListener ItemMenuClickListener) {
            OnClickAnimationButtonListener = ItemMenuClickListener;
        }

        @Override
        public void OnBind(ListItemContent Item, View view) {
            if(view instanceof AnimationButton) {
                AnimationButton MenuButton = (AnimationButton) view;
                // The value stored is Item.Tag, not the item itself, which is why onClick expects
                // a MusicCollection.
                MenuButton.setTag(Item.Tag);
                MenuButton.setOnClickListener(OnClickAnimationButtonListener);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try{
                // On collection it also releases the click listener it holds, so that listener
                // ignores taps from then on, even on buttons that still reference it.
                if(null != OnClickAnimationButtonListener) {
                    OnClickAnimationButtonListener.Release();
                    OnClickAnimationButtonListener = null;
                }
            } finally {
                super.finalize();
            }
        }
    }

}
