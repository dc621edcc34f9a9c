/*
 * Draws an Activity page background as either a scaled picture or a solid colour, with a
 * cross-fade when the picture changes. SetImageBitmap hands bitmaps to a loader thread, which
 * copies them and scales them through LoadImageBitmap into NewImage, then resets the opacity
 * animator. OnDrawPageBackground then moves NewImage into Image and the previous Image into
 * OldImage, and fades one into the other while requesting redraws until the animator stops. Image,
 * NewImage and OldImage are each locked on their own monitor before being recycled. Static helpers
 * save, read and delete the portrait and landscape wallpaper PNGs.
 */
package music.hifistatus;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.NonlinearInterpolator;
import Animation.SpringAnimation;

import App.Ui.Settings;

import UI.ActivityPage.ActivityPageDrawBackground;

import Util.BitmapUtil;
import Util.FileHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

//Activity页面背景：绘制背景图片或纯色背景，切换图片时淡入淡出
public class ActivityPageBackground extends ActivityPageDrawBackground
{
    boolean Debug = false;
    boolean DebugScale = false;
    /**
     * Alpha of the black mask drawn over the picture, 0 to 255; 0 draws no mask.
     */
    private int DarkMaskOpacity = 0;
    /**
     * Tint colour drawn over the picture, and the fill colour in colour mode; 0 draws neither.
     */
    private int Color = 0;
    /**
     * Copied from Color when a new image is swapped in, and reset to 0 when the picture is
     * cleared.
     */
    private int OldColor = 0;
    /**
     * Tint alpha as a fraction of 1; the default 0.2 is what SetColorMaskOpacity(51) stores.
     */
    private float ColorMaskOpacity = 0.2f;
    /**
     * Mode_ColorBackground fills with Color; any other mode draws the picture.
     */
    public static final int Mode_ColorBackground = 0x0000;
    public static final int Mode_StaticBackground = 0x0001;
    public int Mode = Mode_StaticBackground;
    /**
     * The five alignments are accepted by both position setters; Left and Right shift X, Top and
     * Bottom shift Y.
     */
    public static final int Position_Center = 0x0000;
    public static final int Position_Left = 0x0001;
    public static final int Position_Top = 0x0002;

    public static final int Position_Right = 0x0003;
    public static final int Position_Bottom = 0x0004;
    /**
     * VerticalPosition applies while the draw bounds are at least as tall as they are wide,
     * HorizontalPosition when they are wider.
     */
    public int VerticalPosition = Position_Center;
    public int HorizontalPosition = Position_Center;


    private Animator AnimatorForOpacity = new Animator();
    /**
     * Set by Start and cleared by Pause; IsNeedDraw also allows drawing while it is true.
     */
    public volatile boolean IsRunning = false;
    private long UpdateTimeSpeed = 16;  //60HZ
    /**
     * IsNeedDraw refuses to draw before this time in milliseconds.
     */
    private long NextUpdateTime = 0;
    /**
     * View size last seen while drawing, refreshed on an image change or a resize.
     */
    private  int WidthSave;
    private  int HeightSave = 0;
    /**
     * Image is the picture shown now, NewImage a scaled picture waiting to be swapped in on the
     * next draw, and OldImage the previous picture fading out.
     */
    private Bitmap Image;
    private Bitmap NewImage;
    private Bitmap OldImage;
    /**
     * True after a null or recycled bitmap is set: the picture is not drawn and IsNeedDraw returns
     * false.
     */
    private volatile boolean Hide;

    /**
     * Clamped to 0..1 by its setter.
     */
    private  float ActivityPageBackgroundOpacity  = 1.0f;
    private SpringAnimation SpringAnimation;

    /**
     * Guarded by this object's monitor; true while a loader thread exists, so SetImageBitmap
     * queues a bitmap instead of starting another thread.
     */
    private boolean IsLoading = false;

    /**
     * LoadBitmap is the bitmap the loader thread takes first; NextLoadBitmap holds only the latest
     * bitmap set during a load and replaces any earlier one not yet taken.
     */
    private Bitmap LoadBitmap = null;
    private Bitmap NextLoadBitmap = null;

