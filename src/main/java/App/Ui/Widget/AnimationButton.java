/*
 * Draws a touch-responsive shape that a caller supplies through a callback, either as a Path
 * filled with one paint or by drawing straight onto the canvas. Touch events start a press
 * animation that shrinks the drawing, and release brings it back. Replacing the Path callback
 * plays a shrink-to-nothing animation, installs the new callback, then grows back with
 * SpringAnimation shaping the progress. Each onDraw first advances both Animator instances, then
 * derives one canvas scale from them, draws, and invalidates again while an animation still needs
 * frames. Init must run before anything is drawn: until it sets AnimationButton, onDraw and
 * UpdateDraw do nothing.
 */
package App.Ui.Widget;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.FloatEvaluator;
import Animation.NonlinearInterpolator;
import Animation.SpringAnimation;

import App.Alert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 *
 * 动画按钮 视图
 */
public class AnimationButton extends View {

    /*
    基础参数
     */
    private String AnimationButton=null;

    /*
    显示
     */
    boolean Debug=false;  //调试模式

    private int ScreenWidth=0;  //屏幕 宽
    private int ScreenHeight=0;  //屏幕 高

    /**
     * Fallback size used by onMeasure when the parent leaves the size open or caps it above this
     * value, and by Init when Width or Height is not positive.
     */
    private int DefaultWidth=50;  //默认最小宽
    private int DefaultHeight=50;   //默认最小高
    /**
     * Fill color applied to Paint on each draw; -1 as an ARGB int is opaque white.
     */
    private int Color= -1;
    private int X=0;
    private int Y=0;
    private int Width=0;
    private int Height=0;
    private int ViewAlpha=255;

    private int AnimationDurationForTouch=250;  //触摸动画时长
    volatile  private boolean IsTouch=false;   //判断是否正在按下(只保证按下第一手指)


    private int LeftPadding,RightPadding;

    //两种绘制模式
    public  static final int DrawMode_Path=1; //自定义上屏式绘制
    public  static final int DrawMode_CanvasDraw=2; //实例重写式绘制
    /*
    设置绘制类型 (自定义上屏式绘制 或 者 实例重写式绘制 )
    1：使用 Path 绘制
    2：直接 重写 canvas 上屏
     */
    private int DrawMode=0;


    /*
    按键触摸事件
     */
    final private static int ChangeState_End=0;  //改变状态为 结束
    final private static int ChangeState_Start=1;  //改变状态为 开始
    /**
     * Active callback that fills Path; NewOnDrawPath holds a replacement that waits until the
     * change animation's shrink phase finishes.
     */
    private OnDrawPath OnDrawPath;
    private OnDrawPath NewOnDrawPath;
    private OnCanvasDraw OnCanvasDraw;

    /*
    缩放 比例
     */
    private float BaseWidthScale=1.0f;  //视图设计基本宽度比例 (相对于1080p屏幕绘制)
    private int BaseWidth=1080;  //基本宽
    private float Density=1;  //密度
    private float RadiusPrecent=0.26041666f;  //直径 占用 图片 比例
    private float Radius=50;  //半径

    private int TouchSlop;//触摸事件过滤窗口
    /**
     * Canvas size the Path was last built for; both start at 0, so the first Path-mode draw always
     * builds it.
     */
    private int OldCanvasWidth,OldCanvasHeight; //记录旧的  画布

    /*
    动画
     */
    private Animator AnimatorForScale=new Animator(); //用于缩放 动画数值生成
    private Animator AnimatorForChange=new Animator(); //用于状态改变 动画数值生成
    private FloatEvaluator ScaleValue=new FloatEvaluator(); //用于描述动画变化值
    private NonlinearInterpolator Interpolator;  //用于提供动画数值
    private SpringAnimation SpringAnimation;  //用于提供动画数值 (弹簧动画)
    private boolean IsTouching=false; //是否用户正在触摸
    /**
     * Released (value 0) draws at MaxScale*ViewScale, and fully pressed (value 1) draws at
     * MinScale*ViewScale.
     */
    private float MinScale=0.6f,MaxScale=0.8f; //最大 最小缩放值
    private float ViewScale=1;  //视图缩放率
    /**
     * Holds ChangeState_End (0) or ChangeState_Start (1) and starts at End.
     */
    private int ChangeState=0; //当前改变状态值(开始，结束)



    private int CanvasWidth, CanvasHeight;  //画布大小
    private Path Path; //绘制路径
    private Paint Paint; //画笔


    private Context Context;


