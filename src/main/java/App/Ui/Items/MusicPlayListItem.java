/*
 * Builds and recycles one row of a reorderable play list and removes the row's item when its
 * remove button is pressed. CreateView lays out a cover image inside a left layout tagged with
 * ID_DRAG, a title and description column, and a right panel holding one remove button. SetView
 * rebinds these views on reuse, and Release drops them. The button is passed to the adapter's
 * view-holder bind listener; as a CustomOnViewBindListener, that listener tags the button with its
 * ListItemContent and attaches an OnClickAnimationButtonListener. On click, the listener finds the
 * item's current position through the adapter and asks the DragSortListView to remove it.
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

/**
 * The layout matches MusicItem except for the right panel, which holds one 28dp remove button at
 * view scale 0.9 instead of two 29dp buttons.
 */
public class MusicPlayListItem extends BaseViewHolder
{
    /**
     * 移除按钮
     */
    public static final int ID_REMOVE = -1919810;

    /**
     * 拖动图标
     */
    public static final int ID_DRAG = 1145141919;

    /**
     * 减号绘制路径对象
     */
    public static final AnimationButtonDrawPaths.AnimationButtonForReduce DrawPathsForReduce = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForReduce();


    /**
     * 图片
     */
    ImageView imageView;

    /**
     * 标题
     */
    TextView title;

    /**
     * 描述
     */
    TextView description;

    /**
     * 根布局
     */
    ViewGroup rootLayout;

    /**
     * 左侧内容布局
     */
    ViewGroup leftContentLayout;

    /**
     * 中间内容线性布局
     */
    LinearLayout centerLinearLayout;

    /**
     * 右侧内容线性布局
     */
    LinearLayout rightLinearLayout;

    /**
     * 移除按钮
     */
    AnimationButton removeButton;

    /**
     * 动画按钮绑定视图
     *
     * @param itemContent      列表项内容对象
     * @param contentAdapter   布局适配器
     * @param animationButton  动画按钮
     */
    private void setAnimationButton(ListItemContent itemContent, ListContentAdapter contentAdapter, AnimationButton animationButton)
    {
        // Whether the remove button gets a tag and a click handler depends on which listener was
        // set on the adapter; with none set, it stays unbound.
        OnViewBindListener onViewBindListener = contentAdapter.GetOnViewHolderBindListener();
        if (onViewBindListener != null) {
            onViewBindListener.OnBind(itemContent, animationButton);
        }
    }

    /**
     * If any argument is null, nothing is built and null is returned, leaving every view field
     * unset.
     */
    @Override
    public View CreateView(Context context, ListItemContent itemContent, ListContentAdapter contentAdapter)
    {
        if( context == null || itemContent == null || contentAdapter == null){
            return null;
        }
        // 获取字体大小
        final float titleFontSize = contentAdapter.DP2PX(14);
        final float descriptionFontSize = contentAdapter.DP2PX(13);

        // 创建根布局参数
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 创建根布局
        LinearLayout rootLayout = new LinearLayout(context);
        // The row takes AbsListView.LayoutParams because its parent is the list: full width, with
        // height taken from the content.
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 创建左侧内容布局
        leftContentLayout = ViewHelper.INSTANCE.CreateLeftContentLayout(context, itemContent, contentAdapter);
        // The left layout that holds the image carries ID_DRAG, so a lookup by that id finds the
        // image area of the row.
        leftContentLayout.setId(ID_DRAG);
        rootLayout.addView(leftContentLayout);

        // 创建中间内容线性布局
        centerLinearLayout = ViewHelper.INSTANCE.CreateCenterLinearLayout(context, itemContent, contentAdapter);
        rootLayout.addView(centerLinearLayout);

        // 创建标题
        title = ViewHelper.INSTANCE.CreateTitleTextView(context, itemContent, contentAdapter, titleFontSize);
        // The title may wrap to two lines and the description stays on one; both are cut with an
        // ellipsis at the end.
        title.setMaxLines(2); // 标题最多2行
        title.setEllipsize(TextUtils.TruncateAt.END);
        centerLinearLayout.addView(title);

        // 创建描述
        description = ViewHelper.INSTANCE.CreateDescriptionTextView(context, itemContent, contentAdapter, descriptionFontSize);
        description.setSingleLine(true); // 描述限制为单行
        description.setEllipsize(TextUtils.TruncateAt.END);
        centerLinearLayout.addView(description);

        // 创建图片视图参数
        int imageSize = contentAdapter.DP2PX(58); // 图片大小
        // A 58dp image with 20dp margins on each side takes up 58 + 2 × 20 = 98dp square inside
        // the left layout.
        int imageMarginSize = contentAdapter.DP2PX(20); // 图片边距大小
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        imageViewLayoutParams.gravity = Gravity.CENTER;
        imageViewLayoutParams.setMargins(imageMarginSize, imageMarginSize, imageMarginSize, imageMarginSize);

        // 创建图片视图
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageViewLayoutParams);
        // The image takes the item's Id, and SetView sets it again on reuse.
        imageView.setId(itemContent.Id);
        imageView.setRoundRadius(8);