    /**
     * Curve re-applied to the animator progress on each frame.
     */
    private NonlinearInterpolator Interpolator = new NonlinearInterpolator(1);

    public ActivityPageBackground()
    {
        if(SpringAnimation != null)
        {
            SpringAnimation.Damping = 1000.0;
            SpringAnimation.Stiffness = 500.0;
            SpringAnimation.Mass = 3.0;
            SpringAnimation.AllowsOverdamping = false;
            SpringAnimation.Init();
        }
    }

    /**
     * 保存背景图片，分竖屏横屏，保存为本地文件
     */
    public static void SaveVerticalWallPaper(Context context,Bitmap bitmap)
    {
        if(context == null || bitmap == null)
        {
            return;
        }
        // Writes a PNG named VerticalWallPaper.png in the settings' wallpaper folder; the read and
        // delete helpers below use the same path, and each does nothing for a null context.
        FileHelper.saveBitmap(bitmap, Bitmap.CompressFormat.PNG,Settings.GetActivityWallPaperImageFilePath(context)+"/VerticalWallPaper.png");
    }

    public static Bitmap ReadVerticalWallPaper(Context context)
    {
        if(context == null)
        {
            return null;
        }
        return FileHelper.readBitmap(Settings.GetActivityWallPaperImageFilePath(context)+"/VerticalWallPaper.png");
    }
    public static void DeleteVerticalWallPaper(Context context)
    {
        if(context == null)
        {
            return;
        }
        FileHelper.deleteFile(Settings.GetActivityWallPaperImageFilePath(context)+"/VerticalWallPaper.png");
    }

    /**
     * Landscape counterpart stored in HorizontalWallPaper.png; it also skips a null context or
     * bitmap.
     */
    public static void SaveHorizontalWallPaper(Context context,Bitmap bitmap)
    {
        if(context == null || bitmap == null)
        {
            return;
        }
        FileHelper.saveBitmap(bitmap, Bitmap.CompressFormat.PNG,Settings.GetActivityWallPaperImageFilePath(context)+"/HorizontalWallPaper.png");
    }

    public static Bitmap ReadHorizontalWallPaper(Context context)
    {
        if(context == null)
        {
            return null;
        }
        return FileHelper.readBitmap(Settings.GetActivityWallPaperImageFilePath(context)+"/HorizontalWallPaper.png");
    }
    public static void DeleteHorizontalWallPaper(Context context)
    {
        if(context == null)
        {
            return;
        }
        FileHelper.deleteFile(Settings.GetActivityWallPaperImageFilePath(context)+"/HorizontalWallPaper.png");
    }




    public void SetDarkMaskOpacity(int Opacity)
    {
        // Clamped to 0..255, so 300 gives 255 and -5 gives 0, before a redraw is requested.
        DarkMaskOpacity = Math.min(255,Math.max(0,Opacity));
        PostInvalidate();
    }

    public void SetColorMaskOpacity(int Opacity)
    {
        // Stored as a fraction: 51 becomes 0.2, which is drawn back as alpha round(0.2*255) = 51.
        ColorMaskOpacity = Math.min(255,Math.max(0,Opacity))/255f;
        PostInvalidate();
    }


    public void SetColor(int color)
    {
        // A value of 0 turns off both the tint mask and the colour fill.
        Color = color;
        PostInvalidate();
    }

    public void SetMode(int mode)
    {
        // Unknown modes are ignored; a valid one calls SetAnimator, which is also how a new image
        // begins its fade.
        switch (mode)
        {
            case Mode_ColorBackground:
            case Mode_StaticBackground:
            {
                SetAnimator();
                Mode = mode;
                PostInvalidate();
            }
            break;
            default:
        }
    }
    //默认是居中
    public void SetVerticalPosition(final int VerticalPosition)
    {
        // Any of the five Position constants is accepted; other values keep the current alignment.
        switch (VerticalPosition)
        {
            case Position_Center:
            case Position_Left:
            case Position_Top:
            case Position_Right:
            case Position_Bottom:
                this.VerticalPosition = VerticalPosition;
            PostInvalidate();
                break;
            default:
        }

    }
    //默认是居中
    public void SetHorizontalPosition(final int HorizontalPosition)
    {
        // Same rule as SetVerticalPosition, for wide bounds.
        switch (HorizontalPosition)
        {
            case Position_Center:
            case Position_Left:
            case Position_Top:
            case Position_Right:
            case Position_Bottom:
                this.HorizontalPosition = HorizontalPosition;
                PostInvalidate();
                break;
            default:
        }
    }

