/*
 * Builds and recycles one row of a music list and handles the two action buttons in that row.
 * CreateView lays out a cover image, a title and description column, and a right panel with an add
 * button and a menu button. SetView rebinds the same views to another item when the row is reused,
 * and Release drops them. Both paths pass each button to the adapter's view-holder bind listener;
 * a CustomOnViewBindListener tags the button with its ListItemContent and attaches an
 * OnClickAnimationButtonListener. On click, that listener reads the tagged item's Music and acts
 * according to the button id.
 */
package App.Ui.Items;

import App.Ui.MusicCollectionManager;
import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.AnimationButtonDrawPaths;

import Library.Music;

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

import java.lang.ref.SoftReference;

import music.hifistatus.AudioPlayerUsers;

/**
 * <p>
 * 音乐项
 * </p>
 */
public class MusicItem extends BaseViewHolder
{
    /**
     * 添加按钮
     */
    public static final int ID_ADD = -114514;

    /**
     * 菜单按钮
     */
    public static final int ID_MENU = -1919810;

    /**
     * 添加按钮绘制路径对象
     */
    public static final AnimationButtonDrawPaths.AnimationButtonForAdd DrawPathsForAdd = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForAdd();

    /**
     * 菜单按钮绘制路径对象
     */
    public static final AnimationButtonDrawPaths.AnimationButtonForMenu DrawPathsForMenu = AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForMenu();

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
     * 添加按钮
     */
    AnimationButton addButton;

    /**
     * 菜单按钮
     */
    AnimationButton menuButton;

    /**
     * 动画按钮绑定视图
     *
     * @param itemContent      列表项内容对象
     * @param contentAdapter   布局适配器
     * @param animationButton  动画按钮
     */
    private void setAnimationButton(ListItemContent itemContent, ListContentAdapter contentAdapter, AnimationButton animationButton)
    {
        // Both buttons go through this method in CreateView and in SetView. Whether a button gets
        // a tag and a click handler depends on which listener was set on the adapter; with none
        // set, the button stays unbound.
        OnViewBindListener onViewBindListener = contentAdapter.GetOnViewHolderBindListener();
        if (onViewBindListener != null) {
            onViewBindListener.OnBind(itemContent, animationButton);
        }
    }

