/*
 * Drives a two-axis scroll or fling animation whose position the caller pulls one step at a time.
 * StartScroll or Fling records the start, the end and the timing. Each ComputeScrollOffset call
 * then advances either a frame counter (AnimationMode 1) or the wall clock. It maps that progress
 * through a spring pair, an Interpolator or the precomputed fling spline, and updates
 * CurrentX/CurrentY and the per-step deltas. Fling takes its duration and distance from the
 * velocity, using friction values that InitFlingParams sets. Callers keep stepping until
 * ComputeScrollOffset returns false.
 */
package Animation;

import android.view.animation.Interpolator;

public class Scroller  
{
	private Interpolator Interpolator;
	/**
	 * Used only when both the X and Y springs are non-null; scroll mode then uses them in place of
	 * Interpolator.
	 */
	private SpringAnimation SpringAnimationX;
	private SpringAnimation SpringAnimationY;
	public int CurrentX;													//当前的posX
	public int CurrentY;
	public int StartX;														//开始的位置
	public int StartY;
	public int FinalX;														//终点
	public int FinalY;  
	private boolean Finished = true;										//是否已经结束了
	private boolean Flywheel;
	
	private int MinX;
	private int MaxX;
	private int MinY;
	private int MaxY;
	
	/**
	 * Holds SCROLL_MODE or FLING_MODE, set by the last StartScroll or Fling, and picks the branch
	 * in ComputeScrollOffset.
	 */
	private int Mode;
	private int Direction;
	
	private int Duration;
	private long StartTime;
	private float DurationReciprocal;
    /**
     * Scroll-mode travel per axis, scaled by the interpolated progress; StartScroll and
     * SetFinalX/SetFinalY keep it in step with FinalX/FinalY.
     */
    private float DeltaX;
    private float DeltaY;
    /**
     * Frames per second used to turn Duration into FinalFrameCount; 1000 / FrameRate is the number
     * of milliseconds per frame.
     */
    private int FrameRate = AnimationUtils.RefreshRate;	
    private float FlingFriction = 0.015f;
    
    /**
     * Speed magnitude at the start of the last fling; CurrVelocity is the speed at the latest
     * fling step, in units per second.
     */
    private float Velocity;
    private float CurrVelocity;
    /**
     * Signed total fling distance; it is 0 when the fling velocity is 0.
     */
    private int Distance;
    private float CoeffX;
    private float CoeffY;
    private float Deceleration;
    private float PhysicalCoeff;
    private float PPI;
    private int CurrentDistanceX;  
	private int CurrentDistanceY;
	
    /**
     * Step counter for frame-controlled mode; each ComputeScrollOffset call adds one until it
     * reaches FinalFrameCount.
     */
    private int CurrentFrameCount;
    private int FinalFrameCount;
    
    /**
     * A value of 1 advances one frame per call; any other value measures elapsed wall-clock time
     * against Duration.
     */
    private int AnimationMode = 1;
    
    private static final int SCROLL_MODE = 0;
	private static final int FLING_MODE = 1;
	
	private static final int DIRECTION_POSITIVE = 0;
	private static final int DIRECTION_NEGATIVE = 1;
	