    private void SetAnimator()
    {
        synchronized (AnimatorForOpacity)
        {
            // Uses the inherited AnimationDuration at AnimationUtils.RefreshRate; called for both
            // image changes and mode changes.
            AnimatorForOpacity.SetFrameCountAnimator(AnimationDuration, AnimationUtils.RefreshRate);
        }
    }

    private void CalculationAnimation()
    {

        synchronized (AnimatorForOpacity)
        {
            // Called once per draw, so the fade moves on one animator step per frame and stops
            // moving once the animator stops.
            if (AnimatorForOpacity.IsRunning)
            {
                AnimatorForOpacity.Run();
                //重新叠加下动画曲线
                AnimatorForOpacity.OverlayAnimationProgressFromNonlinearInterpolator(Interpolator);
            }
        }
    }

    private boolean IsAnimationRunning()
    {

        synchronized (AnimatorForOpacity)
        {
            if (AnimatorForOpacity.IsRunning)
            {
                return true;
            }
            return false;
        }
    }
    ///开始动画 当然还有其他条件落实
    public void Start()
    {

        // Only sets the flag and asks for one redraw; the redraw loop at the end of
        // OnDrawPageBackground keeps going only while the animator runs.
        IsRunning = true;
        PostInvalidate();
    }

    ///暂停动画 当然还有其他条件落实
    public void Pause()
    {
        IsRunning = false;
    }

    boolean IsNeedDraw()
    {
        // All three must hold: the next update time is reached, the picture is not hidden, and
        // either a fade is running or Start was called without a later Pause.
        if (System.currentTimeMillis() >=NextUpdateTime&& !Hide && (IsAnimationRunning() ||  IsRunning) )
        {
            return true;
        }
        return false;
    }

