/*
 * Base page that shows a plain list under a toolbar with a title, a back button and optional
 * action views. OnCreate calls onCreatePrepare before base creation, then inflates the layout,
 * binds the views once and runs the initView and init hooks. Any exception from that setup goes to
 * ExceptionActivity. The page registers itself for list clicks, the back button and action views,
 * so subclasses react by overriding its callbacks. OnDestroy releases the buttons, detaches the
 * adapter and clears the tracked views.
 */
package App.Ui.Page.Base;

import App.Application;
import App.Ui.Widget.AnimationButton;
import App.Ui.Widget.AnimationButtonDrawPaths;

import UI.ActivityPage.ActivityPage;
import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.Core.Units.TypedValueHelper;
import UI.Helpers.DrawableHelper;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import music.hifistatus.R;

import util_Exception.ExceptionActivity;

public class BaseListViewPage extends ActivityPage implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ListContentAdapter.OnCheckedChangedListener, ListContentAdapter.OnSeekBarChangeListener, ListContentAdapter.OnProgressChangeListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Becomes true only after the initView hook finishes, so a repeat call to dispatcheInitView
     * does nothing; a throwing hook leaves it false.
     */
    protected boolean initView = false;

    /**
     * Copied into the title once during binding, so it must be set before OnCreate, for example in
     * a constructor.
     */
    protected String pageName;

    protected ListView listView;
    /**
     * Not assigned in this class; OnDestroy clears and drops whatever a subclass stored.
     */
    protected ListContentAdapter listContentAdapter;
    private TextView pageTitle;

    private LinearLayout pageToolbarLayout;
    /**
     * Action views kept for release in OnDestroy; null before the views are bound.
     */
    private ArrayList<View> actionViews;

    private AnimationButton backPreviousActivityPageButton;

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void OnCreate(Bundle savedInstanceState) {
        // Runs ahead of base creation so a subclass can adjust settings that creation reads.
        onCreatePrepare(savedInstanceState);
        super.OnCreate(savedInstanceState);
        internalCreate();
    }

    protected void onCreatePrepare(Bundle savedInstanceState) {
    }

    /**
     * Binding and init share one try block, so a binding failure also skips init and reaches
     * ExceptionActivity with the application context.
     */
    protected void internalCreate() {
        SetContentView(R.layout.base_listview_page_layout);
        try {
            dispatcheInitView();
            dispatchInit();
        } catch (Exception e) {
            ExceptionActivity.startExceptionActivityNoClearTask(Application.context, e);
        }
    }

    private void dispatcheInitView() {
        // Skips rebinding if the views were already bound.
        if(initView)
            return;
        pageToolbarLayout = (LinearLayout) FindViewById(R.id.PageToolbarLayout);
        pageTitle = (TextView) FindViewById(R.id.PageTitle);
        pageTitle.setText(pageName);
        pageTitle.setOnClickListener(this);

        backPreviousActivityPageButton = (AnimationButton) FindViewById(R.id.BackPreviousActivityPage);
        backPreviousActivityPageButton.setOnClickListener(this);
        // The back icon comes from a shared path source and is drawn at 0.4 scale.
        backPreviousActivityPageButton.SetOnDrawPath(AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForBack());
        backPreviousActivityPageButton.SetViewScale(0.4f);


        listView = (ListView) FindViewById(R.id.ListView);
        // No dividers and a transparent background let rows and the page background define the
        // look.
        listView.setDividerHeight(0);
        listView.setBackgroundColor(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // No adapter at first; subclass code supplies one later.
        listView.setAdapter(null);

        // Made before the hook so action views added in initView are tracked.
        actionViews = new ArrayList<>();
        initView();
        initView = true;
    }

    protected void initView() {

    }

    private void dispatchInit() {
        // Runs after binding inside the caller's try block, so its exceptions are handled the same
        // way.
        init();
    }

    protected void init() {

    }

    @Override
    protected void OnReStart(Bundle state) {
        super.OnReStart(state);
    }

    @Override
    public void OnIntentAction(Intent intent) {
        super.OnIntentAction(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is acted on; title and action-view clicks arrive too and need a
        // subclass override.
        switch (v.getId()) {
            case R.id.BackPreviousActivityPage: {
                back();
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public Object OnProgressChanged(SeekBar seekBar, int progress, boolean fromUser, ListItemContent helper) {
        // A boxed false is the default result for row progress changes.
        return false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // False leaves the long click unconsumed.
        return false;
    }


    @Override
    protected void OnDestroy() {
        // Base teardown first; null checks keep this working even when binding never completed.
        super.OnDestroy();
        if(backPreviousActivityPageButton != null){
            backPreviousActivityPageButton.Release();
            backPreviousActivityPageButton = null;
        }
        if (listView != null) {
            // The adapter is detached before the list reference is dropped.
            listView.setAdapter(null);
            listView = null;
        }
        if (listContentAdapter != null) {
            listContentAdapter.Clear();
            listContentAdapter = null;
        }
        if (actionViews != null) {
            for (View view : actionViews) {
                if (view == null)
                    continue;
                // Animation buttons are released and skip the Button check; plain Buttons just
                // lose their listener.
                if (view instanceof AnimationButton) {
                    AnimationButton button = (AnimationButton) view;
                    button.Release();
                    continue;
                }
                if (view instanceof Button) {
                    Button btn = (Button) view;
                    btn.setOnClickListener(null);
                }
            }
            actionViews.clear();
        }
    }


    public void setTitle(String title) {
        if (pageTitle != null) {
            pageTitle.setText(title);
        }
    }

    public void hideTitle(boolean hide) {
        if (pageTitle != null) {
            pageTitle.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Uses a 56 dp square with a 2 dp right margin; null input returns null without adding
     * anything.
     */
    protected View addActionView(View view) {
        if (view == null)
            return null;
        int size = TypedValueHelper.dp2px(Application.context, 56);
        int margins = TypedValueHelper.dp2px(Application.context, 2);
        return addActionView(view, size, size, 0, 0, margins, 0);
    }

    /**
     * Needs the bound toolbar, so call it from initView or later. The view must not already have a
     * parent, because addView rejects one. It is centered, and the list keeps one entry per view.
     */
    protected View addActionView(View view, int width, int height, int margtinLeft, int margtinTop, int margtinRight, int margtinBottom) {
        if (view == null)
            return null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(margtinLeft, margtinTop, margtinRight, margtinBottom);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        pageToolbarLayout.addView(view);
        if (actionViews != null && !actionViews.contains(view))
            actionViews.add(view);
        return view;
    }

    /**
     * Clicks come back to onClick under the given id; nothing is returned.
     */
    protected void addActionViewFromAnimationButton(int id, String desc, AnimationButton.OnDrawPath onDrawPath) {
        AnimationButton animationButton = new AnimationButton(Application.context);
        animationButton.setId(id);
        animationButton.setContentDescription(desc);
        animationButton.SetOnDrawPath(onDrawPath);
        animationButton.SetViewScale(0.4f);
        animationButton.setOnClickListener(this);
        addActionView(animationButton);
    }

    /**
     * Canvas-drawn variant that returns the created button.
     */
    protected AnimationButton addActionViewFromAnimationButton(int id, String desc, AnimationButton.OnCanvasDraw onCanvasDraw) {
        AnimationButton animationButton = new AnimationButton(Application.context);
        animationButton.setId(id);
        animationButton.setContentDescription(desc);
        animationButton.SetOnCanvasDraw(onCanvasDraw);
        animationButton.SetViewScale(0.4f);
        animationButton.setOnClickListener(this);
        addActionView(animationButton);
        return animationButton;
    }

    /**
     * A 56 dp wide, full-height text button with white bold 14 sp text and 8, 8, 10 and 4 dp
     * margins on the left, top, right and bottom.
     */
    protected Button addActionViewFromButton(int id, String text) {
        Button button = new Button(Application.context);
        button.setId(id);
        button.setOnClickListener(this);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        // Transparent normally and 0xFF5D5D5D when pressed, with a 28 dp radius and an 8 dp
        // vertical inset.
        int normalColor = 0;
        int pressColor = 0xFF5D5D5D;
        int radius = TypedValueHelper.dp2px(Application.context, 28);
        int insetVertical = TypedValueHelper.dp2px(Application.context, 8);
        Drawable drawable = DrawableHelper.CreateButtonDrawable(normalColor, pressColor, radius, 0, 0, 0, insetVertical, 0, 0, 0, 0);
        button.setBackground(drawable);
        int width = TypedValueHelper.dp2px(Application.context, 56);
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        int margtinLeft = TypedValueHelper.dp2px(Application.context, 8);
        int margtinTop = TypedValueHelper.dp2px(Application.context, 8);
        int margtinRight = TypedValueHelper.dp2px(Application.context, 10);
        int margtinbuttom = TypedValueHelper.dp2px(Application.context, 4);
        addActionView(button, width, height, margtinLeft, margtinTop, margtinRight, margtinbuttom);
        return button;
    }
}