        // 获取图片视图绑定监听器
        OnViewBindListener imageViewBindListener = contentAdapter.GetOnImageViewBindListener();
        if (imageViewBindListener != null) {
            imageViewBindListener.OnBind(itemContent, imageView);
        }

        // 将图片视图添加到视图
        leftContentLayout.addView(imageView);

        // 创建右侧功能像素布局参数
        int rightLinearLayoutWidth = contentAdapter.DP2PX(90);
        LinearLayout.LayoutParams rightLinearLayoutParams = new LinearLayout.LayoutParams(rightLinearLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel is 90dp wide and spans the row height minus 10dp at the top and bottom, with
        // 21dp left free at the right.
        rightLinearLayoutParams.setMargins(0, contentAdapter.DP2PX(10), contentAdapter.DP2PX(21), contentAdapter.DP2PX(10));

        // 创建右侧功能像素布局
        rightLinearLayout = new LinearLayout(context);
        rightLinearLayout.setLayoutParams(rightLinearLayoutParams);
        rightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLinearLayout.setGravity(Gravity.CENTER);
        // A clickable panel consumes taps around the button, so those taps are not delivered to
        // the row.
        rightLinearLayout.setClickable(true);

        // 将功能像素布局添加到根布局
        rootLayout.addView(rightLinearLayout);

        // 创建移除按钮参数
        int removeButtonSize = contentAdapter.DP2PX(28);
        // With a zero margin, the single button sits centred in the 90dp panel through the panel's
        // centre gravity.
        int removeButtonMarginSize = 0;
        rightLinearLayoutParams = new LinearLayout.LayoutParams(removeButtonSize, removeButtonSize);
        rightLinearLayoutParams.setMargins(0, 0, removeButtonMarginSize, 0);

        // 创建移除按钮
        removeButton = new AnimationButton(context);
        removeButton.SetViewScale(0.9f);
        removeButton.setLayoutParams(rightLinearLayoutParams);
        // A focusable child in a ListView row would take focus from the row and stop the row's own
        // item clicks.
        removeButton.setFocusable(false);
        removeButton.SetColor(contentAdapter.PrimaryTitleTextColor);
        removeButton.SetOnDrawPath(DrawPathsForReduce);
        // onClick acts only on a view that carries ID_REMOVE.
        removeButton.setId(ID_REMOVE);

        // 绑定移除按钮视图
        setAnimationButton(itemContent, contentAdapter, removeButton);

        // 将移除按钮添加到右侧功能像素布局
        rightLinearLayout.addView(removeButton);

        // 设置根布局
        this.rootLayout = rootLayout;
        // ConvertView receives the finished root before the base CreateView runs; the base result
        // is returned.
        ConvertView = this.rootLayout;

        // 完成创建
        return super.CreateView(context, itemContent, contentAdapter);
    }

    /**
     * <p>
     * 设置列表项布局
     * </p>
     *
     * @param context       上下文
     * @param itemContent   列表项内容对象
     * @param contentAdapter 布局适配器
     *
     * @return 列表项视图
     */
    @Override
    public View SetView(Context context, ListItemContent itemContent, ListContentAdapter contentAdapter)
    {
        // A null argument returns null and skips the base SetView.
        if (context == null || itemContent == null || contentAdapter == null){
            return null;
        }

        // 配置中间标题描述内容布局
        if (centerLinearLayout != null) {
            ViewHelper.INSTANCE.SetCenterLinearLayout(context, centerLinearLayout, itemContent, contentAdapter);
            ViewHelper.INSTANCE.SetTitleTextView(context, title, itemContent, contentAdapter);
            ViewHelper.INSTANCE.SetDescriptionTextView(context, description, itemContent, contentAdapter);
        }

        // 配置图片视图
        if (imageView != null)
        {
            // On reuse, the image id and the image binding are redone for the new item.
            imageView.setId(itemContent.Id);
            OnViewBindListener imageViewBindListener = contentAdapter.GetOnImageViewBindListener();
            if (imageViewBindListener != null) {
                imageViewBindListener.OnBind(itemContent, imageView);
            }
        }

        // 配置右侧功能像素布局
        if (rightLinearLayout != null && removeButton != null)
        {
            // Rebinding replaces the tag with the new item, so a recycled row's button removes the
            // item the row now shows.
            removeButton.setId(ID_REMOVE);
            removeButton.setFocusable(false);
            setAnimationButton(itemContent, contentAdapter, removeButton);
        }

        // 完成设置
        return super.SetView(context, itemContent, contentAdapter);
    }