    public void SetActivityPageBackgroundOpacity(float ActivityPageBackgroundOpacity)
    {
        this.ActivityPageBackgroundOpacity = Math.min(1,Math.max(0,ActivityPageBackgroundOpacity));
        PostInvalidate();
    }
    /**
     * Starts a thread named LoadActivityPageBackgroundImageThread that loads LoadBitmap, then
     * keeps loading NextLoadBitmap until none is queued.
     */
    private void StartLoadThread()
    {
        Runnable Runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if(LoadBitmap != null)
                {
                    synchronized (LoadBitmap)
                    {
                        if(LoadBitmap != null && !LoadBitmap.isRecycled())
                        {
                            // A copy is loaded because LoadImageBitmap recycles its argument when
                            // the flag is true, so the caller's bitmap stays intact.
                            LoadImageBitmap(LoadBitmap.copy(LoadBitmap.getConfig(),true),true);
                            LoadBitmap = null;
                        }
                    }

                }
                // Each pass takes the latest queued bitmap; since a newer SetImageBitmap
                // overwrites the queue, bitmaps set in between can be skipped.
                for(;;)
                {
                    if(NextLoadBitmap != null)
                    {
                        synchronized (NextLoadBitmap)
                        {
                            if(NextLoadBitmap != null && !NextLoadBitmap.isRecycled())
                            {
                                // Taken off the queue before loading, so a bitmap queued while
                                // this one loads is not cleared with it.
                                Bitmap Copy = NextLoadBitmap.copy(NextLoadBitmap.getConfig(),true);
                                NextLoadBitmap = null;
                                LoadImageBitmap(Copy,true);
                            }
                        }
                    }
                    else
                    {
                       break;
                    }
                }
                // Cleared under SetImageBitmap's lock. A bitmap queued after the loop's last check
                // starts the next load.
                synchronized (ActivityPageBackground.this)
                {
                    IsLoading = false;
                    if(NextLoadBitmap != null)
                    {
                        IsLoading = true;
                        StartLoadThread();
                    }
                }
            }
        };
        // SetImageBitmap starts a thread only while none is loading; later bitmaps are queued.
        Thread Thread = new Thread(Runnable);
        Thread.setName("LoadActivityPageBackgroundImageThread");
        Thread.start();
    }

    /**
     * Runs on the loader thread. A null or recycled input clears the picture as SetImageBitmap
     * does, without System.gc; any other input is scaled to the larger view side and becomes
     * NewImage.
     */
    private  synchronized void LoadImageBitmap(Bitmap Bitmap,boolean IsCanRecycled)
    {

        if(Bitmap == null || Bitmap.isRecycled())
        {
            Hide = true;
            if(OldImage!= null)
            {
                synchronized (OldImage)
                {
                    if(OldImage != null && !OldImage.isRecycled())
                    {
                        OldImage.recycle();
                        OldImage = null;
                    }
                    OldImage = null;
                }
            }

            if(Image != null)
            {
                synchronized (Image)
                {
                    if(Image != null && !Image.isRecycled())
                    {
                        Image.recycle();
                        Image = null;
                    }
                    Image = null;
                }
            }
            OldColor = 0;
            PostInvalidate();
            return;
        }
        else
        {
            Hide = false;
        }

        if(Bitmap == null || Bitmap.isRecycled())
        {
            return;
        }


        int OriginWidth = Bitmap.getWidth();
        int OriginHeight = Bitmap.getHeight();

        int ViewMaxSize =  Math.max(ViewWidth,ViewHeight);
        // When the view size is not yet positive, 1080 is used as the target size.
        if(ViewMaxSize <= 0)
        {
            ViewMaxSize = 1080;
        }
        int ScaleSize =  Math.max(OriginWidth,OriginHeight);
        //按控件的最大边长缩放
        ScaleSize = ViewMaxSize;

        // The target is the larger view side whatever the source size, e.g. 1920 for a 1080x1920
        // view.
        Bitmap FinalBitmap = BitmapUtil.getScaleBitmap(Bitmap,ScaleSize);
        // The source is recycled only when the caller allows it; the loader thread always passes
        // its own copy.
        if(IsCanRecycled && Bitmap != null && !Bitmap.isRecycled())
        {
            Bitmap.recycle();
        }
        // A NewImage not yet swapped in by a draw is recycled and replaced, so only the latest
        // load is shown.
        if(NewImage != null)
        {
            synchronized (NewImage)
            {
                if(NewImage != null && !NewImage.isRecycled())
                {
                    NewImage.recycle();
                }
                NewImage = null;
                NewImage = FinalBitmap;
                SetAnimator();
            }
        }
        else
        {
            NewImage = FinalBitmap;
            SetAnimator();
        }
        System.gc();
        PostInvalidate();
    }

    /**
     * Runs on the caller's thread. It holds this object's lock, so IsLoading and the queue fields
     * change together with the loader's final check.
     */
    public  synchronized void SetImageBitmap(Bitmap Bitmap)
    {
        // A null or recycled bitmap clears the picture at once: Hide is set and the current and
        // fading images are recycled.
        if( Bitmap == null  || Bitmap.isRecycled())
        {
            Hide = true;
            if(OldImage!= null)
            {
                synchronized (OldImage)
                {
                    if(OldImage != null && !OldImage.isRecycled())
                    {
                        OldImage.recycle();
                        OldImage = null;
                    }
                    OldImage = null;
                }
            }

            if(Image != null)
            {
                synchronized (Image)
                {
                    if(Image != null && !Image.isRecycled())
                    {
                        Image.recycle();
                        Image = null;
                    }
                    Image = null;
                }
            }
            OldColor = 0;
            System.gc();
            PostInvalidate();
            return;
        }
        else
        {
            Hide = false;
        }
        // Only one loader thread runs at a time.
        if(!IsLoading)
        {
            IsLoading = true;
            LoadBitmap = Bitmap;
            StartLoadThread();
        }
        else
        {
            //正在加载时：暂存图片，替换之前暂存的图片，由正在运行的线程接着加载
            NextLoadBitmap = Bitmap;
        }
    }

    /**
     * Draws one frame: advances the fade, retires or promotes images, and then draws the old and
     * new pictures with opposite alphas plus the masks, or fills with Color in colour mode. It
     * requests another frame while the fade runs.
     */
    @Override
    public boolean OnDrawPageBackground(Canvas canvas, int left, int top, int right, int bottom, Paint DrawPaint)
    {

        if(canvas == null)
        {
            return false;
        }
        // The shared paint keeps the alpha left by the previous frame, so it is reset first.
        DrawPaint.setAlpha(0xff);
        CalculationAnimation();


        //回收旧的引用，防止其他还在叠加Image的计算
        if(OldImage != null && (!AnimatorForOpacity.IsRunning ||  (AnimatorForOpacity.AnimationProgress == 1)) )
        {
                synchronized (OldImage)
                {
                    if(OldImage != null && !OldImage.isRecycled())
                    {
                        OldImage.recycle();
                        OldImage = null;
                        System.gc();
                    }
                    OldImage = null;

                }
        }
        boolean IsChange = false;
        //这里需要判断确定已经绘制完成。
        if(NewImage != null )
        {
            synchronized (NewImage)
            {
                if(NewImage != null && !NewImage.isRecycled())
                {
                    // A picture that arrives mid-fade drops the image still fading out, so at most
                    // the current and previous images are drawn.
                    if(OldImage != null)
                    {
                        synchronized (OldImage)
                        {
                            if(OldImage != null && !OldImage.isRecycled())
                            {
                                OldImage.recycle();
                                OldImage = null;
                                System.gc();
                            }
                            OldImage = null;
                        }
                    }
                    if(OldImage == null)
                    {
                        OldImage = Image;
                        Image = NewImage;
                        //绘制完成后 在正式叠加
                        NewImage = null;
                        OldColor = Color;
                        IsChange = true;
                    }
                }
            }
        }

        // Picture mode and not hidden; otherwise only colour mode draws anything.
        if(!Hide && Image != null && Mode != Mode_ColorBackground)
        {
            synchronized (Image)
            {

                if(Image != null && !Image.isRecycled())
                {

                    if(IsChange || WidthSave != ViewWidth || HeightSave != ViewHeight)
                    {
                        WidthSave = ViewWidth;
                        HeightSave = ViewHeight;
                    }

                    // Sizes come from the draw bounds, not from the view size.
                    int BackgroundWidth = right - left;
                    int BackgroundHeight = bottom - top;

                    float HalfX = BackgroundWidth*0.5f;

                    float HalfY = BackgroundHeight*0.5f;
                    if(OldImage != null && !OldImage.isRecycled())
                    {
                        synchronized (OldImage)
                        {

                            int SaveCount = canvas.save();
                            int CurrentBitmapWidth = OldImage.getWidth();
                            int CurrentBitmapHeight = OldImage.getHeight();
                            float ScaleHalfWidth = CurrentBitmapWidth*0.5f;
                            float ScaleHalfHeight = CurrentBitmapHeight*0.5f;
                            float X = HalfX-ScaleHalfWidth;
                            float Y = HalfY-ScaleHalfHeight;

                            // Cover scale: the background is filled along the side where the image
                            // is relatively short. For a 1000x500 image on 1080x1920, 1000*1920 >
                            // 1080*500, so the scale is 1920/500 = 3.84 and the width overflows to
                            // 3840.
                            float MaxScale = CurrentBitmapWidth*BackgroundHeight>BackgroundWidth*CurrentBitmapHeight?BackgroundHeight/(float)CurrentBitmapHeight:BackgroundWidth/(float)CurrentBitmapWidth;
                            // Scaling about the background centre keeps a centred bitmap centred.
                            canvas.scale(MaxScale, MaxScale,HalfX,HalfY);
                            // The old image fades out as the new one fades in: at progress 0.25 it
                            // gets round(0.75*255) = 191 while the new image gets 64.
                            int AnimationOpacity = Math.min(255,Math.max(0,Math.round((1 - AnimatorForOpacity.AnimationProgress)*255)));
                            DrawPaint.setAlpha(AnimationOpacity);
                            canvas.drawBitmap(OldImage,X,Y,DrawPaint);
                            canvas.restoreToCount(SaveCount);
                        }
                    }
                    int SaveCount = canvas.save();
                    int CurrentBitmapWidth = Image.getWidth();
                    int CurrentBitmapHeight = Image.getHeight();
                    float ScaleHalfWidth = CurrentBitmapWidth*0.5f;
                    float ScaleHalfHeight = CurrentBitmapHeight*0.5f;
                    float X = HalfX-ScaleHalfWidth;
                    float Y = HalfY-ScaleHalfHeight;
                    // Bounds that are portrait or square use VerticalPosition; wider bounds use
                    // HorizontalPosition.
                    int Position = VerticalPosition;
                    if( BackgroundWidth > BackgroundHeight)
                    {
                        Position = HorizontalPosition;
                    }
                    switch (Position)
                    {
                        case Position_Center:
                            break;
                        // Left and Top move an overhanging edge to 0. Right and Bottom double the
                        // negative offset, which puts the far edge on the background edge: for
                        // width 1080 and a 1920 bitmap, X goes from -420 to -840, and -840 + 1920
                        // = 1080.
                        case Position_Left:
                            if(X < 0)
                            {
                                X += -X;
                            }
                            break;
                        case Position_Top:
                            if(Y < 0)
                            {
                                Y += -Y;
                            }
                            break;
                        case Position_Right:
                            if(X < 0)
                            {
                                X -= -X;
                            }
                            break;
                        case Position_Bottom:
                            if(Y < 0)
                            {
                                Y -= -Y;
                            }
                            break;
                        default:
                    }
                    float MaxScale = CurrentBitmapWidth*BackgroundHeight>BackgroundWidth*CurrentBitmapHeight?BackgroundHeight/(float)CurrentBitmapHeight:BackgroundWidth/(float)CurrentBitmapWidth;
                    canvas.scale(MaxScale, MaxScale,HalfX,HalfY);
                    // Full alpha once progress reaches 1.
                    if(AnimatorForOpacity.AnimationProgress < 1)
                    {
                        int AnimationOpacity = Math.min(255,Math.max(0,Math.round(AnimatorForOpacity.AnimationProgress*255)));
                        DrawPaint.setAlpha(AnimationOpacity);
                    }
                    else
                    {
                        DrawPaint.setAlpha(0xff);
                    }
                    canvas.drawBitmap(Image,X,Y,DrawPaint);
                    canvas.restoreToCount(SaveCount);

                    // The masks cover the picture: the colour at ColorMaskOpacity (a Color of 0
                    // draws none), then black at DarkMaskOpacity.
                    if(Color != 0)
                    {
                        DrawPaint.setColor(Color);
                        DrawPaint.setAlpha(Math.round(ColorMaskOpacity*255));
                        canvas.drawRect(left,top,right,bottom,DrawPaint);
                    }
                    if(DarkMaskOpacity > 0)
                    {
                        DrawPaint.setColor(0xFF000000);
                        DrawPaint.setAlpha(DarkMaskOpacity);
                        canvas.drawRect(left,top,right,bottom,DrawPaint);
                    }
                }
            }
        }
        else
        {

            // In colour mode the fill fades in with truncated alpha, e.g. progress 0.5 gives
            // (int)127.5 = 127.
            if(Mode == Mode_ColorBackground)
            {
                int AnimationOpacity ;
                if(AnimatorForOpacity.AnimationProgress < 1)
                {
                    AnimationOpacity = (int)(AnimatorForOpacity.AnimationProgress*0xff);
                }
                else
                {
                    AnimationOpacity = 0xff;
                }

                if(Color != 0 )
                {
                    DrawPaint.setColor(Color);
                    DrawPaint.setAlpha(AnimationOpacity);
                    canvas.drawRect(left,top,right,bottom,DrawPaint);
                }

            }
        }
        // Keeps asking for frames until the animator stops, so a fade runs to its end without
        // outside calls.
        if(IsAnimationRunning())
        {
            PostInvalidate();
        }
        return false;
    }

}