    //附加到窗口时
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //获取刷新率
        GetRefreshRate();
    }



    //新建 的 构造函数
    public AnimationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.Context=context;
        InitAnimationButton();
    }

    //新建
    public AnimationButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.Context=context;
        InitAnimationButton();
    }


    /**
     * Clamps Num into [Min, Max]; e.g. Range(300, 0, 255) gives 255.
     */
    private int Range(int Num,int Min,int Max){
        return Num < Min ? Min : (Num > Max ? Max : Num);
    }

    /*
    基于最大宽度 1080 计算 宽度
     */
    public float getSizeFromScreenRatio(float Width_1080) {
        // Init replaces BaseWidth with the screen's shorter side, so on a 1080-wide screen with
        // scale 1, 0.5 yields 540.
        return BaseWidth*BaseWidthScale*Width_1080;
    }

    private int DpToPx(Context context,float Dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 20dp at density 2.625 is 52.5, plus 0.5
        // is 53.
        return (int) (Dp * scale + 0.5f);
    }
    private int DpToPx(final float scale,float Dp){
        return (int) (Dp * scale + 0.5f);
    }

    //基于 1080p 画布 绘制
    private float getSizeBasedOn1080p(float length) {
        // Maps a length designed for a 1080-wide screen to this screen: with ScreenWidth 720, 540
        // becomes 360. ScreenWidth is 0 until Init runs, so the result is 0 before then.
        return ((1f * ScreenWidth) * (length / 1080)) *1f;
    }


    /**
     * Both short constructors delegate down to the three-argument one, so every construction path
     * runs InitAnimationButton once.
     */
    public AnimationButton(Context context) {
        this(context, null);
    }

    public AnimationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }




    //初始化
    private void InitAnimationButton() {
        if(this.Context==null){ //为空时
            this.Context=getContext();
        }
        // TouchSlop is the platform's scaled distance a finger may move before the gesture counts
        // as a drag.
        final ViewConfiguration configuration = ViewConfiguration.get(Context);
        //获取触摸事件过滤窗口
        TouchSlop = configuration.getScaledTouchSlop();

        Interpolator=new NonlinearInterpolator(1);

        //设置弹性参数
        SpringAnimation=new SpringAnimation();
        // Damping, stiffness and mass are assigned before SpringAnimation.Init(), so Init sees
        // these values.
        SpringAnimation.Damping=10;
        SpringAnimation.Stiffness=100;
        SpringAnimation.Mass=1;
        SpringAnimation.Init();


        Density=getResources().getDisplayMetrics().density; //基础 密度



        LeftPadding=DpToPx(Density,20); //padding 填充
        RightPadding=DpToPx(Density,20);


        // AnimationButton is still null on first construction, so Init runs whenever a Context is
        // available.
        if((AnimationButton==null)&&(Context!=null)){
            Init();
        }


        /*
        开启绘图缓存
         */
        setDrawingCacheEnabled(true);


    }

    //用户 自定义视图
    private void Init() {
        //获取屏幕尺寸
        WindowManager wm = (WindowManager)Context.getSystemService(Context.WINDOW_SERVICE);

        Display Display=wm.getDefaultDisplay();
        Point point1 = new Point();
        Display.getRealSize(point1);





        /*
        获取屏幕 宽高
         */
        ScreenWidth=point1.x;
        ScreenHeight=point1.y;
        // Taking the shorter side as width and the longer as height gives the same values in
        // portrait and landscape; e.g. a 2400x1080 reading becomes 1080x2400.
        ScreenWidth=Math.min(point1.x,point1.y);
        ScreenHeight=Math.max(point1.x,point1.y);
        BaseWidth =ScreenWidth;



        //计算基础数据
        CanvasWidth = ScreenWidth;
        CanvasHeight=ScreenHeight;


        // Non-positive sizes fall back to the 50x50 default; negative X or Y is clamped to 0.
        if(Width<=0){
            Width=DefaultWidth;
        }
        if(Height<=0){
            Height=DefaultHeight;
        }
        if(X<=0){
            X=0;
        }
        if(Y<=0){
            Y=0;
        }


        Paint=new Paint();
        Paint.setAntiAlias(true); //抗锯齿

        Paint.setARGB(255, 255, 220, 175);//画笔颜色
        Paint.setAlpha(255);//画笔透明度
        Paint.setStyle(android.graphics.Paint.Style.FILL); //填充样式


        //计算 触摸动画
        CalculationAnimatorForTouch();
        ReleaseTouch();
        CalculationAnimatorForChange();

        //初始化完成
        AnimationButton ="AnimationButton";
    }

    public interface OnCanvasDraw{
        /*
        canvas 画布
        CanvasWidth 画布 宽
        CanvasHeight 画布 高
        canvasPaint  画布 画笔
         */
        void OnDraw(Canvas canvas,int CanvasWidth,int CanvasHeight,Paint canvasPaint);
    }

    public interface OnDrawPath{
        //view 绘制符
        //path 绘制路径
        //CanvasWidth 画布 宽
        //CanvasHeight 画布 高
        void Run(View view,Path path,int CanvasWidth,int CanvasHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { //触摸事件处理
        ProcessTouchEvent(event);
        // The returned value comes from View.onTouchEvent, not from ProcessTouchEvent.
        return super.onTouchEvent(event);
    }

    /*
      有按键时处理响应
      */
    private boolean ProcessTouchEvent(MotionEvent event) {

        // Masking strips the pointer index. Only DOWN, UP, CANCEL and MOVE are handled, so
        // pointer-down and pointer-up of extra fingers fall through.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // DOWN alone does not start the press animation; it starts on the first MOVE.
                IsTouch=true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                IsTouch=false;
                ReleaseTouch();
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:{ //当移动时才需要更新
                IsTouch=true;
                // This runs on every MOVE, but the IsTouching guard restarts the animation only
                // once per press.
                CalculationAnimatorForTouch();
                postInvalidate();
                break;
            }
        }

        return true;
    }


    private void GetRefreshRate(){
        //获取刷新率
        AnimationUtils.getRefreshRate(
                getDisplay()
        );
    }


    //尺寸改变时调用
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        InitPath(w,h);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int desireWidth = DefaultWidth;
        final int desireHeight = DefaultHeight;

        // With the default of 50: AT_MOST 30 gives 30, AT_MOST 200 gives 50, EXACTLY 200 gives
        // 200, and UNSPECIFIED gives 50.
        int width=GetSizeFromMeasureSpec(desireWidth, widthMeasureSpec);
        int height=GetSizeFromMeasureSpec(desireHeight, heightMeasureSpec);

        setMeasuredDimension(width,height);

        this.Width=width;
        this.Height=height;

        // Rebuilds the Path on each measure pass and passes the measured size to the callback.
        InitPath(width,height);
    }

    private int GetSizeFromMeasureSpec(int DefaultSize,int measureSpec){
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        int result=DefaultSize;
        switch (mode){
            case MeasureSpec.UNSPECIFIED:{
                result=DefaultSize;
                break;
            }
            case MeasureSpec.EXACTLY:{
                result=size;
                break;
            }
            case MeasureSpec.AT_MOST:{
                result=Math.min(DefaultSize, size);
                break;
            }
        }
        return result;
    }


    /*
    捕获 OnDrawPath 事件处理异常
     */
    private void HandleDrawPath(Path path,int width,int height){
        // An exception thrown by the callback is shown as an alert instead of propagating out of
        // measure, layout or draw.
        try{
            if(OnDrawPath!=null){
                OnDrawPath.Run(this,path,width,height);
            }
        }catch(Exception ex){
            Alert.showAlertMessage(getContext(),"OnDrawPath Error："+ex.toString());
        }
    }

    /*
    设置 路径绘制函数
     */
    public synchronized void SetOnDrawPath(OnDrawPath OnDrawPath){
        // A null callback is ignored and leaves the current mode unchanged.
        if(OnDrawPath==null){
            return;
        }
        DrawMode=DrawMode_Path;
        // The first callback is installed at once. A later one is parked in NewOnDrawPath, and the
        // Start change animation hides the old drawing first; CalculationAnimation then swaps the
        // new callback in.
        if(this.OnDrawPath==null){
            this.OnDrawPath=OnDrawPath;
            InitPath(getWidth(),getHeight());
        }else{
            NewOnDrawPath=OnDrawPath;
            SetChangeState(ChangeState_Start);
        }
    }

    /**
     * Swaps in the parked callback and rebuilds Path for the current size; does nothing when no
     * callback is waiting.
     */
    private synchronized void ChangeOnDrawPath(){
        if(NewOnDrawPath!=null){
            DrawMode=DrawMode_Path;
            this.OnDrawPath=NewOnDrawPath;
            InitPath(getWidth(),getHeight());
            NewOnDrawPath=null;
        }
    }

    /*
    设置 画布绘制函数
     */
    public synchronized void SetOnCanvasDraw(OnCanvasDraw OnCanvasDraw){
        if(OnCanvasDraw==null){
            return;
        }
        // Switching to canvas mode runs no change animation; the new callback is used on the next
        // onDraw.
        DrawMode=DrawMode_CanvasDraw;
        this.OnCanvasDraw=OnCanvasDraw;
    }

    private void HandleCanvasDraw(Canvas canvas,int width,int height,Paint Paint){
        try{
            if(OnCanvasDraw!=null){
                OnCanvasDraw.OnDraw(canvas,width,height,Paint);
            }
        }catch(Exception ex){
            Alert.showAlertMessage(getContext(),"OnCanvasDraw Error："+ex.toString());
        }
    }

    /*
    初始化路径
     */
    private synchronized void InitPath(int width, int height) {
        // The same Path instance is reused and handed to the callback each time; it is not reset
        // here.
        if(Path==null){
            Path=new Path();
        }

        //通知外部绘制
        HandleDrawPath(Path,width,height);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
            // The animations advance before the null and init checks, so every onDraw call moves
            // them one step even when nothing is drawn.
            CalculationAnimation();

            if(canvas==null){
                return;
            }
            if(AnimationButton ==null){ //为空 表示 还没初始化 View
                return;
            }


            if(Debug){ //调试背景
                canvas.drawColor(0xFFFF8888);
            }

            CanvasWidth=canvas.getWidth();
            CanvasHeight=canvas.getHeight();

            float width=CanvasWidth;
            float height=CanvasHeight;


            Paint.setColor(Color);
            Paint.setAlpha(ViewAlpha);
            Paint.setStyle(android.graphics.Paint.Style.FILL); //填充样式


            //视图缩放
            float canvasScale=1;


            //普通缩放
            float normalAnimatorWidth=(MaxScale-MinScale)*ViewScale;  //基础缩放范围(动画宽)
            // With ViewScale 1 the range is 0.2: CurrentValue 0 gives canvasScale 0.8,
            // CurrentValue 1 gives 0.6, and values outside 0..1 are clamped to that span.
            float normalScale=Math.min(normalAnimatorWidth,Math.max(0,normalAnimatorWidth*ScaleValue.CurrentValue));

            canvasScale =MaxScale*ViewScale-normalScale;


            //切换 动画
            if(AnimatorForChange.IsRunning){ //正在执行动画
                // Start shrinks the drawing as progress grows, and End mirrors it so the drawing
                // grows back. E.g. canvasScale 0.8 in End at progress 0.25 gives ChangeValue 0.75
                // and scale 0.8*0.25 = 0.2. The result is floored at 0 and capped at twice
                // canvasScale.
                float ChangeValue = AnimatorForChange.AnimationProgress;
                if(ChangeState==ChangeState_End){  //改变的状态就是结束时，反转动画
                    ChangeValue = 1-ChangeValue;
                }
                //直接提供一个值
                canvasScale =Math.min( canvasScale*2,Math.max(0,canvasScale*(1-ChangeValue)) );
            }



            // Save and restore confine the scale to this frame's drawing.
            int rechage=canvas.save();
            //绘制当前视图
            canvas.scale(canvasScale,canvasScale,width*0.5f,height*0.5f);


            //判断是否重绘制
            //(画布尺寸改变了，重新计算)
            if(DrawMode==DrawMode_Path){
                // The Path is rebuilt only when the canvas size differs from the last build or
                // when no Path exists yet.
                if((CanvasWidth!=OldCanvasWidth)||(CanvasHeight!=OldCanvasHeight)){
                    OldCanvasWidth=CanvasWidth;
                    OldCanvasHeight=CanvasHeight;
                    InitPath(CanvasWidth,CanvasHeight);
                }else{
                    if(Path==null){
                        InitPath(CanvasWidth,CanvasHeight);
                    }
                }

                //绘制路径
                canvas.drawPath(Path,Paint);
            }else if(DrawMode==DrawMode_CanvasDraw){

                HandleCanvasDraw(canvas,CanvasWidth,CanvasHeight,Paint);
            }

            canvas.restoreToCount(rechage);

            //判断动画 循环
            if(IsAnimationRunning()){
                invalidate();
            }
        }catch(Exception ex){

        }

    }

    /*
    设置 外边距
     */
    public void SetPadding(int Padding){
        if((this.LeftPadding!= Padding)||(this.RightPadding!= Padding)){
            // Negative padding is stored as 0.
            LeftPadding=RightPadding=Math.max(0,Padding);
            UpdateDraw();
        }

    }

    public void SetAlpha(final int opacity){
        if(ViewAlpha!= opacity){
            // The value is clamped to 0..255, so 300 stores 255.
            ViewAlpha=Math.max(0, Math.min(255,opacity));
            UpdateDraw();
        }
    }

    public void SetColor(final int color){
        if(this.Color!=color){
            this.Color=color;
            UpdateDraw();
        }
    }







    public void SetViewScale(float Scale){
        // ViewScale multiplies both ends of the press range, so 0 collapses the drawing entirely.
        ViewScale=Math.min(1,Math.max(0,Scale));
        //更新画布
        postInvalidate();
    }

    public void SetChangeState(final int State){
        // Repeating the current state does nothing, so an animation in progress is not restarted;
        // unknown states fall through the switch unchanged.
        if(ChangeState==State){
            return;
        }
        switch (State){
            case ChangeState_End:{
                ChangeState=State;
                CalculationAnimatorForChange();
                postInvalidate();
                break;
            }
            case ChangeState_Start:{
                ChangeState=State;
                CalculationAnimatorForChange();
                postInvalidate();
                break;
            }
        }
    }

    private void CalculationAnimatorForTouch(){
        synchronized (AnimatorForScale) {
            // Because of the IsTouching guard, MOVE events during one press do not restart the
            // animation; ScaleValue targets 1, the pressed value.
            if(!IsTouching){ //不在触摸状态的时候
                ScaleValue.Of(1f);
                AnimatorForScale.SetFrameCountAnimator(AnimationDurationForTouch, AnimationUtils.RefreshRate);
                IsTouching=true;
            }
        }
    }

    private void ReleaseTouch(){
        synchronized (AnimatorForScale) {
            if(IsTouching){ //触摸状态的时候
                ScaleValue.Of(0f); //还原默认值
                AnimatorForScale.SetFrameCountAnimator(AnimationDurationForTouch, AnimationUtils.RefreshRate);
                IsTouching=false;
            }
        }
    }

    private void CalculationAnimatorForChange(){
        synchronized (AnimatorForChange) {
            int AnimationDuration=0;
            // Start uses 150 and End uses 400 as the duration, each passed together with the
            // refresh rate.
            if(ChangeState==ChangeState_Start){
                AnimationDuration=150;
            }else{
                AnimationDuration=400;
            }
            AnimatorForChange.SetFrameCountAnimator(AnimationDuration,AnimationUtils.RefreshRate);
        }
    }

    private boolean IsAnimationRunning(){

        // Returns true while either animator runs, and false once the scale animator is idle and
        // the change animator reports complete. If the change animator is neither running nor
        // complete, it also returns true.
        synchronized (AnimatorForScale) {
            if(AnimatorForScale.IsRunning){ //缩放动画 在作用中
                return true;
            }
        }

        synchronized (AnimatorForChange) {
            if(AnimatorForChange.IsRunning){ //开合动画 在作用中
                return true;
            }else if(AnimatorForChange.IsComplete){
                return false;
            }
        }
        return true;
    }

    private void CalculationAnimation(){
        synchronized (AnimatorForScale) {
            if(AnimatorForScale.IsRunning){ //动画正在进行
                AnimatorForScale.Run();
                AnimatorForScale.OverlayAnimationProgressFromNonlinearInterpolator(Interpolator);
                ScaleValue.Evaluate(AnimatorForScale.AnimationProgress);
            }
        }

        //计算开合动画
        synchronized (AnimatorForChange) {
            if(AnimatorForChange.IsRunning){ //动画正在进行
                AnimatorForChange.Run();

                //状态为 开始时，动画完成后切换路径；否则使用回弹效果
                if(ChangeState==ChangeState_Start){
                    if(AnimatorForChange.IsComplete){ //动画已经完成
                        //切换画布
                        ChangeOnDrawPath();
                        SetChangeState(ChangeState_End);
                    }
                }else {
                    // In End, the spring shapes the progress that onDraw reads for the grow-back.
                    AnimatorForChange.OverlayAnimationProgressFromSpringAnimation(SpringAnimation);
                }
            }
        }
    }


    //更新绘制
    public void UpdateDraw(){
        // No redraw is requested before Init has run.
        if(AnimationButton !=null){
            postInvalidate();
        }
    }

    /*
    释放 对象
     */
    public void Release(){
        // Clears the click listener; finalize also calls this.
        setOnClickListener(null);
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            Release();
        } finally {
            super.finalize();
        }
    }



    public boolean IsInit() {
        return AnimationButton !=null;
    }
}