    /**
     * <p>
     * 创建列表项布局
     * </p>
     *
     * @param context       上下文
     * @param itemContent   列表项内容对象
     * @param contentAdapter 布局适配器
     *
     * @return 列表项视图
     */
    @Override
    public View CreateView(Context context, ListItemContent itemContent, ListContentAdapter contentAdapter)
    {
        // If any argument is null, CreateView returns null without building anything or calling
        // the base class, and every view field stays unset.
        if (context != null && itemContent != null && contentAdapter != null)
        {
            // 获取字体大小
            final float titleFontSize = contentAdapter.DP2PX(14);
            // DP2PX converts dp to whole pixels; the int result is widened to float for the text
            // sizes passed to the helper factories.
            final float descriptionFontSize = contentAdapter.DP2PX(13);

            // 创建根布局参数
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 创建根布局
            LinearLayout rootLayout = new LinearLayout(context);
            // The row is a LinearLayout but takes AbsListView.LayoutParams because its parent is
            // the list itself: full width, with height taken from the content.
            rootLayout.setLayoutParams(layoutParams);
            // Clipping is off, so children may draw outside their own bounds instead of being cut
            // at the row's edges and padding.
            rootLayout.setClipChildren(false);
            rootLayout.setClipToPadding(false);
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            rootLayout.setGravity(Gravity.CENTER_VERTICAL);

            // 创建左侧内容布局
            leftContentLayout = ViewHelper.INSTANCE.CreateLeftContentLayout(context, itemContent, contentAdapter);
            // The row's children are added in the order left, center, right, and that order is the
            // on-screen order from left to right.
            rootLayout.addView(leftContentLayout);

            // 创建中间标题描述内容布局
            centerLinearLayout = ViewHelper.INSTANCE.CreateCenterLinearLayout(context, itemContent, contentAdapter);
            rootLayout.addView(centerLinearLayout);

            // 创建标题
            title = ViewHelper.INSTANCE.CreateTitleTextView(context, itemContent, contentAdapter, titleFontSize);
            // The title may wrap to two lines and the description stays on one; both are cut with
            // an ellipsis at the end instead of growing further.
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
            // A 58dp image with a 20dp margin on every side takes up 58 + 2 × 20 = 98dp in each
            // direction inside the left layout. At a density of 3, that is about 174px of image
            // and 60px of margin per side.
            int imageMarginSize = contentAdapter.DP2PX(20); // 图片边距大小
            FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
            imageViewLayoutParams.gravity = Gravity.CENTER;
            imageViewLayoutParams.setMargins(imageMarginSize, imageMarginSize, imageMarginSize, imageMarginSize);

            // 创建图片视图
            imageView = new ImageView(context);
            imageView.setLayoutParams(imageViewLayoutParams);
            // The image takes the item's Id, and SetView sets it again on reuse, so the id follows
            // the item currently bound.
            imageView.setId(itemContent.Id);
            imageView.setRoundRadius(8);

            // 获取图片视图绑定监听器
            OnViewBindListener imageViewBindListener = contentAdapter.GetOnImageViewBindListener();
            if (imageViewBindListener != null) {
                // The adapter's separate image bind listener receives the new image view together
                // with its item, here and again in SetView.
                imageViewBindListener.OnBind(itemContent, imageView);
            }

            // 将图片视图添加到视图
            leftContentLayout.addView(imageView);

            // 创建右侧功能像素布局参数
            int rightLinearLayoutWidth = contentAdapter.DP2PX(90);
            LinearLayout.LayoutParams rightLinearLayoutParams = new LinearLayout.LayoutParams(rightLinearLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // The panel is 90dp wide and spans the row height minus 10dp at the top and bottom,
            // with 21dp left free at the right edge.
            rightLinearLayoutParams.setMargins(0, contentAdapter.DP2PX(10), contentAdapter.DP2PX(21), contentAdapter.DP2PX(10));

            // 创建右侧功能像素布局
            rightLinearLayout = new LinearLayout(context);
            rightLinearLayout.setLayoutParams(rightLinearLayoutParams);
            rightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            rightLinearLayout.setGravity(Gravity.CENTER);
            // A clickable panel consumes taps that land between or around the buttons, so those
            // taps are not delivered to the row.
            rightLinearLayout.setClickable(true);

            // 将功能像素布局添加到根布局
            rootLayout.addView(rightLinearLayout);

            // 创建添加按钮参数
            int addButtonSize = contentAdapter.DP2PX(29);
            // The margin is a quarter of the button size, truncated. At 87px (29dp at density 3)
            // it is (int) 21.75 = 21px. The add button puts it on its right and the menu button on
            // its left, so the gap between them is two margins, 42px in that example.
            int addButtonMarginSize = (int) (addButtonSize * 0.25f);
            // This variable is reused for each button's params. The panel already holds its own
            // params object, so reassigning the variable does not change the panel.
            rightLinearLayoutParams = new LinearLayout.LayoutParams(addButtonSize, addButtonSize);
            rightLinearLayoutParams.setMargins(0, 0, addButtonMarginSize, 0);

            // 创建添加按钮
            addButton = new AnimationButton(context);
            addButton.SetViewScale(0.8f);
            addButton.setLayoutParams(rightLinearLayoutParams);
            // Buttons stay non-focusable because a focusable child in a ListView row takes focus
            // from the row and stops the row's own item clicks.
            addButton.setFocusable(false);
            addButton.SetColor(contentAdapter.PrimaryTitleTextColor);
            addButton.SetOnDrawPath(DrawPathsForAdd);
            // onClick switches on this id, so the button acts only while it carries ID_ADD or
            // ID_MENU.
            addButton.setId(ID_ADD);

            // 绑定添加按钮视图
            setAnimationButton(itemContent, contentAdapter, addButton);

            // 将添加按钮添加到右侧功能像素布局
            rightLinearLayout.addView(addButton);

            // 创建菜单按钮参数
            int menuButtonSize = contentAdapter.DP2PX(29);
            int menuButtonMarginSize = (int) (menuButtonSize * 0.25f);
            rightLinearLayoutParams = new LinearLayout.LayoutParams(menuButtonSize, menuButtonSize);
            rightLinearLayoutParams.setMargins(menuButtonMarginSize, 0, 0, 0);

            // 创建菜单按钮
            menuButton = new AnimationButton(context);
            menuButton.SetViewScale(0.8f);
            menuButton.setLayoutParams(rightLinearLayoutParams);
            menuButton.setFocusable(false);
            menuButton.SetColor(contentAdapter.PrimaryTitleTextColor);
            menuButton.SetOnDrawPath(DrawPathsForMenu);
            menuButton.setId(ID_MENU);

            // 绑定菜单按钮视图
            setAnimationButton(itemContent, contentAdapter, menuButton);

            // 将菜单按钮添加到右侧功能像素布局
            rightLinearLayout.addView(menuButton);

            // 设置根布局
            this.rootLayout = rootLayout;
            // ConvertView receives the finished root before the base CreateView runs with the same
            // arguments; the base result is what this method returns.
            ConvertView = this.rootLayout;

            // 完成创建
            return super.CreateView(context, itemContent, contentAdapter);
        }

        return null;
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
        // This is the same null guard as in CreateView: a null argument returns null and skips the
        // base SetView.
        if (context != null && itemContent != null && contentAdapter != null)
        {
            // 配置中间标题描述内容布局
            if (centerLinearLayout != null) {
                // The check on the center layout also covers title and description, since all
                // three are created together and cleared together in Release.
                ViewHelper.INSTANCE.SetCenterLinearLayout(context, centerLinearLayout, itemContent, contentAdapter);
                ViewHelper.INSTANCE.SetTitleTextView(context, title, itemContent, contentAdapter);
                ViewHelper.INSTANCE.SetDescriptionTextView(context, description, itemContent, contentAdapter);
            }

            // 配置图片视图
            if (imageView != null)
            {
                // On reuse, the image id and the image binding are redone for the new item;
                // otherwise the row would keep the id of the previous item.
                imageView.setId(itemContent.Id);
                OnViewBindListener imageViewBindListener = contentAdapter.GetOnImageViewBindListener();
                if (imageViewBindListener != null) {
                    imageViewBindListener.OnBind(itemContent, imageView);
                }
            }

            // 配置右侧功能像素布局
            if (rightLinearLayout != null)
            {
                // 配置添加按钮
                if (addButton != null)
                {
                    // Rebinding replaces the button's tag with the new itemContent. Without it, a
                    // recycled row would act on the Music of the item it showed before.
                    addButton.setFocusable(false);
                    addButton.setId(ID_ADD);
                    setAnimationButton(itemContent, contentAdapter, addButton);
                }

                // 配置菜单按钮
                if (menuButton != null)
                {
                    menuButton.setFocusable(false);
                    menuButton.setId(ID_MENU);
                    setAnimationButton(itemContent, contentAdapter, menuButton);
                }
            }

            // 完成设置
            return super.SetView(context, itemContent, contentAdapter);
        }

        return null;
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

        // 释放添加按钮
        if (addButton != null) {
            addButton.Release();
            addButton = null;
        }

        // 释放菜单按钮
        if (menuButton != null) {
            menuButton.Release();
            menuButton = null;
        }

        // 释放引用
        title = null;
        description = null;
        rootLayout = null;
        leftContentLayout = null;
        centerLinearLayout = null;
        rightLinearLayout = null;

        // The base release runs last, after this holder's own fields have been cleared.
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
            // Only AnimationButton views are bound; any other view passed in is left untouched.
            if (view instanceof AnimationButton) {
                AnimationButton animationButton = ((AnimationButton) view);
                // The tag holds the ListItemContent; onClick casts it back and expects that item's
                // Tag to be a Music.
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
            // references even if buttons still point at it.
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
         * Activity对象
         */
        private SoftReference<Activity> activityRef;

        /**
         * 列表视图
         */
        private ListView listView;

        /**
         * 布局适配器对象
         */
        private ListContentAdapter adapter;

        /**
         * <p>
         * 创建 {@link OnClickAnimationButtonListener} 对象
         * </p>
         *
         * @param activity 当前所处Activity
         * @param listView 列表视图
         */
        public OnClickAnimationButtonListener(Activity activity, ListView listView)
        {
            // The Activity is held through a SoftReference, so the menu action does nothing once
            // the Activity has been collected or cleared by Release.
            this.activityRef = new SoftReference<>(activity);
            this.listView = listView;
        }

        /**
         * 设置绑定的布局适配器对象
         */
        public void SetAdapter(ListContentAdapter Adapter)
        {
            // Clicks are ignored until an adapter is set here, because onClick returns early while
            // the adapter is null.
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
            // 当前必须绑定指定的列表适配器
            if (adapter == null || listView == null) {
                // The adapter and listView serve only as gates here; neither is read further in
                // this method.
                return;
            }

            // 列表项内容对象
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }

            // The tag is cast without a type check and comes from OnBind. If the item's Tag is
            // null, nothing happens.
            ListItemContent itemContent = (ListItemContent)tag;
            Music music = (Music) itemContent.Tag;
            if (music == null) {
                return;
            }

            // 按钮事件
            int viewId = view.getId();

            // The id is compared only with this class's two constants, so a button with any other
            // id does nothing.
            switch (viewId)
            {
                case ID_MENU:
                    if (this.activityRef == null) {
                        return;
                    }
                    Activity activity = this.activityRef.get();
                    if (activity == null) {
                        return;
                    }

                    // The menu button passes the Music and the live Activity to
                    // MusicCollectionManager.
                    MusicCollectionManager.INSTANCE.AddMusicToMusicCollection(activity, music);
                    break;

                case ID_ADD:
                    // The add button passes only Music.Id to AudioPlayerUsers.AddMusicInPlayList;
                    // no Activity is needed.
                    AudioPlayerUsers.AddMusicInPlayList(music.Id);
                    break;
            }
        }

        // 释放资源
        public void Release()
        {
            // Clearing the reference makes later menu clicks stop at the null checks.
            if (this.activityRef != null) {
                this.activityRef.clear();
                this.activityRef = null;
            }
            this.adapter = null;
            this.listView = null;
        }

        // 释放对象引用
        @Override
        protected void finalize() throws Throwable
        {
            try {
                // Release can run twice, explicitly and then here, because it checks activityRef
                // for null before clearing it.
                Release();
            }
            finally {
                super.finalize();
            }
        }
    }
}
