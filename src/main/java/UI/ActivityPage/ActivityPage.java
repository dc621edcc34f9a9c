/*
 * Base class for a page shown inside an Activity: a subclass overrides the lifecycle hooks, builds
 * its content through SetContentView, and navigates through the ActivityPageManager it is bound
 * to. InitActivityPage binds that manager. Before it runs, GetContext and GetActivity return null,
 * and StartActivityPage, SendIntentBackToPreviousActivityPage and SendActionToPage return without
 * doing anything. Opening a page stores this page in the outgoing Intent under
 * Action_ByActivityPage and marks this page for the back stack; OnCreate and OnReStart clear that
 * mark again. The public flags IsAlive, Finished, Hide, IsActive and IsCanGoToBackStack hold page
 * state that these calls and the manager read and write.
 */
package UI.ActivityPage;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

/**
 * Activity页面
 */
public abstract class ActivityPage {
    //ActivityPage说明符
    public static final String Action_ByActivityPage = "UI.ActivityPage.ByActivityPage";
    //ActivityPage组件名
    protected String ComponentName;
    //当前ActivityPage回退栈
    protected ArrayList<ActivityPage> BackStackRecord = new ArrayList<>();//栈 先进后出
    //设置此页面是否唯一
    private boolean IsSingleCase = false;
    //当前ActivityPage管理器
    private ActivityPageManager ThisActivityPageManager;
    //当前页面启动意图
    private Intent ThisIntent;
    //当前页面捆绑数据
    private Bundle ThisBundle;
    //当前页面根布局
    public ActivityPageRootView Decor = null;
    //当前ActivityPage是否正常活动
    public boolean IsAlive;
    //当前ActivityPage是否已结束
    public boolean Finished;
    //当前ActivityPage视图是否在可见区域外
    public boolean Hide;
    //当前ActivityPage是否可以点击等事件响应
    public boolean IsActive;
    //当前ActivityPage是否在打开新页面时进入回退栈
    public boolean IsCanGoToBackStack;


    /**
     * ActivityPage构造器
     */
    protected ActivityPage() {
    }

    /**
     * 设置此ActivityPage是否唯一
     * @param $Is 是否唯一
     */
    public void SetEnableSingleCase(boolean $Is) {
        // Read back by GetEnableSingleCass and by the default CanSingleCass.
        IsSingleCase = $Is;
    }

    /**
     * 获取此ActivityPage是否唯一
     * @return 是否唯一
     */
    public boolean GetEnableSingleCass() {
        return IsSingleCase;
    }

    /**
     * 设置页面启动意图数据
     * @param $Intent 页面启动意图数据
     */
    public void SetIntent(Intent $Intent) {
        ThisIntent = $Intent;
    }

    /**
     * 获取页面启动意图数据
     * @return 页面启动意图数据
     */
    public Intent GetIntent() {
        return ThisIntent;
    }

    /**
     * 设置捆绑数据
     * @param $Bundle 捆绑数据
     */
    public void SetBundle(Bundle $Bundle) {
                ThisBundle = $Bundle;
    }

    /**
     * 获取捆绑数据
     * @return 捆绑数据
     */
    public Bundle GetBundle() {
        return ThisBundle;
    }

    /**
     * 获取ActivityPage页面的Activity上下文
     * @return Activity上下文
     */
    public Context GetContext() {
        // Delegates to the bound manager, so the result is null until InitActivityPage has run.
        return ThisActivityPageManager != null ? ThisActivityPageManager.getContext() : null;
    }

    /**
     * 获取ActivityPageManager管理器内的Activity实例
     * @return Activity实例
     */
    public Activity GetActivity() {
        return ThisActivityPageManager != null ? ThisActivityPageManager.GetActivity() : null;
    }

    /**
     * 获取当前ActivityPage所在ActivityPageManager管理器
     * @return ActivityPageManager管理器
     */
    public ActivityPageManager GetActivityPageManager() {
        return ThisActivityPageManager;
    }

    /**
     * Binds the page to its manager and resets every state flag: alive, not finished, hidden, able
     * to take input, and not yet marked for the back stack. Run this before any navigation or
     * content call.
     */
    public void InitActivityPage(ActivityPageManager ActivityPageManager) {
        ThisActivityPageManager = ActivityPageManager;
        IsAlive = true;
        Finished = false;
        Hide = true;
        IsActive = true;
        IsCanGoToBackStack = false;
    }

    /**
     * 判断此ActivityPage是否唯一
     * @param Bundle 数据
     * @return 是否唯一
     */
    protected boolean CanSingleCass(Bundle Bundle) {
        // The default ignores the bundle and returns the flag set by SetEnableSingleCase; an
        // override can decide per bundle.
        return IsSingleCase;
    }

    /**
     * 生命周期 创建Activity
     * @param Bundle 数据
     */
    protected void OnCreate(Bundle Bundle) {
        // Clears the back-stack mark that StartActivityPage sets, so overrides should call this to
        // keep that reset.
        IsCanGoToBackStack = false;
    }