    /**
     * <p>
     * 释放视图对象
     * </p>
     */
    @Override
    public void Release()
    {
        // 释放图片
        if (imageView != null) {
            // The bitmap is taken out of the view before the reference is dropped.
            imageView.setImageBitmap(null);
            imageView = null;
        }
        // 释放移除按钮
        if (removeButton != null) {
            removeButton.Release();
            removeButton = null;
        }
        // 释放引用
        title = null;
        description = null;
        rootLayout = null;
        leftContentLayout = null;
        centerLinearLayout = null;
        rightLinearLayout = null;
        // The base release runs after this holder's own fields have been cleared.
        super.Release();
    }

    /**
     * <p>
     * 自定义的列表项视图绑定事件监听器
     * </p>
     */
    public static class CustomOnViewBindListener implements OnViewBindListener
    {
        /**
         * 点击监听器
         */
        private OnClickAnimationButtonListener clickListener;

        /**
         * <p>
         * 创建自定义的列表项视图绑定事件监听器对象
         * </p>
         *
         * @param clickListener 点击事件监听器
         */
        public CustomOnViewBindListener(OnClickAnimationButtonListener clickListener) {
            // The same click listener is attached to every button bound through this instance.
            this.clickListener = clickListener;
        }

        /**
         * <p>
         * 视图绑定事件回调
         * </p>
         *
         * @param itemContent 列表项内容对象
         * @param view        当前事件触发视图
         */
        @Override
        public void OnBind(ListItemContent itemContent, View view)
        {
            // Only AnimationButton views get a tag and a click listener; other views are ignored.
            if (view instanceof AnimationButton) {
                AnimationButton animationButton = ((AnimationButton) view);
                animationButton.setTag(itemContent);
                animationButton.setOnClickListener(clickListener);
            }
        }

        /**
         * 释放对象引用
         */
        @Override
        protected void finalize() throws Throwable
        {
            // Finalizing this binder also releases its click listener, which clears the listener's
            // list and adapter references.
            try {
                if (clickListener != null) {
                    clickListener.Release();
                    clickListener = null;
                }
            }
            finally {
                super.finalize();
            }
        }
    }

    /**
     * <p>
     * 自定义的动画按钮点击监听器
     * </p>
     */
    public static class OnClickAnimationButtonListener implements View.OnClickListener
    {
        /**
         * 拖动列表视图
         */
        private DragSortListView listView;

        /**
         * 布局适配器对象
         */
        private ListContentAdapter adapter;

        /**
         * <p>
         * 创建 {@link OnClickAnimationButtonListener} 对象
         * </p>
         *
         * @param listView 列表视图
         */
        public OnClickAnimationButtonListener(DragSortListView listView)
        {
            // The list view is the object that removeItem is called on when the remove button is
            // clicked.
            this.listView = listView;
        }

        /**
         * 设置绑定的布局适配器对象
         */
        public void SetAdapter(ListContentAdapter Adapter)
        {
            // Clicks do nothing until an adapter is set here, because onClick needs it to look up
            // the item's position.
            this.adapter = Adapter;
        }

        /**
         * <p>
         * 当按钮被点击时触发
         * </p>
         *
         * @param view 按钮
         */
        @Override
        public void onClick(View view)
        {
            // 按钮事件
            int viewId = view.getId();

            // 当前必须绑定指定的列表适配器
            if (viewId == ID_REMOVE && adapter != null && listView != null) {
                // 列表项内容对象
                Object tag = view.getTag();
                // The tag's type is checked before the cast, so a tag that is not a
                // ListItemContent is ignored.
                if (tag != null && tag instanceof ListItemContent)
                {
                    ListItemContent itemContent = (ListItemContent) tag;
                    // The position is looked up at click time from the item rather than saved at
                    // bind time, so it stays correct after rows are dragged. For example, an item
                    // dragged from index 5 to index 2 yields 2, and removeItem(2) is called. A
                    // negative result means the adapter no longer has the item, and nothing is
                    // removed.
                    int position = adapter.GetItemPosition(itemContent);

                    if( position >= 0){
                        listView.removeItem(position);
                    }
                }
            }
        }

        // 释放资源
        public void Release()
        {
            // After Release, every click fails the first check in onClick and does nothing.
            this.adapter = null;
            this.listView = null;
        }

        // 释放对象引用
        @Override
        protected void finalize() throws Throwable {
            try {
                // Finalization calls the same Release, which only sets the two fields to null and
                // so can run more than once.
                Release();
            } finally {
                super.finalize();
            }
        }
    }
}
