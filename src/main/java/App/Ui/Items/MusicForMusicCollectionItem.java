/*
 * Builds and rebinds one list row with a rounded image at the left, a title and description in the
 * center, and an animated remove button at the right. A tap on the button deletes the row from a
 * DragSortListView. CreateView builds the views once and keeps them in fields, SetView rebinds
 * them to another item when a row is recycled, and Release clears them. CustomOnViewBindListener
 * stores the ListItemContent itself as the button's tag. OnClickAnimationButtonListener uses that
 * tag to find the item's current position in the adapter and removes that position from the list
 * view.
 */
package App.Ui.Items;

import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.AnimationButtonDrawPaths;

import UI.ListViewHelpers.BaseViewHolder;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.ListViewHelpers.ViewHelper;
import UI.Widget.ImageView;

import Widget.DragSortListView;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MusicForMusicCollectionItem extends BaseViewHolder {
    public static final int ID_DRAG = 1145141919;
    /**
     * Id of the remove button and the only id onClick acts on; a tap on a view with any other id
     * removes nothing.
     */
    public static final int ID_REMOVE = -1919810;

    ViewGroup rootLayout;
    ViewGroup leftContentLayout;
    LinearLayout centerLinearLayout;
    LinearLayout rightLinearLayout;
    TextView title;
    TextView description;
    ImageView imageView;
    AnimationButton removeButton;

    /**
     * The remove icon's path set is fetched once, when the class loads, and every row's button
     * shares it.
     */
    public static final AnimationButtonDrawPaths.AnimationButtonForReduce DrawPathsForReduce = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForReduce();

    /**
     * The adapter's view-holder bind listener gives the button its tag and click listener; with no
     * listener set, the button gets neither from here.
     */
    private void setAnimationButton(ListItemContent itemContent, ListContentAdapter Adapter, AnimationButton animationButton) {
        OnViewBindListener MenuButtonOnBind = Adapter.GetOnViewHolderBindListener();
        if (null == MenuButtonOnBind) return;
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
        _RootLayout.setClipChildren(false);
        _RootLayout.setClipToPadding(false);
        _RootLayout.setOrientation(LinearLayout.HORIZONTAL);
        _RootLayout.setGravity(Gravity.CENTER_VERTICAL);

        //Left Content Layout
        leftContentLayout = ViewHelper.INSTANCE.CreateLeftContentLayout(context, itemContent, Adapter);
        leftContentLayout.setId(ID_DRAG);
        _RootLayout.addView(leftContentLayout);

        //Center Layout
        centerLinearLayout = ViewHelper.INSTANCE.CreateCenterLinearLayout(context, itemContent, Adapter);
        _RootLayout.addView(centerLinearLayout);

        //Title TextView
        title = ViewHelper.INSTANCE.CreateTitleTextView(context, itemContent, Adapter, TitleTextSize);
        // The title wraps to at most two lines and ends in an ellipsis when it runs longer.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        centerLinearLayout.addView(title);
        //Description TextView
        description = ViewHelper.INSTANCE.CreateDescriptionTextView(context, itemContent, Adapter, DescriptionTextSize);
        // The description stays on one line and is cut off with an ellipsis at the end.
        description.setSingleLine(true);
        description.setEllipsize(TextUtils.TruncateAt.END);
        centerLinearLayout.addView(description);

        //Image layout params
        int ImageWidth = Adapter.DP2PX(58f);
        int ImageHeight = Adapter.DP2PX(58f);
        FrameLayout.LayoutParams ImageLayoutParams = new FrameLayout.LayoutParams(ImageWidth, ImageHeight);
        ImageLayoutParams.gravity = Gravity.CENTER;
        int ImageLayoutMargin = Adapter.DP2PX(20f);
        // With a 20 dp margin on every side, the 58 dp image takes up 58 + 2 × 20 = 98 dp of its
        // parent in each direction.
        ImageLayoutParams.setMargins(ImageLayoutMargin, ImageLayoutMargin, ImageLayoutMargin, ImageLayoutMargin);
        //ImageView
        imageView = new ImageView(context);
        imageView.setLayoutParams(ImageLayoutParams);
        // The image view carries the item's Id, and SetView sets it again for each newly bound
        // item.
        imageView.setId(itemContent.Id);
        imageView.setRoundRadius(8f);
        OnViewBindListener ImageOnBind = Adapter.GetOnImageViewBindListener();
        if (null != ImageOnBind) ImageOnBind.OnBind(itemContent, imageView);
        leftContentLayout.addView(imageView);

        //RightLinearLayout
        LinearLayout.LayoutParams RightLinearLayoutParams = new LinearLayout.LayoutParams(
                Adapter.DP2PX(90f),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The right column is a fixed 90 dp wide and as tall as the row less 10 dp at the top and
        // bottom, with 21 dp between it and the right edge.
        RightLinearLayoutParams.setMargins(0, Adapter.DP2PX(10f), Adapter.DP2PX(21f), Adapter.DP2PX(10f));
        rightLinearLayout = new LinearLayout(context);
        rightLinearLayout.setLayoutParams(RightLinearLayoutParams);
        rightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLinearLayout.setGravity(Gravity.CENTER);
        rightLinearLayout.setClickable(true);
        _RootLayout.addView(rightLinearLayout);

        //Remove Button
        int MenuButtonWidth = Adapter.DP2PX(28f);
        int MenuButtonHeight = Adapter.DP2PX(28f);
        LinearLayout.LayoutParams MenuButtonLayoutParams = new LinearLayout.LayoutParams(MenuButtonWidth, MenuButtonHeight);
        MenuButtonLayoutParams.setMargins(0, 0, 0, 0);
        removeButton = new AnimationButton(context);
        removeButton.SetViewScale(0.9f);
        removeButton.setLayoutParams(MenuButtonLayoutParams);
        // Not focusable, so the button does not take focus away from the list row.
        removeButton.setFocusable(false);
        removeButton.SetColor(Adapter.PrimaryTitleTextColor);
        removeButton.SetOnDrawPath(DrawPathsForReduce);
        // The id must be ID_REMOVE for the click listener to remove anything.
        removeButton.setId(ID_REMOVE);
        setAnimationButton(itemContent, Adapter, removeButton);
        rightLinearLayout.addView(removeButton);

        rootLayout = _RootLayout;
        // The root is handed to the base class through ConvertView before the base CreateView
        // runs, and the base call's result is returned.
        ConvertView = rootLayout;
        return super.CreateView(context, itemContent, Adapter);
    }

    @Override
    public View SetView(Context context, ListItemContent itemContent, ListContentAdapter Adapter) {
        if (context == null || itemContent == null || Adapter == null) return null;

        // Each block is guarded because Release sets these fields to null; a released holder only
        // reaches the base SetView.
        if (null != centerLinearLayout) {
            ViewHelper.INSTANCE.SetCenterLinearLayout(context, centerLinearLayout, itemContent, Adapter);
            ViewHelper.INSTANCE.SetTitleTextView(context, title, itemContent, Adapter);
            ViewHelper.INSTANCE.SetDescriptionTextView(context, description, itemContent, Adapter);
        }
        if (null != imageView) {
            imageView.setId(itemContent.Id);
            OnViewBindListener ImageOnBind = Adapter.GetOnImageViewBindListener();
            if (null != ImageOnBind) ImageOnBind.OnBind(itemContent, imageView);
        }
        // The button is bound again so its tag is the newly shown item. If the tag were left
        // stale, the position lookup would find the old item and remove that row instead.
        if (null != rightLinearLayout && null != removeButton) {
            removeButton.setId(ID_REMOVE);
            removeButton.setFocusable(false);
            setAnimationButton(itemContent, Adapter, removeButton);
        }

        return super.SetView(context, itemContent, Adapter);
    }

    @Override
    public void Release() {
        if (null != imageView) {
            // The bitmap is cleared before the reference is dropped, so the image view stops
            // holding the picture.
            imageView.setImageBitmap(null);
            imageView = null;
        }
        if (null != removeButton) {
            removeButton.Release();
            removeButton = null;
        }
        title = null;
        description = null;
        rootLayout = null;
        leftContentLayout = null;
        centerLinearLayout = null;
        rightLinearLayout = null;
        // The base Release runs last, after this holder's own views are cleared.
        super.Release();
    }

    /**
     * Click handler shared by the remove buttons. It acts only once it has both a list view from
     * the constructor and an adapter from SetAdapter.
     */
    public static class OnClickAnimationButtonListener implements View.OnClickListener {
        private DragSortListView ListView;
        private ListContentAdapter ListContentAdapter;

        public OnClickAnimationButtonListener(DragSortListView _ListView) {
            this.ListView = _ListView;
        }

        public void SetAdapter(ListContentAdapter Adapter) {
            ListContentAdapter = Adapter;
        }

        @Override
        public void onClick(View View) {
            // Until SetAdapter has been called, and after Release, every click is ignored.
            if (null == ListContentAdapter || null == ListView) return;
            switch (View.getId()) {
                case ID_REMOVE: {
                    Object object = View.getTag();
                    // A tag that is not a ListItemContent, null included, leaves the switch
                    // without removing anything.
                    if(null == object || !(object instanceof ListItemContent)) break;
                    ListItemContent item = (ListItemContent) object;
                    // The position is looked up from the item at tap time, not stored at bind
                    // time, so it follows the item after rows move. A negative index removes
                    // nothing.
                    int index = ListContentAdapter.GetItemPosition(item);
                     if (index >= 0) ListView.removeItem(index);
                     break;
                }
            }
        }

        /**
         * No setter restores the list view, so once this runs the listener ignores every click for
         * good.
         */
        public void Release() {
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
     * item and attaches the shared click listener; any other view is left untouched.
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
                // The whole item is stored, not its Tag, so that onClick can ask the adapter for
                // the item's current position.
                MenuButton.setTag(Item);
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
