/*
 * Draws and animates three dots that fill a pause in the lyrics. They spring in, pulse between
 * normal and minimum size while lighting up one after another, grow to maximum size once the pause
 * time is used up, and spring out on Cancel. Begin sets up the animators and the state. Run must
 * then be called every frame to advance them and to step the state machine through
 * AnimationComplete and OnBreathPointProgressAnimationComplete. Draw paints the current size,
 * colours and opacity, so setup and setColor should come before Begin. Begin, Cancel and Run lock
 * the same object, and Run calls both completion handlers while holding that lock.
 */
package Lyrics;

import Animation.Animator;
import Animation.ColorHelper;
import Animation.FloatEvaluator;
import Animation.SpringAnimation;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BreathPoint {
    /**
     * Gap between neighbouring dots as a fraction of a dot's size, used both for the box width in
     * setup and for the live spacing in Draw.
     */
    private final float BreathPointSpacePercent = 0.60F;
    public float BreathPointMaxSize;
    public float BreathPointNormalSize;
    public float BreathPointMinSize;
    public float BreathPointSize;                                                                   //当前呼吸点大小
    /**
     * State starts at IDE. Begin sets Entering, the state then alternates between Out_Breath and
     * In_Breath, then moves to ExitPrepare; only Cancel sets Exiting.
     */
    public final int State_IDE = 0;                                                                 //休息(空闲)状态
    public final int State_Entering = 1;                                                            //进入动画执行状态
    public final int State_Out_Breath_Running = 2;                                                  //呼气动画执行中状态
    public final int State_In_Breath_Running = 3;                                                   //吸气动画执行中状态
    public final int State_ExitPrepare = 4;                                                         //退出准备状态
    public final int State_Exiting = 5;                                                             //退出动画执行状态
    public int State = 0;                                                                           //当前状态
    public FloatEvaluator BreathPointOpacity;                                                         //呼吸点不透明度
    public int EnterOrExitAnimationDuration = 500;                                                  //进出场动画时间
    public int ExitPrepareAninationDuartion = 900;                                                  //退出预动画时间
    public int BreathAnimationDuration = 1500;                                                      //呼气与吸气动画时间
    public Animator BreathPointAnimation;                                                           //呼吸点的动画
    public Animator BreathPointProgress;                                                            //吸气呼气次数的计数动画
    public int BasePosition;                                                                        //呼吸点的绘制高度
    public int width;                                                                               //呼吸点的宽度
    public int height;                                                                              //呼吸点的高度
    public int EnterDelay = 300;                                                                    //入场延迟
    public int ReservedDuration = 0;                                                                //保留的退出时间
    public int BeginTime;                                                                           //呼吸点出现的实际暂停时间点
    public int RemainingDuration = 0;                                                               //呼吸点的剩余时间
    public int TriggerTime = 5000;                                                                  //呼吸点的总需求时间,用于和空间大小进行比较
    public FloatEvaluator BreathPointRunSize;                                                         //呼气吸气的球的动画
    public int NormalColor;                                                                         //主颜色
    public int LightColor;                                                                          //强调颜色
    public boolean BreathPointRunning = false;                                                      //呼气吸气点动画是否运行
    public boolean AnimationRunning = false;                                                        //动画是否运行
    public boolean AlignRight;
    public boolean AllowBegin = true;                                                               //允许开始

    public Animator BreathPoint_1_Progress;                                                         //第一个点的渐变色的动画
    public Animator BreathPoint_2_Progress;                                                         //第二个点的渐变色的动画
    public Animator BreathPoint_3_Progress;                                                         //第三个点的渐变色的动画

    public SpringAnimation SpringAnimationForBreathPointEnterOrExitAnimation;                       //进出场动画用的弹簧动画
    public SpringAnimation SpringAnimationForBreathPointExitPrepareAnimation;                       //退出准备用的弹簧动画
    public SpringAnimation SpringAnimationForBreathPointAnimation;                                  //正常动画用的弹簧动画

    public BreathPoint() {
        SpringAnimationForBreathPointEnterOrExitAnimation = new SpringAnimation();
        SpringAnimationForBreathPointEnterOrExitAnimation.Damping = 191.69;
        SpringAnimationForBreathPointEnterOrExitAnimation.Stiffness = 1000.0;
        SpringAnimationForBreathPointEnterOrExitAnimation.Mass = 10.0;
        SpringAnimationForBreathPointEnterOrExitAnimation.AllowsOverdamping = true;
        SpringAnimationForBreathPointEnterOrExitAnimation.Init();

        SpringAnimationForBreathPointExitPrepareAnimation = new SpringAnimation();

        SpringAnimationForBreathPointAnimation = new SpringAnimation();
        SpringAnimationForBreathPointAnimation.Damping = 170.0;
        SpringAnimationForBreathPointAnimation.Stiffness = 620.0;
        SpringAnimationForBreathPointAnimation.Mass = 15.0;

        // These values replace the three assigned just above, so the breathing spring runs with
        // damping 150, stiffness 410 and mass 20.
        SpringAnimationForBreathPointAnimation.Damping = 150.0;
        SpringAnimationForBreathPointAnimation.Stiffness = 410.0;
        SpringAnimationForBreathPointAnimation.Mass = 20.0;
        SpringAnimationForBreathPointAnimation.AllowsOverdamping = true;
        SpringAnimationForBreathPointAnimation.Init();

        BreathPointAnimation = new Animator();
        BreathPointProgress = new Animator();
        BreathPointRunSize = new FloatEvaluator();
        BreathPoint_1_Progress = new Animator();
        BreathPoint_2_Progress = new Animator();
        BreathPoint_3_Progress = new Animator();
        BreathPointOpacity = new FloatEvaluator();

        // Time held back from each pause for the entry delay and the exit-prepare grow, 300 + 900
        // = 1200 with the defaults; later changes to either field do not update it.
        ReservedDuration = EnterDelay + ExitPrepareAninationDuartion;
        // With the defaults this is 1200 + 2000 + 500 + 500 = 4200: the reserved time plus an
        // entry, an exit and 2000 of breathing.
        TriggerTime = ReservedDuration + 2000 + EnterOrExitAnimationDuration + EnterOrExitAnimationDuration;
    }

    public void AllowBegin() {
        AllowBegin = true;
    }

    public void NotAllowBegin() {
        AllowBegin = false;
    }


    public void setColor(int light, int normal) {
        this.LightColor = light;
        this.NormalColor = normal;
    }

    public void setup(float txt_size) {

        // For text size 40 the dots range from 15.2 to 24 with 20 as the resting size, and the box
        // is 40 high.
        this.BreathPointMaxSize = txt_size * 0.6F;
        this.BreathPointMinSize = txt_size * 0.38F;
        this.BreathPointNormalSize = txt_size * 0.5F;
        this.height = Math.round(txt_size * 1F);

        float BreathPointSpace = BreathPointMaxSize * BreathPointSpacePercent;

        // Leaves room for three dots at maximum size and two gaps of 0.6 of that size: for text
        // size 40, round(3 × 24 + 2 × 14.4) = round(100.8) = 101.
        width = Math.round(BreathPointMaxSize * 3.0F + 2.0F * BreathPointSpace);

    }

    /**
     * 启动动画
     *
     * @param DrawPosition
     * @param Duration
     * @param PlayingTime
     * @param AlignRight
     */

    public synchronized void Begin(final int DrawPosition, final int Duration, final int PlayingTime, final boolean AlignRight) {

        AnimationRunning = true;
        BreathPointRunning = true;
        this.AlignRight = AlignRight;
        State = State_Entering;
        BasePosition = DrawPosition;
        BeginTime = PlayingTime;
        // The pause length minus the reserved 1200; a 6000 pause leaves 4800 for the progress
        // timer and the breathing.
        RemainingDuration = Duration - ReservedDuration;
        BreathPointProgress.SetTimeCountAnimator(RemainingDuration);                                    //总进程
        BreathPointAnimation.SetTimeCountAnimator(EnterOrExitAnimationDuration);                        //进出场动画
        // Only the entry animation gets the delay; the progress timer and the colour fades start
        // without one.
        if (EnterDelay > 0) {                                                                           //如果有进入动画的延时
            BreathPointAnimation.SetDelay(EnterDelay);                                                  //设定延时
        }
        BreathPointRunSize.Of(BreathPointNormalSize);                                                     //运行大小
        // The three colour fades split the remaining time evenly and are chained by delays. With
        // 4800 left, each lasts 1600 and dots 2 and 3 start after 1600 and 3200, so the dots light
        // up from left to right.
        int BreathPoint_Progress_Duration = RemainingDuration / 3;                                      //为每个渐变动画做好计算
        BreathPoint_1_Progress.SetFrameCountAnimator(BreathPoint_Progress_Duration);
        BreathPoint_2_Progress.SetFrameCountAnimator(BreathPoint_Progress_Duration);
        BreathPoint_2_Progress.SetDelay(BreathPoint_Progress_Duration);
        BreathPoint_3_Progress.SetFrameCountAnimator(BreathPoint_Progress_Duration);
        BreathPoint_3_Progress.SetDelay(BreathPoint_Progress_Duration * 2);
        // Opacity heads to fully visible during the entry; Run feeds it progress only in the entry
        // and exit states.
        BreathPointOpacity.Of(1);

    }

    /**
     * 動画をキャンセル
     */
    public synchronized void Cancel() {
        // AnimationRunning stays true so the caller keeps calling Run until the exit ends, when
        // AnimationComplete clears it.
        AnimationRunning = true;
        BreathPointRunning = false;
        // A second Cancel during the exit returns here and does not restart the exit.
        if (State == State_Exiting) {
            return;
        }
        State = State_Exiting;
        // The progress timer is stopped so that only the exit animation keeps going.
        BreathPointProgress.Stop();
        BreathPointAnimation.SetFrameCountAnimator(EnterOrExitAnimationDuration);
        // Size and opacity both head to zero over EnterOrExitAnimationDuration.
        BreathPointRunSize.Of(0.0F);
        BreathPointOpacity.Of(0.0F);
    }

    /**
     * 動画の終了関数
     */
    public void AnimationComplete() {
        // Reached from Run when the main animation ends; each finished phase sets up the next one
        // on the same BreathPointAnimation.
        if(State == State_Entering) {
            // The entry is done, so the first breath shrinks the dots from normal to minimum size.
            State = State_Out_Breath_Running;
            BreathPointAnimation.SetFrameCountAnimator(BreathAnimationDuration);
            BreathPointRunSize.Of(BreathPointMinSize);
        } else if (State == State_Out_Breath_Running || State == State_In_Breath_Running) {
            // While the progress timer has not finished, each breath sets up the opposite one, so
            // the size swings between minimum and normal every BreathAnimationDuration (1500).
            if (!BreathPointProgress.IsComplete) {
                BreathPointAnimation.SetFrameCountAnimator(BreathAnimationDuration);
                if (State == State_Out_Breath_Running) {
                    State = State_In_Breath_Running;
                    BreathPointRunSize.Of(BreathPointNormalSize);
                } else if (State == State_In_Breath_Running) {
                    State = State_Out_Breath_Running;
                    BreathPointRunSize.Of(BreathPointMinSize);
                }
            }
        } else if(State == State_Exiting) {
            AnimationRunning = false;
        }
    }

    /**
     * 進行アニメーション終了関数
     */
    public void OnBreathPointProgressAnimationComplete() {
        // Runs once the pause time is used up and cuts short any breath in progress: the main
        // animation restarts with a length of 900 and the dots grow to maximum size.
        if (BreathPointProgress.IsComplete) {
            State = State_ExitPrepare;
            BreathPointAnimation.SetFrameCountAnimator(ExitPrepareAninationDuartion);
            BreathPointRunSize.Of(BreathPointMaxSize);
        }
    }

    /**
     * トランジションを実行してプログレスバーを実行し、トランジションの終了を判断します。
     */
    public synchronized void Run() {
        // The progress timer is advanced first, so once it finishes the state is already
        // ExitPrepare when the main animation is stepped below in the same call.
        if (BreathPointProgress.IsRunning) {
            BreathPointProgress.Run();
            if (BreathPointProgress.IsComplete) {
                OnBreathPointProgressAnimationComplete();
            }
        }
        if (BreathPoint_1_Progress.IsRunning) {
            BreathPoint_1_Progress.Run();
        }
        if (BreathPoint_2_Progress.IsRunning) {
            BreathPoint_2_Progress.Run();
        }
        if (BreathPoint_3_Progress.IsRunning) {
            BreathPoint_3_Progress.Run();
        }
        if (BreathPointAnimation.IsRunning) {
            BreathPointAnimation.Run();
            // Entry, exit and exit-prepare share the enter/exit spring; the exit-prepare grow
            // leaves opacity alone, so only entry and exit fade the dots.
            if (State == State_Entering || State == State_Exiting || State == State_ExitPrepare) {
                BreathPointAnimation.OverlayAnimationProgressFromSpringAnimation(SpringAnimationForBreathPointEnterOrExitAnimation);
                if (State != State_ExitPrepare) {
                    BreathPointOpacity.Evaluate(BreathPointAnimation.AnimationProgress);
                }
            } else {
                BreathPointAnimation.OverlayAnimationProgressFromSpringAnimation(SpringAnimationForBreathPointAnimation);
            }
            // Size follows the spring-shaped progress in every state.
            BreathPointRunSize.Evaluate(BreathPointAnimation.AnimationProgress);

            // Completion is checked after evaluation, so size and opacity reach their end values
            // before AnimationComplete sets new targets.
            if (BreathPointAnimation.IsComplete) {
                AnimationComplete();
            }
        }
    }

    /**
     * 描画
     *
     * @param canvas
     * @param paint
     * @param DrawX
     * @param DrawY
     * @param Opacity
     */
    public void Draw(Canvas canvas, Paint paint, final float DrawX, final float DrawY, int Opacity) {
        float HalfHeight = height * 0.5F;
        float BreathPointMaxWidth = width;

        // The dots are centred horizontally in the width box from setup, and vertically in the
        // height box placed BasePosition below DrawY.
        float DrawCenterX = DrawX + (BreathPointMaxWidth * 0.5F);
        float DrawCenterY = DrawY + BasePosition + HalfHeight;

        BreathPointSize = BreathPointRunSize.CurrentValue;

        // Spacing follows the live size, so the row narrows and widens with each breath. At size
        // 20 the radius is 10 and the gap 12, so the outer dots sit 32 either side of the centre.
        float BreathPointSpace = BreathPointSize * BreathPointSpacePercent;
        float BreathPointR = BreathPointSize * 0.5F;

        float _BreathPointX_1 = DrawCenterX - BreathPointR - BreathPointSpace - BreathPointR;
        float _BreathPointX_2 = DrawCenterX;
        float _BreathPointX_3 = DrawCenterX + BreathPointR + BreathPointSpace + BreathPointR;

        // The caller's opacity is scaled by the opacity evaluator and rounded once, and all three
        // dots share the result.
        int drawOpacity = Math.round(Opacity * BreathPointOpacity.NormalizationRestrictions());
        // Each dot blends from NormalColor toward LightColor by its own fade progress.
        int color =  ColorHelper.ChangeColorOpacity(ColorHelper.GetSmoothColor(BreathPoint_1_Progress.AnimationProgress, NormalColor, LightColor), drawOpacity);
        paint.setColor(color);
        canvas.drawCircle(_BreathPointX_1, DrawCenterY, BreathPointR, paint);

        color = ColorHelper.ChangeColorOpacity(ColorHelper.GetSmoothColor(BreathPoint_2_Progress.AnimationProgress, NormalColor, LightColor), drawOpacity);
        paint.setColor(color);
        canvas.drawCircle(_BreathPointX_2, DrawCenterY, BreathPointR, paint);

        color = ColorHelper.ChangeColorOpacity(ColorHelper.GetSmoothColor(BreathPoint_3_Progress.AnimationProgress, NormalColor, LightColor), drawOpacity);
        paint.setColor(color);
        canvas.drawCircle(_BreathPointX_3, DrawCenterY, BreathPointR, paint);

    }
}
