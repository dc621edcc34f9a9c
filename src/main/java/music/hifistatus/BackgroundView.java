/*
 * Fills its whole canvas with one color and can fade between two colors over 2000 ms. The setters
 * choose StartColor and EndColor. Start() arms the inner Animator with a frame count and requests
 * a redraw. Each onDraw advances one frame, blends the colors with GetSmoothColor at that
 * progress, paints, and posts another invalidate while frames remain, so the fade's real length
 * depends on how often drawing happens.
 */
package music.hifistatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundView extends View {

	// 画笔
	private Paint Paint = new Paint();
	// 刷新率：1秒画60帧
	private int FrameRate = 60;
	// 动画持续时间，单位毫秒
	private int Duration = 2000;
	// 动画计算器
	private Animator Animator = new Animator();
	/**
	 * onDraw always recomputes CurrentColor from the progress, so before any Start it paints
	 * StartColor, and after a fade ends it paints EndColor.
	 */
	private int StartColor,CurrentColor,EndColor;

	public BackgroundView(Context $Context,AttributeSet AttributeSet,int DefaultStyle,int DefaultStyleResources){
		super($Context,AttributeSet,DefaultStyle,DefaultStyleResources);
		Init();
	}

	public BackgroundView(Context $Context,AttributeSet AttributeSet,int DefaultStyle){
		super($Context,AttributeSet,DefaultStyle);
		Init();
	}

	public BackgroundView(Context $Context){
		this($Context,null);
	}

	public BackgroundView(Context $Context,AttributeSet AttributeSet){
		this($Context,AttributeSet,0);
	}

	private void Init(){

	}
	
	/**
	 * 重置颜色
	 * **/
	public void ResetColor(final int Color){
		// With all three colors equal, any progress value blends to this color.
		StartColor = Color;
		EndColor = Color;
		CurrentColor = Color;
		postInvalidate();
	}
	
	/**
	 * 只修改开始颜色
	 * **/
	public void SetStartColor(final int Color){
		StartColor = Color;
	}
	
	/**
	 * 设置颜色
	 **/
	public void SetColor(final int StartColor,final int EndColor){
		this.StartColor = StartColor;
		this.EndColor = EndColor;
		this.CurrentColor = StartColor;
	}
	
	/**
	 * 修改当前颜色为另外一个目标颜色
	 * **/
	public void SetColor(final int Color){
		// The previous target becomes the start, so after SetColor(A, B) a call to SetColor(C)
		// fades B to C; no redraw is requested until Start().
		this.StartColor = this.EndColor;
		this.EndColor = Color;
		this.CurrentColor = StartColor;
	}

	/**
	 * 根据进度计算两个色值中间的像素颜色
	 **/
	public static int GetSmoothColor(float Precent,int OriginalColor,int TargetColor){
		//提取R、G、B的色值
		int OriginalColorR = (OriginalColor >> 16) & 0xFF;
		// Alpha of both inputs is dropped; Color.rgb returns an opaque color.
		int OriginalColorG = (OriginalColor >> 8) & 0xFF;
		int OriginalColorB = OriginalColor & 0xFF;
		int TargetColorR = (TargetColor >> 16) & 0xFF;
		int TargetColorG = (TargetColor >> 8) & 0xFF;
		int TargetColorB = TargetColor & 0xFF;
		//提取两点的色值后，利用公式计算两者之间的像素颜色
		int ResultColorR = Math.min(255,Math.max(0,(int)(OriginalColorR + (TargetColorR - OriginalColorR) * Precent)));
		int ResultColorG = Math.min(255,Math.max(0,(int)(OriginalColorG + (TargetColorG - OriginalColorG) * Precent)));
		int ResultColorB = Math.min(255,Math.max(0,(int)(OriginalColorB + (TargetColorB - OriginalColorB) * Precent)));
		//以RGB(hex)格式输出计算后的色值
		return Color.rgb(ResultColorR,ResultColorG,ResultColorB);
	}

	/**
	 * 开始
	 **/
	public void Start(){
		//播放动画效果
		Animator.Duration = Duration;
		// Duration must be set first because SetAnimator divides it by the frame time: 2000 /
		// (1000 / 60) gives 120 frames, restarting from frame 0.
		Animator.SetAnimator(FrameRate);
		//通知重绘View，重新绘制效果
		postInvalidate();
	}
	
	/**
	 * 运行动画
	 * */
	private void RunAnimation(){
		// One frame per draw call, not per unit of clock time.
		Animator.Run();
		//生成过渡颜色
		CurrentColor = GetSmoothColor(Animator.AnimationProgress,StartColor,EndColor);
	}

	@Override
	protected void onDraw(Canvas canvas){
		//画布为空则不进行绘制
		if (canvas == null) {
			return;
		}
		
		try {
			//运行动画
			RunAnimation();
			//填充画布
			canvas.drawColor(CurrentColor);
			//如果动画还在继续，每帧进行绘制
			if (Animator.IsRunning()) {
				// After the last frame, progress stays at 1 and redraw requests stop.
				postInvalidate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}

	//动画计算器类
	private class Animator{

		//绘制时间变量
		int Duration,CurrentFrameCount,FinalFrameCount;
		//动画进度
		float AnimationProgress;
		//是否绘制中
		boolean IsRunning = false;

		public boolean IsRunning(){
			//动画在运行且总帧数大于0
			return IsRunning && FinalFrameCount > 0;
		}
		
		/**
		 * 设置动画对象
		 * */
		public void SetAnimator(int FrameRate){
			//每一帧花费的时间
			float FrameTimePassed = 1000f / FrameRate ;
			//当计算到第几帧
			CurrentFrameCount = 0;
			//最终显示要跑多久动画，需要用多少帧数
			FinalFrameCount = (int) (Duration / FrameTimePassed);
		}
		
		public void Run(){
			//当前帧到最终帧中，继续动画
			if (CurrentFrameCount < FinalFrameCount) {
				// Progress is frame divided by total, so frame 60 of 120 gives 0.5 and the last
				// frame gives exactly 1.
				CurrentFrameCount++;
				IsRunning = true;
				//动画进度
				AnimationProgress = (float)CurrentFrameCount / FinalFrameCount;
			}
			else{
				//停止动画
				IsRunning = false;
			}
		}

	}


}