    protected void OnReStart(Bundle Bundle) {
        // Same reset as OnCreate, applied when the page is started again.
        IsCanGoToBackStack = false;
    }

    protected void OnStop() {
    }

    protected void OnResume() {

    }

    protected void OnDestroy() {
    }

    /**
     * 点击到了物理返回键
     */
    protected void OnBackPressed() {
        // By default a back press closes this page through Finish.
        Finish();
    }

    protected boolean OnKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key is consumed: it routes to OnBackPressed and returns true, while every
        // other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBackPressed();
            return true;
        }
        return false;
    }

    protected boolean OnKeyUp(int keyCode, KeyEvent keyEvent) {
        // No key-up is handled by default.
        return false;
    }


    /**
     * 获取当前ActivityPage的主布局
     * @return 当前ActivityPage的主布局
     */
    public ActivityPageRootView GetDecorView() {
        return Decor;
    }

    /**
     * 通过ViewId获取当前ActivityPage布局内的视图实例 未找到返回null
     * @param Id 视图Id
     * @return 视图实例
     */
    public View FindViewById(int Id) {
        // Needs a content view first, because Decor stays null until SetContentView has run.
        return GetDecorView().findViewById(Id);
    }


    /**
     * 将其他布局作为内容视图插入当前ActivityPage布局中
     * @param LayoutResId 插入布局ID
     */
    public void SetContentView(int LayoutResId) {
        //设置内容视图
        View _View = LayoutInflater.from(GetContext()).inflate(LayoutResId, null, false);
        // The view was inflated with no parent and without attaching, so the manager's
        // CreateContentView decides where it is placed.
        SetContentView(_View);
    }

    /**
     * 将其他布局作为内容视图插入当前ActivityPage布局中
     * @param View 插入的布局
     */
    public void SetContentView(View View) {
        CreateContentView(View);
    }

    /**
     * 创建ContentView
     * @param View 插入的布局
     */
    private void CreateContentView(View View) {
        //创建ActivityPage页面的内容视图
        ActivityPageRootView ViewGroup = GetActivityPageManager().CreateContentView(this, View);
        // Decor always ends up as whatever root view the manager returned for this page.
        if (Decor != ViewGroup) {
            Decor = ViewGroup;
        }
    }

    /**
     * 清空ActivityPage页面内的内容视图
     */
    public void ClearContentView() {
        //清除ActivityPage页面内的内容视图
        GetActivityPageManager().ClearContentView(this);
    }

    /**
     * 从当前页面打开新ActivityPage
     * @param Intent1 ActivityPage启动意图
     */
    public void StartActivityPage(Intent Intent1) {
        // Nothing happens while the page is unbound or when no intent is given.
        if (ThisActivityPageManager == null || Intent1 == null) {
            return;
        }
        IsActive = true;
        // Marks this page to enter the back stack as the new page opens; the next OnCreate or
        // OnReStart clears it.
        IsCanGoToBackStack = true;
        // Puts this page object into the intent's extras, creating the bundle if needed, so the
        // opened page can find its opener.
        Intent1.PutExtra(Action_ByActivityPage, this);
        ThisActivityPageManager.StartActivityPage(Intent1, this);
    }


    /**
     * 向上一层ActivityPage发送意图信息
     * @param Intent ActivityPage意图
     */
    public void SendIntentBackToPreviousActivityPage(Intent Intent) {
        // Silently ignored when there is no intent or the page is unbound.
        if (Intent == null || ThisActivityPageManager == null) {
            return;
        }
        //发送意图回传给上一层ActivityPage
        ThisActivityPageManager.SendIntentBackToPreviousActivityPage(this, Intent);
    }

    /**
     * 发送Intent执行命令 触发指定的ActivityPage执行一些命令。
     * @param Action 执行命令
     * @param Class  执行命令的类
     */
    public void SendActionToPage(String Action, Class<?> Class) {
        if (ThisActivityPageManager == null || Action == null || Class == null) {
            return;
        }
        //创建新的页面意图
        Intent Intent1 = new Intent(Class);
        // The command travels as a String extra under the key "Action", in an intent addressed
        // only by the target class name.
        Intent1.PutExtra("Action", Action);
        ThisActivityPageManager.SendIntentAction(Intent1);
    }


    /**
     * 读取收到从下层传递的意图
     */
    public void OnIntentAction(Intent Intent) {
    }


    /**
     * 退到上一个ActivityPage
     */
    protected void back() {
        //退到上一页面Activity
        ThisActivityPageManager.BackPreviousActivityPage(this);
    }

    /**
     * 结束当前ActivityPage
     */
    protected void Finish() {
        // Set before handing off to the manager, so the page already reports finished during
        // FinishActivityPage.
        Finished = true;
        //结束当前页面Activity
        ThisActivityPageManager.FinishActivityPage(this);
    }

    public boolean IsBackToFinish() {
        // The base class always answers true.
        return true;
    }
}