    private static final int   NB_SAMPLES = 200;
    private static final float INFLEXION = 0.35f; 							// Tension lines cross at (INFLEXION, 1)
    private static final float START_TENSION = 0.5f;
    private static final float END_TENSION = 1.0f;
    private static final float P1 = START_TENSION * INFLEXION;
    private static final float P2 = 1.0f - END_TENSION * (1.0f - INFLEXION);
    /**
     * Fling position curve sampled at NB_SAMPLES + 1 evenly spaced times and filled by the static
     * block; ComputeScrollOffset interpolates linearly between neighbouring samples.
     */
    private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];
    private static final float[] SPLINE_TIME = new float[NB_SAMPLES + 1];
    /**
     * Works out to about 2.358; its distance from 1 sets how fast fling duration and distance grow
     * with velocity in the spline helpers.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private static final float GRAVITY_EARTH = 9.80665f; 					// ms^2
    private static final float SCROLL_FRICTION = 0.015f;
    
    static 
    {
        float x_min = 0.0f;
        float y_min = 0.0f;
        
        // x_min and y_min are not reset for each sample: alpha only grows, so the previous
        // solution stays a valid lower bound and shortens each bisection.
        for (int i = 0; i < NB_SAMPLES; i++) 
        {
            final float alpha = (float) i / NB_SAMPLES;
            float x_max = 1.0f;
            float x, tx, coef;
            
            // Bisects the curve parameter x until the curve's time component is within 1E-5 of
            // alpha; the position component at that x is then stored.
            while (true) 
            {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * P1 + x * P2) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5)
                	break;
                if (tx > alpha)
                    x_max = x;
                else
                    x_min = x;
            }
            
            SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x) + x * x * x;
            float y_max = 1.0f;
            float y, dy;
            
            // Inverse lookup: finds the parameter whose position component equals alpha and stores
            // the matching time component, so SPLINE_TIME maps position back to time.
            while (true) 
            {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                dy = coef * ((1.0f - y) * START_TENSION + y) + y * y * y;
                if (Math.abs(dy - alpha) < 1E-5)
                	break;
                if (dy > alpha)
                    y_max = y;
                else
                    y_min = y;
            }
            
            SPLINE_TIME[i] = coef * ((1.0f - y) * P1 + y * P2) + y * y * y;
        }
        
        // The loops stop one sample short, so the last entries are pinned to exactly 1.
        SPLINE_POSITION[NB_SAMPLES] = SPLINE_TIME[NB_SAMPLES] = 1.0f;
    }
    
    /**
     * Defaults to nonlinear interpolator type 5 and frame-counted timing.
     */
    public Scroller()
    {
    	this(5);
    }
	
	public Scroller(int NonlinearInterpolatorType)
	{
		this(NonlinearInterpolatorType, 1);								//默认按帧控制
	}
    
	public Scroller(int NonlinearInterpolatorType, int AnimationMode) 
	{
		Finished = true;
		if (Interpolator == null)
			Interpolator = new NonlinearInterpolator(NonlinearInterpolatorType);				//非线性插值运算时使用
	
		this.AnimationMode = AnimationMode;
	}
	
	public Scroller(Interpolator Interpolator) 
	{
		this.Interpolator = Interpolator;
	}
	
	public Scroller(Interpolator Interpolator, int AnimationMode) 
	{
		this.Interpolator = Interpolator;
		this.AnimationMode = AnimationMode;
	}
	
	/**
	 * One spring object serves both axes, so X and Y share the same curve.
	 */
	public Scroller(SpringAnimation SpringAnimation) 
	{
		Finished = true;
		this.SpringAnimationX = SpringAnimation;
		this.SpringAnimationY = SpringAnimation;
	}
	
	public Scroller(SpringAnimation SpringAnimation, int AnimationMode) 
	{
		Finished = true;
		this.SpringAnimationX = SpringAnimation;
		this.SpringAnimationY = SpringAnimation;
		this.AnimationMode = AnimationMode;
	}
	
	public Scroller(SpringAnimation SpringAnimationX, SpringAnimation SpringAnimationY, int AnimationMode) 
	{
		Finished = true;
		this.SpringAnimationX = SpringAnimationX;
		this.SpringAnimationY = SpringAnimationY;
		this.AnimationMode = AnimationMode;
	}
	
	public void SetSpringAnimation(SpringAnimation SpringAnimationX, SpringAnimation SpringAnimationY)
	{
		this.SpringAnimationX = SpringAnimationX;
		this.SpringAnimationY = SpringAnimationY;
	}
	
	/**
     * Initializes the fling physics from the screen density.
     *
     * @param density The screen density.
     */
    public void InitFlingParams(float density) 
    {
    	// Fling needs this to run first: until then PPI and PhysicalCoeff are zero, and Flywheel,
    	// which lets Fling add the speed of a running fling, stays false. For density 2, PPI is
    	// 320 and PhysicalCoeff is about 320 * 386.0878 * 0.08 ≈ 9884.
    	PPI = 160.0f * density;
        Deceleration = ComputeDeceleration(SCROLL_FRICTION);
        Flywheel = true;
        PhysicalCoeff = ComputeDeceleration(0.08f);
    }
    
    public void SetFriction(float friction) 
    {
        // FlingFriction is always replaced, but PhysicalCoeff only when the new product lies
        // strictly between 0 and 1. With PPI 320 and friction 0.015 the product is about 1853, so
        // only FlingFriction changes.
        float newCoeff = ComputeDeceleration(friction);
        FlingFriction = friction;
        // 0 < PhysicalCoeff < 1
        if (newCoeff > 0.0f && newCoeff < 1.0f)
        {
        	PhysicalCoeff = newCoeff;
        }
    }

    private float ComputeDeceleration(float friction) 
    {
        // Linear in both PPI and friction, so it returns 0 while PPI is still unset.
        return PPI * 386.0878f * friction;
    }
	
	/**
	 * Fling reads this to carry over the speed of a fling still in progress.
	 */
	public float GetCurrVelocity() 
	{
		return CurrVelocity;
	}
	
	public void SetAnimationMode(int AnimationMode)
	{
		this.AnimationMode = AnimationMode;
	}
	
	public float GetCurrentVelocity()
	{
        return Velocity;
    }
	
	public final boolean IsFinished()  													//是否已经结束了
	{
		return Finished;
	}
	
	/**
	 * Only sets the flag; position and counters stay where they are.
	 */
	public final void ForceFinished(boolean finished)  									//强制结束
	{
		Finished = finished;
	}
	
	public final int GetDuration()  													//得到动画的时候时间
	{
		return Duration;
	}
	
	public final int GetCurrentX()  													//得到当前的X位置
	{
		return CurrentX;
	}
	
	public final int GetCurrentY()  													//得到当前的Y位置
	{
		return CurrentY;
	}
	
	public final int GetStartX() 														//得到开始的X位置
	{
		return StartX;
	}
	
	public final int GetStartY() 														//得到开始的Y位置
	{
		return StartY;
	}
	
	public final int GetFinalX() 														//得到终点的X位置
	{
		return FinalX;
	}
	
	public final int GetFinalY() 														//得到终点的y位置
	{
		return FinalY;
	}
	
	public final int GetCurrentDistanceX()
	{
		// Read-once delta: returns the movement of the last step and clears it, so a second call
		// before the next step returns 0.
		int Distance = CurrentDistanceX;									
		CurrentDistanceX = 0;
		return Distance;
	}
	
	public final int GetCurrentDistanceY()
	{
		int Distance = CurrentDistanceY;
		CurrentDistanceY = 0;
		return Distance;
	}
	
	public boolean ComputeScrollOffset() 
	{
		// Returns false only when the animation was already finished. The step that sets Finished
		// still updates the position and returns true, so callers apply that last position.
		if (Finished)
		{
			return false;
		}
		
		switch (Mode) 
		{
			case SCROLL_MODE: 																	//滚动模式
			{	
				float InterpolationX;
				float InterpolationY;
				if (AnimationMode == 1) 														//帧率控制
				{
					// Progress depends on the number of calls, not on elapsed time. With
					// FinalFrameCount 3, the calls give 1/3, 2/3 and 1; the fourth sets Finished
					// at progress 1 and the fifth returns false. A FinalFrameCount of 0 finishes
					// on the first call at progress 1.
					if (CurrentFrameCount < FinalFrameCount) 
					{
						CurrentFrameCount++;
					} 
					else 
					{
						Finished = true;
					}
					
					double AnimationProgress = FinalFrameCount > 0 ? Math.min(1.0, (double) CurrentFrameCount / (double) FinalFrameCount) : 1.0;		//得到时间点
					// Each axis then eases with its own spring curve, which can go past 1 and
					// overshoot the target.
					if (SpringAnimationX != null && SpringAnimationY != null) 								//弹簧效果
					{
						InterpolationX = (float) SpringAnimationX.GetInterpolation(AnimationProgress);
						InterpolationY = (float) SpringAnimationY.GetInterpolation(AnimationProgress);
					} 
					else if (Interpolator != null) 
					{
						InterpolationX = InterpolationY = Interpolator.getInterpolation((float) AnimationProgress);
					} 
					else 
					{
						InterpolationX = InterpolationY = (float) AnimationProgress;
					}
				} 
				else 									//时间控制
				{
					// Elapsed time is clamped to Duration on the last step, so the final position
					// is computed at progress exactly 1.
					int TimePassed = (int) (System.currentTimeMillis() - StartTime);				//对应的时间差		
					if (TimePassed >= Duration) 
					{
						Finished = true;
						TimePassed = Duration;
					}
					double AnimationProgress = Math.min(1, (double) TimePassed * DurationReciprocal);	//得到运行的相对动画时间点
					if (SpringAnimationX != null && SpringAnimationY != null) 
					{
						InterpolationX = (float) SpringAnimationX.GetInterpolation(AnimationProgress);
						InterpolationY = (float) SpringAnimationY.GetInterpolation(AnimationProgress);
					} 
					else if (Interpolator != null) 
					{
						InterpolationX = InterpolationY = Interpolator.getInterpolation((float) AnimationProgress);
					} 
					else 
					{
						InterpolationX = InterpolationY = (float) AnimationProgress;
					}
				}
				
				int OldCurrentX = CurrentX;
				int OldCurrentY = CurrentY;
				
				// Position is recomputed from StartX on every step rather than accumulated, so
				// rounding does not build up; CurrentDistanceX is the change since the previous
				// step.
				CurrentX = StartX + Math.round(DeltaX * InterpolationX);
				CurrentY = StartY + Math.round(DeltaY * InterpolationY);
				
				CurrentDistanceX = CurrentX - OldCurrentX;
				CurrentDistanceY = CurrentY - OldCurrentY;
				break;
			}
			case FLING_MODE: 												//快速滚动模式
			{
				double AnimationProgress;
				if (AnimationMode == 1) 
				{
					if (CurrentFrameCount < FinalFrameCount) 
					{
						CurrentFrameCount++;
					} 
					else 
					{
						Finished = true;
					}
					
					AnimationProgress = Math.min(1.0, (double) CurrentFrameCount / (double) FinalFrameCount);
				} 
				else 
				{
					int TimePassed = (int) (System.currentTimeMillis() - StartTime);
					if (TimePassed >= Duration) 
					{
						Finished = true;
						TimePassed = Duration;
					}
					
					AnimationProgress = Math.min(1.0, (double) TimePassed * DurationReciprocal);
				}
				
				final float T = (float) AnimationProgress; 								//得到相对动画时间点
				
				float DistanceCoef = 1.f; 												//距离系数
				float VelocityCoef = 0.f; 												//速度系数
				// Finds the spline segment for T. For T = 0.5025, Index is 100 and the segment is
				// [0.5, 0.505]. VelocityCoef is that segment's slope, and DistanceCoef adds 0.0025
				// times the slope to SPLINE_POSITION[100]. At T = 1, Index is 200, so the defaults
				// give the full distance and zero velocity.
				final int Index = (int) (NB_SAMPLES * T); 
				if (Index < NB_SAMPLES) 
				{
					final float T_Inf = (float) Index / NB_SAMPLES; 
					final float T_Sup = (float) (Index + 1) / NB_SAMPLES;
					
					float D_Inf =SPLINE_POSITION[Index];
					float D_Sup =SPLINE_POSITION[Index + 1];
					
					VelocityCoef = (D_Sup - D_Inf)/(T_Sup - T_Inf);
					DistanceCoef = D_Inf + (T - T_Inf) * VelocityCoef;
				}

				// The spline slope, times the total distance per millisecond of Duration, times
				// 1000, gives the current speed in units per second.
				CurrVelocity = VelocityCoef * Distance / Duration * 1000.0f;
				
				int OldCurrentX = CurrentX;
				int OldCurrentY = CurrentY;
				
				// Clamped to the bounds passed to Fling; the fling ends early once both axes reach
				// their final values.
				CurrentX = StartX + Math.round((FinalX - StartX) * DistanceCoef);
				CurrentX = Math.min(CurrentX, MaxX);
				CurrentX = Math.max(CurrentX, MinX);														//过滤
				
				CurrentY = StartY + Math.round((FinalY - StartY) * DistanceCoef);
				CurrentY = Math.min(CurrentY, MaxY);
				CurrentY = Math.max(CurrentY, MinY);
				
				CurrentDistanceX = CurrentX - OldCurrentX;
				CurrentDistanceY = CurrentY - OldCurrentY;
				if (CurrentX == FinalX && CurrentY == FinalY) 
				{
					Finished = true;
				}
				
				break;
			}
		}
		return true;
	}

	public void StartScroll(int StartX, int StartY, int DistanceX, int DistanceY,int Duration) 
	{
		// Reuses the stored frame rate, which SetFrameRate or an earlier call may have changed.
		StartScroll(StartX, StartY, DistanceX, DistanceY, Duration, FrameRate);
	}
	
	public void StartScroll(int StartX, int StartY, int DistanceX,int DistanceY, int Duration, int FrameRate) 
	{
		Mode = SCROLL_MODE;	
		Finished = false;
		// Duration is scaled by the global AnimationUtils.AnimationSpeed factor; Fling does not
		// apply this scale.
		this.Duration = (int)(Duration * AnimationUtils.AnimationSpeed);
		this.StartX = StartX;
		this.StartY = StartY;
		FinalX = this.StartX + DistanceX;													// 得到重点的坐标
		FinalY = this.StartY + DistanceY;
		DeltaX = DistanceX;																	//终点与起始点的差别
		DeltaY = DistanceY;
		CurrentX = StartX;
		CurrentY = StartY;
		CurrentDistanceX = 0;
		CurrentDistanceY = 0;
		// A rate of zero or below falls back to AnimationUtils.RefreshRate.
		if(FrameRate > 0)
		{
			this.FrameRate = FrameRate;
		}
		else
		{
			this.FrameRate = AnimationUtils.RefreshRate;
		}
		float FrameTimePassed = (1000.0f / this.FrameRate);									//每帧需要的时差
		CurrentFrameCount = 0;
		// For example, 250 ms at 90 fps is about 11.11 ms per frame, so FinalFrameCount is 22.5
		// truncated to 22.
		FinalFrameCount = (int) (this.Duration / FrameTimePassed);
		DurationReciprocal = 1.0f / (float) this.Duration;
		StartTime = System.currentTimeMillis();
	}
	
	public void Fling(int StartX, int StartY, int VelocityX, int VelocityY, int MinX, int MaxX, int MinY, int MaxY) 
	{
        // Continue a scroll or fling in progress
        if (Flywheel && !Finished)
        {
            // Reads this.StartX and FinalX of the fling still running, so it must come before
            // those fields are overwritten. The old speed is split along the old travel direction
            // and added only when its sign matches the new velocity on both axes.
            final float oldVel = GetCurrVelocity();													//得到当前的速度
            
            final float dx = (float) (FinalX - this.StartX);
            final float dy = (float) (FinalY - this.StartY);
            final float hyp = (float) Math.hypot(dx, dy);
            final float ndx = dx / hyp;
            final float ndy = dy / hyp;
            final float oldVelocityX = ndx * oldVel;												//速度X与Y
            final float oldVelocityY = ndy * oldVel;
            if (Math.signum(VelocityX) == Math.signum(oldVelocityX) && Math.signum(VelocityY) == Math.signum(oldVelocityY)) 
            {
                VelocityX += oldVelocityX;
                VelocityY += oldVelocityY;
            }
        }

        Mode = FLING_MODE;
        Finished = false;

        float VelocityTemp = (float) Math.hypot(VelocityX, VelocityY);										
        Velocity = VelocityTemp;
        // Velocity is a non-negative magnitude, so Math.signum(Velocity) below is 1 or 0, and
        // Distance is either the total distance or 0.
        Duration = GetSplineFlingDuration(Velocity);														//得到动画的时间
        this.StartX = StartX; 																				//起始的X与Y
        this.StartY = StartY;
        CurrentX = this.StartX;
        CurrentY = this.StartY;
        CurrentDistanceX = 0;
        CurrentDistanceY = 0;
        
        // Unit direction components that split TotalDistance between the axes; a zero velocity
        // falls back to 1, and its spline distance is then 0 as well.
        float CoeffX = Velocity == 0 ? 1.0f : VelocityX / Velocity;
        float CoeffY = Velocity == 0 ? 1.0f : VelocityY / Velocity;//x y的分量

        double TotalDistance = GetSplineFlingDistance(Velocity);												//得到总的滚动距离
        Distance =(int) (TotalDistance * Math.signum(Velocity));											//总的距离

        //得到最大最小坐标的界限
        this.MinX = MinX;
        this.MaxX = MaxX;
        this.MinY = MinY;
        this.MaxY = MaxY;

        // The target is clamped to the bounds, so Distance can be larger than the real travel.
        FinalX = this.StartX + (int) Math.round(TotalDistance * CoeffX);									//终点的位置
        FinalX = Math.min(FinalX, this.MaxX);																//过滤
        FinalX = Math.max(FinalX, this.MinX);

        FinalY = StartY + (int) Math.round(TotalDistance * CoeffY);
        FinalY = Math.min(FinalY, this.MaxY);
        FinalY = Math.max(FinalY, this.MinY);
        
        // Same frame budget as in StartScroll, taken from the stored FrameRate.
        float FrameTimePassed = 1000 / (float) FrameRate; 													//得浮每帧需要的时间
    	this.CurrentFrameCount = 0;
    	this.FinalFrameCount = (int)(this.Duration / FrameTimePassed); 										//得到总的帧数
    	this.DurationReciprocal = 1.0f / (float) Duration;
        StartTime = System.currentTimeMillis();
	}
	
	 /**
	  * Natural log of |velocity| * INFLEXION divided by FlingFriction * PhysicalCoeff; both spline
	  * helpers exponentiate multiples of it. With density 2, FlingFriction * PhysicalCoeff ≈
	  * 148.3, so a velocity of 4000 gives ln(1400 / 148.3) ≈ 2.245.
	  */
	 private double GetSplineDeceleration(float velocity) 
	 {
		 // Math.log = ln(x)
	     return Math.log(Math.abs(velocity) * INFLEXION /(FlingFriction * PhysicalCoeff));
	 }
	 
	
     private int GetSplineFlingDuration(float velocity) 
     {
         double l = GetSplineDeceleration(velocity);
         double decelMinusOne = DECELERATION_RATE - 1.0;
         // The duration in ms is 1000 * e^(l / 1.358); for l ≈ 2.245 that is about 5220 ms. A zero
         // velocity gives l = -infinity and a duration of 0.
         return (int) (1000.0 * Math.exp(l / decelMinusOne));
     }
     
     private double GetSplineFlingDistance(float velocity) 
     {
         double l = GetSplineDeceleration(velocity);
         double decelMinusOne = DECELERATION_RATE - 1.0;
         // The distance is FlingFriction * PhysicalCoeff * e^(1.736 * l), so it grows faster with
         // velocity than the duration does; for l ≈ 2.245 it is about 148.3 * 49.3 ≈ 7310.
         return FlingFriction * PhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
     }
	
	/**
	 * Stops where the animation is; Abort instead snaps to the final position.
	 */
	public void AbortAnimation() 
	{
		Finished = true;
	}  
	
    public void Abort() 
    {
    	CurrentX = FinalX;
    	CurrentY = FinalY;
    	Finished = true;
    }
    
    /**
    * Call this when you want to extend the duration of an animation while running.
    * 当这个方法调用时你想要延长动画的时间
    */
    public void ExtendDuration(int Extend) 
    {
        // Measured from StartTime, so Extend counts from now; the frame count and reciprocal follow Duration.
        int Passed = (int)(System.currentTimeMillis() - StartTime);
        Duration = Passed + Extend;
        DurationReciprocal = 1.0f / (float) Duration;
        // The frame budget grows by the frames Extend covers at the stored rate, so 250 ms at 90
        // fps adds 22. Clearing Finished restarts an animation that had stopped.
        FinalFrameCount = CurrentFrameCount + (int) (Extend / (1000.0f / FrameRate));
        Finished = false;
    }
    
    public void SetFrameRate(int frameRate)
    {
    	// Used by later StartScroll calls that give no rate, and by Fling; the frame budget of a
    	// running animation is not recomputed.
    	this.FrameRate = frameRate;
    }
    
    public void SetFinalX(int NewX) 										//设置目标位置X与Y
    {
    	// StartX is kept, so DeltaX becomes the full span from the start. Progress is not reset,
    	// so the next step can jump toward the new target.
    	FinalX = NewX;
    	DeltaX = FinalX - StartX;
    	Finished = false;
    }
    
    public void SetFinalY(int NewY) 
    {
    	FinalY = NewY;
    	DeltaY = FinalY - StartY;
    	Finished = false;
    }
}
