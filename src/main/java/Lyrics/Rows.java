/*
 * Holds the layout numbers, animation state and release logic for one displayed lyric line, which
 * may carry nested rows such as translations. Enter shows the row and Exit hides it: each
 * retargets the shared Scale animator, and for word-timed rows also the per-word animations, then
 * repeats the same call on OtherRows. The Run methods each advance one step and update IsRunning,
 * which together with IsAnimationRunning tells whether the row is still moving. Release drops
 * every animator, the render node and the nested text and word objects.
 */
package Lyrics;

import Animation.Animator;
import Animation.FloatEvaluator;
import Animation.NonlinearInterpolator;
import Animation.SpringAnimation;

import android.graphics.RenderNode;
import android.os.Build;

// 单个歌词或单个歌词组（翻译等其他语言的歌词，以及前奏占位行等等）
public class Rows
{
    // 运行时判断是不是 Android S 以上（RenderEffect 模糊仅在 S 以上可用）
    private static final boolean IsAndroidS = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);
    
    // 歌词行位置信息
    public int BasePosition;
    public int CurrentPosition;
    public int StartPosition;
    public int EndPosition;
    public int Time;
    public int EndTime;
    public int Width;
    public int Height;
    public boolean AlignRight = false;
    public boolean IsDynamicLyrics = false;
    
    // 其他行的总高度，以及动画中使用的其他行高度
    public int OtherRowsHeight;
    /**
     * Enter sets this to OtherRowsHeight and Exit sets it to 0, but only when the row has nested
     * rows, so it holds the height the nested rows are heading toward.
     */
    public int OtherRowsHeightForAnimation;
    
    public LyricsRow[] LyricsRows;
    public DrawLyricsText[] DrawLyricsTexts;
    
    public boolean IsBlank = false;     // 是否用于占位
    public boolean IsShowing = false;
    /**
     * Enter and Exit set this to true; it is cleared only once the row is hidden and Scale has
     * stopped, by RunScaleAnimation for plain rows or by RunDynamicLyricsAnimation for word-timed
     * rows.
     */
    public boolean IsRunning = false;  // 当前行的动画是否仍在进行
    
    public boolean IsTouching = false; // 歌词行是否正被按住
    public boolean HasOtherRows;
    /**
     * Enter and Exit recurse into these only when HasOtherRows is also true, while
     * RunOtherRowsAnimation and Release look only at the array.
     */
    public Rows[] OtherRows;
    
    // 性能优化相关
    public float TargetBlurProgress = 0;
    public int BlurProgressRecord = -1; // 记录上一次绘制时的模糊进度以避免重复设置模糊进度
    
    /**
     * ScaleValue is evaluated at this animator's progress, heading to 1 after Enter and to 0 after
     * Exit; word-timed rows also tie their word animations to it.
     */
    public Animator Scale;
    public Animator Rolling;
    public FloatEvaluator ScaleValue;
    public FloatEvaluator BlurValue;
    public Animator TouchFeedback;
    public FloatEvaluator TouchFeedbackValue;
    
    public RenderNode RenderNode;
    
    /**
     * Creates only the animators that are missing, so a repeated call keeps existing ones and
     * their progress; the blur evaluator is made only on Android S and above, set up with Of(1f,
     * 1f).
     */
    public void Init()
    {
        if (Rolling == null)
        {
            Rolling = new Animator();
        }
        
        if (Scale == null)
        {
            Scale = new Animator();
        }
        
        if (ScaleValue == null)
        {
            ScaleValue = new FloatEvaluator();
        }
        
        if (IsAndroidS && (BlurValue == null))
        {
            BlurValue = new FloatEvaluator();
            BlurValue.Of(1f, 1f);
        }
    }
    
    /**
     * Scale, Rolling and TouchFeedback count regardless of Immersive, but running words and nested
     * rows only make this return Immersive, so with Immersive false the answer rests on those
     * three animators alone. Nested rows are checked only when this row itself is word-timed.
     */
    public boolean IsAnimationRunning(boolean Immersive)
    {
        if ((Scale != null) && (Scale.IsRunning)) return true; // 滚动动画
        if ((Rolling != null) && (Rolling.IsRunning)) return true;
        if ((TouchFeedback != null) && (TouchFeedback.IsRunning)) return true; // 背景反馈动画
        
        //【动态歌词逻辑】
        if (!IsDynamicLyrics) return false;
        
        if ((LyricsRows == null) || (LyricsRows.length == 0)) return false;
        
        // Only the first LyricsRow's words are inspected, as in every word-level method here
        // except Release.
        LyricsRow LyricsRow = LyricsRows[0];
        if (LyricsRow == null) return false;
        
        DynamicLyrics[] DynamicLyrics = LyricsRow.DynamicLyrics;
        // 任意一个字的动画仍在进行中，则整行认为其正在进行
        for (int Index = 0; Index < DynamicLyrics.length; Index++)
        {
            DynamicLyrics Lyrics = DynamicLyrics[Index];
            
            if (Lyrics == null) continue;
            
            boolean AnimationIsRunning = Lyrics.IsAnimationRunning(Immersive);
            if (AnimationIsRunning) return Immersive;
        }
        
        // 其他行中任意一行的动画仍在进行中，同样认为其正在进行
        if (HasOtherRows && (OtherRows != null))
        {
            for (Rows Rows : OtherRows)
            {
                boolean Running = Rows.IsAnimationRunning(Immersive);
                if (Running) return Immersive;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Does nothing if already showing, so a repeated call cannot restart the animation. Word-timed
     * rows compute their word animations for PlayingTime plus DynamicLyricsAnimationDelay: for
     * example, 12000 and 150 give 12150. Nested rows receive the same arguments.
     */
    public void Enter(int ScaleDelayDuration, int AnimationDurationForScale, int DynamicLyricsAnimationDelay, int PlayingTime)
    {
        if (IsShowing) return;
        IsShowing = true;
        
        // 既然设为入场了动画必然正在播放
        IsRunning = true;
        
        if (Scale == null) Scale = new Animator();
        if (ScaleValue == null) ScaleValue = new FloatEvaluator();
        
        Scale.SetFrameCountAnimator(AnimationDurationForScale);
        Scale.SetDelayIfNot(ScaleDelayDuration);
        ScaleValue.Of(1f);
        
        //【动态歌词逻辑】
        // 按当前播放时间加上延迟计算逐字动画
        if (IsDynamicLyrics)
            CalculateDynamicLyricsAnimation(PlayingTime + DynamicLyricsAnimationDelay);
        
        //【其他行】
        if (HasOtherRows && (OtherRows != null))
        {
            for (Rows Rows : OtherRows)
            {
                Rows.Enter(ScaleDelayDuration, AnimationDurationForScale, DynamicLyricsAnimationDelay, PlayingTime);
            }
            OtherRowsHeightForAnimation = OtherRowsHeight;
        }
    }
    
    /**
     * Mirrors Enter: retargets ScaleValue to 0, starts the word fall-back through
     * CalculateFadeOutAnimation and collapses OtherRowsHeightForAnimation to 0 after every nested
     * row has exited. The IsShowing guard makes a second call a no-op.
     */
    public void Exit(int ScaleDelayDuration, int AnimationDurationForScale)
    {
        // 避免同一行连续退出两次
        if (IsShowing == false) return;
        
        IsShowing = false;
        
        // 动画再怎么说也是正在播放
        IsRunning = true;
        
        if (Scale == null) Scale = new Animator();
        if (ScaleValue == null) ScaleValue = new FloatEvaluator();
        
        Scale.SetFrameCountAnimator(AnimationDurationForScale);
        Scale.SetDelayIfNot(ScaleDelayDuration);
        ScaleValue.Of(0f);
        
        // 【动态歌词逻辑】
        if (IsDynamicLyrics)
            CalculateFadeOutAnimation();
        
        // 其他行
        if (HasOtherRows && (OtherRows != null))
        {
            for (Rows Rows : OtherRows)
            {
                Rows.Exit(ScaleDelayDuration, AnimationDurationForScale);
            }
            OtherRowsHeightForAnimation = 0;
        }
    }
    
    /**
     * Advances Scale one step, lets the spring reshape its progress and evaluates ScaleValue at
     * that progress. ScaleValue must exist whenever Scale runs, which Init, Enter and Exit ensure.
     */
    public void RunScaleAnimation(SpringAnimation SpringAnimationForScale)
    {
        // 动画没在播放时不运行
        if ((Scale == null) || (Scale.IsRunning == false)) return;
        
        Scale.Run();
        Scale.OverlayAnimationProgressFromSpringAnimation(SpringAnimationForScale);
        ScaleValue.Evaluate(Scale.AnimationProgress);
        
        if (IsDynamicLyrics == false)
        {
            // A plain row stays running while shown, and after Exit until the scale animation
            // finishes.
            IsRunning = Scale.IsRunning || IsShowing;
        }
    }
    
    // 其他行
    public void RunOtherRowsAnimation(boolean Immersive, SpringAnimation SpringAnimationForBounce, SpringAnimation SpringAnimationForScale)
    {
        // Every nested row gets a scale step, but only word-timed nested rows can mark this row
        // running; because the result is ORed with the current flag, this method can set IsRunning
        // but never clear it.
        if ((OtherRows == null) || (OtherRows.length == 0)) return;
        
        boolean OtherRowsIsRunning = false;
        
        for (Rows OtherRow : OtherRows)
        {
            OtherRow.RunScaleAnimation(SpringAnimationForScale);
            
            if (OtherRow.IsDynamicLyrics)
            {
                OtherRow.RunDynamicLyricsAnimation(Immersive, SpringAnimationForBounce);
                if (OtherRow.IsRunning) OtherRowsIsRunning = true;
            }
        }
        
        boolean IsRunning = OtherRowsIsRunning || this.IsRunning;
        this.IsRunning = IsRunning;
    }
    
    /**
     * The first LyricsRow's word array is iterated without a check, so it must be non-null
     * whenever LyricsRows is non-empty.
     */
    public void CalculateDynamicLyricsAnimation(int PlayingTime)
    {
        if ((LyricsRows == null) || (LyricsRows.length == 0)) return;
        
        LyricsRow LyricsRow = LyricsRows[0];
        DynamicLyrics[] DynamicLyrics = LyricsRow.DynamicLyrics;
        
        for (DynamicLyrics Lyrics : DynamicLyrics)
        {
            Lyrics.CalculateDynamicLyricsAnimation(PlayingTime);
        }
    }
    
    public void RunDynamicLyricsAnimation(boolean Immersive, SpringAnimation SpringAnimationForBounce)
    {
        // These early returns leave IsRunning unchanged, so a non-immersive caller never clears it
        // here.
        if ((IsRunning == false)) return;
        if ((LyricsRows == null) || (LyricsRows.length == 0)) return;
        if (!Immersive) return;
        
        // The flag is taken from IsShowing and Scale before the words advance, so the row stays
        // running while shown or while its exit scale continues; Scale must be non-null here.
        boolean IsRunning = IsShowing;
        
        IsRunning |= Scale.IsRunning;
        
        LyricsRow LyricsRow = LyricsRows[0];
        LyricsRow.RunLyricsAnimation(IsShowing, SpringAnimationForBounce, Scale);
        
        this.IsRunning = IsRunning;
    }
    
    /**
     * Space entries get no target at all. Plain words fall back to a BounceDistance of 0, while
     * emphasized words compute their own exit.
     */
    private void CalculateFadeOutAnimation()
    {
        if ((LyricsRows == null) || (LyricsRows.length == 0)) return;
        
        LyricsRow LyricsRow = LyricsRows[0];
        DynamicLyrics[] DynamicLyrics = LyricsRow.DynamicLyrics;
        
        for (DynamicLyrics Lyrics : DynamicLyrics)
        {
            if (Lyrics.IsSpaces) continue;
            
            // 不需强调的字直接回落到 0，需强调的字单独计算退场动画
            if (Lyrics.ShouldEmphasize == false)
            {
                Lyrics.BounceDistance.Of(0f);
            }
            else
            {
                Lyrics.CalculateFadeOutAnimation();
            }
        }
    }
    
    // 按滚动动画的进度计算各字的回落距离
    private void RunFadeOutAnimation()
    {
        // Skips the same space entries as CalculateFadeOutAnimation and evaluates each word's
        // BounceDistance at Scale's progress, so the fall-back moves in step with the exit scale.
        if ((Scale == null) || (LyricsRows == null) || LyricsRows.length == 0) return;
        
        LyricsRow LyricsRow = LyricsRows[0];
        DynamicLyrics[] DynamicLyrics = LyricsRow.DynamicLyrics;
        
        for (DynamicLyrics Lyrics : DynamicLyrics)
        {
            if (Lyrics.IsSpaces) continue;
            Lyrics.BounceDistance.Evaluate(Scale.AnimationProgress);
        }
    }
    
    /**
     * TouchFeedbackValue must exist whenever TouchFeedback is running. A held row keeps its
     * animator even after completion, but it advances only while running. Dropping the reference
     * stops IsAnimationRunning from reporting it.
     */
    public void RunTouchFeedbackAnimation(NonlinearInterpolator Interpolator)
    {
        if (TouchFeedback != null)
        {
            // 已松手且动画已完成时释放反馈动画
            if (IsTouching || !TouchFeedback.IsComplete)
            {
                if (TouchFeedback.IsRunning)
                {
                    TouchFeedback.Run();
                    TouchFeedback.OverlayAnimationProgressFromNonlinearInterpolator(Interpolator);
                    TouchFeedbackValue.Evaluate(TouchFeedback.AnimationProgress);
                }
            }
            else TouchFeedback = null;
        }
    }
    
    /**
     * Scales the nested height by the current ScaleValue and rounds it: for example, 80 at 0.25
     * gives 20. Returns 0 when there is no nested height or no evaluator.
     */
    public int CalculateOtherRowsHeightFromAnimation()
    {
        // 计算其他行随滚动动画缩放后的高度
        if ((OtherRowsHeight == 0) || (ScaleValue == null)) return 0;
        
        return Math.round(OtherRowsHeight * ScaleValue.CurrentValue);
    }
    
    /**
     * Nulls array entries and fields so the objects can be collected. Afterwards the word-level
     * methods return early because LyricsRows is null, while Enter and Exit would recreate Scale
     * and ScaleValue.
     */
    public void Release()
    {
        // 动画组情况释放
        Scale = null;
        ScaleValue = null;
        Rolling = null;
        TouchFeedback = null;
        TouchFeedbackValue = null;
        if (IsAndroidS && RenderNode != null) { RenderNode.setRenderEffect(null); RenderNode.discardDisplayList(); RenderNode = null; }
        
        // 数组内对象释放
        Rows[] OtherRows = this.OtherRows;
        // Nested rows release themselves recursively, but the OtherRows array itself is kept.
        if ((OtherRows != null) && (OtherRows.length > 0))
        {
            for (int Index = 0; Index < OtherRows.length; Index++)
            {
                Rows OtherRow = OtherRows[Index];
                if (OtherRow != null) OtherRow.Release();
            }
        }
        
        DrawLyricsText[] DrawLyricsTexts = this.DrawLyricsTexts;
        if ((DrawLyricsTexts != null) && (DrawLyricsTexts.length > 0))
        {
            for (int Index = 0; Index < DrawLyricsTexts.length; Index++)
            {
                DrawLyricsText DrawLyricsText = DrawLyricsTexts[Index];
                if (DrawLyricsText != null) DrawLyricsText.release();
                DrawLyricsTexts[Index] = null;
            }
            this.DrawLyricsTexts = null;
        }
        
        LyricsRow[] LyricsRows = this.LyricsRows;
        if ((LyricsRows != null) && (LyricsRows.length > 0))
        {
            for (int Index1 = 0; Index1 < LyricsRows.length; Index1++)
            {
                LyricsRow LyricsRow = LyricsRows[Index1];
                
                // Each LyricsRow entry is dereferenced without a check, so the array must hold no
                // null entries here.
                DynamicLyrics[] WriteDynamicLyrics = LyricsRow.DynamicLyrics;
                if ((WriteDynamicLyrics != null) && (WriteDynamicLyrics.length > 0))
                {
                    for (int Index2 = 0; Index2 < WriteDynamicLyrics.length; Index2++)
                    {
                        DynamicLyrics DynamicLyrics = WriteDynamicLyrics[Index2];
                        
                        if (DynamicLyrics != null)
                        {
                            DynamicLyrics.LyricsProgressAnimator = null;
                            DynamicLyrics.BounceDistance = null;
                            DynamicLyrics.BounceDistanceAnimator = null;
                            
                            // Sub-word animators are cleared only for emphasized words.
                            if (DynamicLyrics.ShouldEmphasize)
                            {
                                DynamicLyrics.SubLyricsScale = null;
                                DynamicLyrics.SubLyricsAnimatorForEnter = null;
                                DynamicLyrics.SubLyricsAnimatorForExit = null;
                                DynamicLyrics.subBounceDistances = null;
                                DynamicLyrics.subBounceDistanceAnimators = null;
                            }
                        }
                        
                        WriteDynamicLyrics[Index2] = null;
                    }
                }
                LyricsRow.DynamicLyrics = null;
                LyricsRow.LyricsText = null;
                
                LyricsRows[Index1] = null;
            }
            this.LyricsRows = null;
        }
    }
}
