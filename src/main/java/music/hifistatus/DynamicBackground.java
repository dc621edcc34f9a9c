/*
 * Paints a drawer-layout background that cross-fades from a previous state to a current one: a
 * blurred, moving copy of a bitmap, a static image, or a plain color, each topped with color and
 * dark masks. SetImageBitmap hands bitmaps to a loader thread, which blurs them and builds motion
 * parameters in LoadImageBitmap. SetAnimator then restarts the fade and BackgroundChange moves the
 * current layer to "old" and the pending one to "current". Each draw advances the fade through
 * CalculationAnimation, paints the old layer with FadeOutMaskOpacity and the current one with
 * FadeInMaskOpacity, and returns whether another frame is wanted. Fade state is guarded by
 * AnimatorForOpacity, and loading by the instance monitor.
 */
package music.hifistatus;

import Animation.AnimationUtils;
import Animation.Animator;
import Animation.ColorHelper;
import Animation.IntEvaluator;
import Animation.NonlinearInterpolator;
import Animation.SpringAnimation;

import App.Application;

import UI.BottomDrawerLayout;

import Util.BitmapUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Of the three drawing hooks, only the drawer-layout one paints anything; the other two return
 * false.
 */
public class DynamicBackground extends BottomDrawerLayout.DrawBackground
{

	/**
	 * LoadImageBitmap resets both flags to false on every load, so setting them lasts only until
	 * the next image arrives.
	 */
	boolean Debug=false;
	boolean DebugScale=false;

	private SpringAnimation SpringAnimation;

	/**
	 * SetMode accepts only the first three values, so Mode_DynamicFlowingLight is reached only by
	 * writing this field directly, and in it the drawer hook draws nothing.
	 */
	public int Mode;
	public final static int 
	Mode_ColorBackground=0,
	Mode_StaticBackground=1,
	Mode_DynamicBackground=2,
	Mode_DynamicFlowingLight=3;

	/**
	 * Set when an empty or recycled bitmap is given and cleared when a usable one arrives; while
	 * set, IsNeedDraw reports false.
	 */
	private boolean Hide;

	private int AnimationDuration=500;
	private int DarkMaskOpacity=0;
	/**
	 * Color is the mask color of the current layer and OldColor that of the fading one. NewColor
	 * is staged, and BackgroundChange copies it into Color only at a swap.
	 */
	private int Color=0;
	private int OldColor=0;
	private int NewColor=0;
	/**
	 * Fraction from 0 to 1; SetColorMaskOpacity divides its argument by 255, so 51 gives 0.2.
	 */
	private float ColorMaskOpacity=0.2f;
	private boolean BackgroundChanging=false;
	/**
	 * Frame-count fade timer whose monitor also guards the swap in BackgroundChange and the
	 * per-frame evaluation.
	 */
	private Animator AnimatorForOpacity=new Animator();

	/**
	 * Written by Start and Pause and read by the draw pass, which may run on another thread.
	 */
	public volatile boolean IsRunning=false;
	private long NextUpdateTime=0;

	/**
	 * Current, pending (filled by the loader) and fading-out motion parameters; the pending set
	 * becomes current at the next swap.
	 */
	private DynamicBackgroundAnimationParams 
	DynamicBackgroundAnimationParams,NewDynamicBackgroundAnimationParams,OldDynamicBackgroundAnimationParams;
	/**
	 * Image is shown, OldImage fades out, and NewImage waits for the swap; each one is locked on
	 * its own object while it is recycled or drawn.
	 */
	private Bitmap Image,OldImage,NewImage;


	/**
	 * Last view size used to lay out the current parameters, so they are recomputed only when the
	 * size changes.
	 */
	private int OldWidth,OldHeight=0;
	
	/**
	 * Global multiplier from 0 to 1 applied to the dynamic layers and to the color masks.
	 */
	private float DynamicBackgroundOpacity=1.0f;
	
	/**
	 * Whether the last request carried a bitmap. This differs from HasImage(), which checks the
	 * bitmap fields themselves.
	 */
	private boolean HasImage=false;
	private boolean IsLoading=false;
	
	/**
	 * LoadBitmap starts a load thread. NextLoadBitmap holds only the newest bitmap that arrives
	 * while that thread is busy.
	 */
	private Bitmap LoadBitmap=null;
	private Bitmap NextLoadBitmap=null;
	
	public DynamicBackground()
	{
		// Starts in dynamic mode with empty current and old parameters; the pending set stays null
		// until a load supplies one.
		Mode=Mode_DynamicBackground;
		DynamicBackgroundAnimationParams=new DynamicBackgroundAnimationParams();
		OldDynamicBackgroundAnimationParams=new DynamicBackgroundAnimationParams();

		if(SpringAnimation!=null)
		{
			SpringAnimation.Damping=1000;
			SpringAnimation.Stiffness=500;
			SpringAnimation.Mass=3;
			SpringAnimation.AllowsOverdamping=false;
			SpringAnimation.Init();
		}
	}

	public void SetDarkMaskOpacity(int Opacity)
	{
		// Passed through SRGBNumericalLimit; a result of 0 skips the dark overlay in the draw
		// pass.
		DarkMaskOpacity=ColorHelper.SRGBNumericalLimit(Opacity);
		PostInvalidate();
	}

	public void SetColorMaskOpacity(int Opacity)
	{
		ColorMaskOpacity=ColorHelper.SRGBNumericalLimit(Opacity) / 255f;
		PostInvalidate();
	}

	/**
	 * Color itself is not changed here, so the new color appears only after a later
	 * BackgroundChange swap.
	 */
	public void SetColor(int Color)
	{
			OldColor=this.Color;
			NewColor=Color;
		PostInvalidate();
	}

	public void SetMode(int Mode)
	{

		switch(Mode)
		{
			case Mode_ColorBackground:
			case Mode_StaticBackground:
			case Mode_DynamicBackground:
			{
				this.Mode=Mode;
				PostInvalidate();
				break;
			}
		}

	}

	/**
	 * True while an image is shown or waiting to be swapped in.
	 */
	public boolean HasImage()
	{
		return Image!=null || NewImage!=null;
	}

	/**
	 * Restarts the fade for AnimationDuration milliseconds at the display refresh rate, then swaps
	 * layers under the same lock, so a draw never sees a half-finished swap.
	 */
	private void SetAnimator()
	{
		synchronized (AnimatorForOpacity)
		{
			AnimatorForOpacity.SetFrameCountAnimator(AnimationDuration,AnimationUtils.RefreshRate);
			BackgroundChange();
			BackgroundChanging = true;

			if (BackgroundChanging)
			{
				BackgroundChanging = false;
			}
		}
	}
	
	/**
	 * Called once per draw before painting. It steps the fade, reshapes its progress through
	 * Interpolator and evaluates both opacity evaluators, then recycles OldImage once the fade
	 * completes. The current parameters move only while running in dynamic mode.
	 */
	private void CalculationAnimation()
	{
		synchronized(AnimatorForOpacity)
		{
			if (AnimatorForOpacity.IsRunning)
			{
				AnimatorForOpacity.Run();

				AnimatorForOpacity.OverlayAnimationProgressFromNonlinearInterpolator(Interpolator);
				FadeOutMaskOpacity.Evaluate(AnimatorForOpacity.AnimationProgress);
				FadeInMaskOpacity.Evaluate(AnimatorForOpacity.AnimationProgress);
				if(AnimatorForOpacity.IsComplete)
				{
					ReleaseOldImage();
				}
			}
			
			if(IsRunning)
			{
				if(Mode==Mode_DynamicBackground)
				{
					if(DynamicBackgroundAnimationParams!=null)
					{
						DynamicBackgroundAnimationParams.CalculationAnimation();
					}
					
				}
			}
			
		}	
		
	}
	
	private boolean IsAnimationRunning()
	{
		synchronized(AnimatorForOpacity)
		{
			if(AnimatorForOpacity.IsRunning)
			{
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * The redraw it posts returns true in dynamic mode, which keeps frames coming; Pause only
	 * clears the flag, so the loop ends when a draw returns false.
	 */
	public void Start()
	{
		IsRunning=true;
		PostInvalidate();
	}
	
	public void Pause()
	{
		IsRunning=false;
	}
	
	private boolean IsNeedDraw()
	{
		return System.currentTimeMillis()>=NextUpdateTime && !Hide && (IsAnimationRunning() || IsRunning);
	}
	
	
	/**
	 * Runs under AnimatorForOpacity's lock. With an image, it swaps only when NewImage is usable,
	 * releasing any earlier OldImage first. Without an image, the shown image becomes the fading
	 * one and Image and the current parameters become null.
	 */
	private void BackgroundChange()
	{
		
		if(HasImage){

			if (NewImage != null)
			{
				synchronized (NewImage)
				{
					if (NewImage != null && !NewImage.isRecycled())
					{
							ReleaseOldImage();
							if (OldImage == null)
							{
								OldImage = Image;
								Image = NewImage;
								NewImage = null;
								Color = NewColor;

								// The old layer fades from wherever the new layer had reached. For
								// example, a swap arriving when FadeInMaskOpacity is at 128 fades
								// the old layer from 128 to 0 instead of jumping to 255.
								FadeOutMaskOpacity.Of(FadeInMaskOpacity.CurrentValue, 0);
								FadeInMaskOpacity.Of(0, 255);
								
								if(DynamicBackgroundAnimationParams!=null)
								{
									if(OldDynamicBackgroundAnimationParams!=null)
									{
										// Copied into the existing object rather than aliased, so
										// replacing the current parameters below does not change
										// the fading ones.
										OldDynamicBackgroundAnimationParams.Set(DynamicBackgroundAnimationParams);
									}
									else
									{
										OldDynamicBackgroundAnimationParams = DynamicBackgroundAnimationParams;
									}
									
								}
								else
								{
									OldDynamicBackgroundAnimationParams=null;
								}
								
								// A load that supplied no parameters keeps the current ones
								// moving.
								if (NewDynamicBackgroundAnimationParams != null)
								{
									DynamicBackgroundAnimationParams = NewDynamicBackgroundAnimationParams;
								}
								NewDynamicBackgroundAnimationParams = null;
							}
						
					}
				}
				
			}
			
			
		}
		else
		{
			
			ReleaseOldImage();
			if(OldImage==null)
			{
				// The image only fades out now, so it is no longer the one faded in.
				OldImage=Image;
				Image=null;
			}
			
			Color=NewColor;
			FadeOutMaskOpacity.Of(FadeInMaskOpacity.CurrentValue, 0);
			FadeInMaskOpacity.Of(0, 255);

			if(DynamicBackgroundAnimationParams!=null)
			{
				if(OldDynamicBackgroundAnimationParams!=null)
				{
					OldDynamicBackgroundAnimationParams.Set(DynamicBackgroundAnimationParams);
				}
				else
				{
					OldDynamicBackgroundAnimationParams = DynamicBackgroundAnimationParams;
				}
			}
			else
			{
				OldDynamicBackgroundAnimationParams=null;
			}
			
			DynamicBackgroundAnimationParams=null;
		}
		
		

	};
	
	public void _SetDynamicBackgroundOpacity(float Opacity)
	{
		// Clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.
		DynamicBackgroundOpacity=Math.min(1.0f, Math.max(0.0f,Opacity));
		PostInvalidate();
	}
	
	/**
	 * Locks on the bitmap, the same lock DrawOldImage holds, so it is not recycled in the middle
	 * of a draw. The field is cleared even when the bitmap was already recycled.
	 */
	private void ReleaseOldImage()
	{
		
		if(OldImage!=null)
		{
			synchronized(OldImage)
			{
				if(OldImage!=null && !OldImage.isRecycled())
				{
					OldImage.recycle();
					OldImage=null;
				}
				OldImage=null;				
			}
			
		}
		
	}
	
	/**
	 * Same pattern as ReleaseOldImage, pairing with the lock in DrawImage; it is used only when an
	 * empty bitmap reaches LoadImageBitmap.
	 */
	private void ReleaseImage()
	{
		if(Image!=null)
		{
			synchronized(Image)
			{
				if(Image!=null && !Image.isRecycled())
				{
					Image.recycle();
					Image=null;
				}
				Image=null; 
			}
			
		}
		
		
	}
	
	/**
	 * Loads the first bitmap, then drains NextLoadBitmap until it stays empty, so several quick
	 * requests collapse into the newest one.
	 */
	private void StartLoadThread()
	{
		Runnable Runnable=new Runnable()
		{
			@Override
			public void run()
			{

				if (LoadBitmap != null)
				{
					synchronized (LoadBitmap)
					{
						if (LoadBitmap != null && !LoadBitmap.isRecycled())
						{
							// A mutable copy is loaded with IsCanRecycled true, so LoadImageBitmap
							// recycles the copy and never the caller's bitmap.
							LoadImageBitmap(LoadBitmap.copy(LoadBitmap.getConfig(),true),true);
							LoadBitmap = null;
						}
					}

				}

				while (NextLoadBitmap != null)
				{
					if (NextLoadBitmap != null)
					{
						synchronized (NextLoadBitmap)
						{
							if (NextLoadBitmap != null && !NextLoadBitmap.isRecycled())
							{
								// Taken off the queue before loading, so a bitmap queued while
								// this one loads is not cleared with it.
								Bitmap Copy = NextLoadBitmap.copy(NextLoadBitmap.getConfig(),true);
								NextLoadBitmap = null;
								LoadImageBitmap(Copy,true);
							}
						}

					}
				}

				// Cleared only after the queue is drained, under SetImageBitmap's lock, so the next
				// SetImageBitmap starts a fresh thread. A bitmap queued after the loop's last check
				// starts the next load.
				synchronized (DynamicBackground.this)
				{
					IsLoading=false;
					if (NextLoadBitmap != null)
					{
						IsLoading=true;
						StartLoadThread();
					}
				}
				
			}
		};
		Thread Thread=new Thread(Runnable);
		Thread.setName("LoadDynamicBackgroundImageThread");
		Thread.start();
		
	}

	/**
	 * Holds the instance monitor for the whole scale and blur, so a concurrent SetImageBitmap
	 * waits until it ends.
	 */
	private synchronized void LoadImageBitmap(Bitmap Bitmap,boolean IsCanRecycled)
	{

		if (Bitmap != null && !Bitmap.isRecycled())
		{

			Hide = false;

			if (Bitmap != null && !Bitmap.isRecycled())
			{
				
				int OriginWidth = Bitmap.getWidth();
				int OriginHeight = Bitmap.getHeight();
				// Half of the shorter view side; for example, 1080x1920 gives 540. The view
				// reports 0 before it is measured, and then 600 is used.
				int ViewMinSize = Math.min(ViewWidth, ViewHeight) / 2;
				if (ViewMinSize <= 0)
				{
					ViewMinSize = 600;
				}
				int ImageMinSize = Math.min(OriginWidth, OriginHeight);
				ImageMinSize = ViewMinSize;

				Bitmap TargetBitmap=Bitmap;
				// Rescaled twice through BitmapUtil, the second time with the view-derived size.
				// Only the final result is blurred.
				Bitmap ScaleBitmap=BitmapUtil.getScaleBitmap(TargetBitmap,50);
				Bitmap ScaleBitmap2 = BitmapUtil.getScaleBitmap(ScaleBitmap, ImageMinSize);
				
				// The intermediate bitmap is no longer needed once rescaled
				if (ScaleBitmap != null && !ScaleBitmap.isRecycled())
				{
					ScaleBitmap.recycle();
				}
				
				int BlurRadius = 60;

				Bitmap BlurBitmap = BitmapUtil.blurFromRenderScript(Application.context, ScaleBitmap2, BlurRadius, true);

				DebugScale=false;
				
				Debug=false;

				DynamicBackgroundAnimationParams NewDynamicBackgroundAnimationParams = new DynamicBackgroundAnimationParams();
				// Parameters are built from the full-size source, so this must come before that
				// source is recycled below.
				NewDynamicBackgroundAnimationParams.SetAnimator(ViewWidth, ViewHeight, TargetBitmap);

				if (IsCanRecycled && TargetBitmap!=null && !TargetBitmap.isRecycled())
				{
					TargetBitmap.recycle();
				}

				// A pending image that was never swapped in is recycled and replaced, and
				// SetAnimator then swaps the new one in at once.
				if (NewImage != null)
				{
					synchronized (NewImage)
					{
						if (NewImage != null && !NewImage.isRecycled())
						{
							NewImage.recycle();
						}

						NewImage=null;
						NewImage = BlurBitmap;
						this.NewDynamicBackgroundAnimationParams = NewDynamicBackgroundAnimationParams;
						HasImage=true;
						SetAnimator();
					}
				}
				else
				{
					NewImage = BlurBitmap;
					this.NewDynamicBackgroundAnimationParams = NewDynamicBackgroundAnimationParams;
					HasImage=true;
					SetAnimator();
				}

				// Suggests a collection after the bitmap churn.
				System.gc();
				PostInvalidate();

			}
		}
		else
		{
			// An empty or recycled bitmap hides the background and frees both shown bitmaps.
			Hide = true;
			ReleaseOldImage();
			ReleaseImage();
			PostInvalidate();
		}
	}

	
	public void SetImageBitmap(Bitmap Bitmap,int Color)
	{
		// The colors are staged here and take effect when the loaded image swaps in.
		NewColor=Color;
		OldColor=this.Color;
		SetImageBitmap(Bitmap);
	}
	
	/**
	 * Shares the instance monitor with LoadImageBitmap and the loader thread's final block, which
	 * keeps IsLoading and the queue consistent.
	 */
	public synchronized void SetImageBitmap(Bitmap Bitmap)
	{
		
		if(Bitmap!=null && !Bitmap.isRecycled())
		{
			
			Hide=false;

			// If idle, a load thread starts. While loading, the bitmap is queued for the running
			// thread, replacing any queued one, so only the latest one waits.
			if(!IsLoading)
			{
				IsLoading=true;
				LoadBitmap=Bitmap;
				StartLoadThread();
			}
			else
			{
				NextLoadBitmap=Bitmap;
			}
		}
		else
		{
			// With no bitmap, HasImage becomes false and SetAnimator takes the no-image branch of
			// BackgroundChange, fading the current layer out toward NewColor.
			Hide=true;
			ReleaseOldImage();
			
			HasImage=false;
			SetAnimator();

			System.gc();
			PostInvalidate();
		}
	}


	/**
	 * Returning false paints nothing for this region.
	 */
	@Override
	public boolean OnDrawBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint) {
		return false;
	}

	@Override
	public boolean OnDrawBottomLayoutBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint) {
		return false;
	}

	/**
	 * Fills the area with a flat color and advances the fade. It then draws the old layer and its
	 * mask, the current layer and its mask, and the dark mask. It returns true when another frame
	 * should be posted.
	 */
	@Override
	public boolean OnDrawDrawerLayoutBackground(Canvas Canvas, int Left, int Top, int Right, int Bottom, Paint Paint) {

		if(Mode == Mode_DynamicFlowingLight)
		{
			return false;
		}
		boolean Post=false;

		Paint.setColor(0xFF888888);
		Paint.setAlpha(255);
		Paint.setAntiAlias(true);
		Paint.setFilterBitmap(true);
		Canvas.drawColor(0xFF888888);

		CalculationAnimation();

		if(Mode!=Mode_ColorBackground)
		{
			// Both stored sizes start at 0, so the first measured draw also lays out the current
			// parameters and resets them within bounds.
			if(OldWidth!=ViewWidth || OldHeight!=ViewHeight)
			{
				OldWidth=ViewWidth;
				OldHeight=ViewHeight;

				int Width=ViewWidth;
				int Height=ViewHeight;

				if(DynamicBackgroundAnimationParams!=null)
				{
					DynamicBackgroundAnimationParams.SetAnimator(Width,Height);
					DynamicBackgroundAnimationParams.OutOfRectReset();
				}
				
			}

			
			// The draw bounds, which can differ from the view size used above.
			int Width=Right - Left;
			int Height=Bottom - Top;

			float CanvasHalfWidth=Width * 0.5f;
			float CanvasHalfHeight=Height * 0.5f;

			if (OldImage != null)
			{
				DrawOldImage(Canvas, Width, Height, CanvasHalfWidth, CanvasHalfHeight, Paint);

				// Fade-out value divided by 255; for example, 64 gives 0.25, and with full opacity
				// EndAlpha is about 63.
				float AnimationProgress= FadeOutMaskOpacity.CurrentValue / 255f;

				int EndAlpha=ColorHelper.SRGBNumericalLimit((DynamicBackgroundOpacity * 255f * AnimationProgress));

				if(Mode==Mode_DynamicBackground && OldDynamicBackgroundAnimationParams!=null)
				{
					// Save and restore keep the animated translation from leaking into the mask
					// and current layer.
					int SaveIndex=Canvas.save();


					if(DebugScale)
					{
						Canvas.scale(0.05f, 0.05f, CanvasHalfWidth, CanvasHalfHeight);
					}

					Paint.setAlpha(EndAlpha);
					Canvas.translate(OldDynamicBackgroundAnimationParams.GetCalculationAnimationDrawX(), OldDynamicBackgroundAnimationParams.GetCalculationAnimationDrawY());
					OldDynamicBackgroundAnimationParams.Draw(Canvas,  Paint);

					Canvas.restoreToCount(SaveIndex);

				}
				// Clearing the shader makes the mask rectangle paint with a flat color.
				Paint.setShader(null);
				DrawColorMask(Canvas,OldColor,AnimationProgress,Left,Top,Right,Bottom,Paint);
			}
			
			if(Image!=null)
			{
				DrawImage(Canvas, Width, Height, CanvasHalfWidth, CanvasHalfHeight, Paint);
			}

			// Fade-in progress drives both the current layer's alpha and its color mask.
			float AnimationProgress= FadeInMaskOpacity.CurrentValue / 255f;

			if (DynamicBackgroundAnimationParams != null)
			{
				int EndAlpha=0;

				// Once the fade ends, full opacity is used whatever value the evaluator holds.
				if(AnimatorForOpacity.IsRunning)
				{
					EndAlpha=ColorHelper.SRGBNumericalLimit((DynamicBackgroundOpacity * 255f * AnimationProgress));
				}
				else
				{
					EndAlpha=ColorHelper.SRGBNumericalLimit((DynamicBackgroundOpacity * 255f));
				}

				if(Mode==Mode_DynamicBackground)
				{
					int SaveIndex=Canvas.save();
					
					Paint.setAlpha(EndAlpha);
					Canvas.translate(DynamicBackgroundAnimationParams.GetCalculationAnimationDrawX(), DynamicBackgroundAnimationParams.GetCalculationAnimationDrawY());
					DynamicBackgroundAnimationParams.Draw(Canvas, Paint);

					Canvas.restoreToCount(SaveIndex);

				}



				// Draws a copy at 0.05 scale about the center, so the whole motion range fits on
				// screen.
				if(Mode==Mode_DynamicBackground && DebugScale)
				{
					int SaveIndex = Canvas.save();
					Canvas.scale(0.05f, 0.05f, CanvasHalfWidth, CanvasHalfHeight);
					Paint.setAlpha(EndAlpha);
					Canvas.translate(DynamicBackgroundAnimationParams.GetCalculationAnimationDrawX(), DynamicBackgroundAnimationParams.GetCalculationAnimationDrawY());
					DynamicBackgroundAnimationParams.Draw(Canvas, Paint);
					Canvas.restoreToCount(SaveIndex);
				}
				Paint.setShader(null);
			}
			DrawColorMask(Canvas,Color,AnimationProgress,Left,Top,Right,Bottom,Paint);
			
			// Dereferences Image and the current parameters without checks, so Debug may be on
			// only while both are set. It draws a center cross, the AABB and Rect outlines divided
			// by AABBScale, and their values as text.
			if(Debug)
			{
				
				if(Debug)
				{

					Paint.setColor(0xFFFFFFFF);

					float HalfLineWidth=1;
					Canvas.drawLine(0, CanvasHalfHeight - HalfLineWidth, Width, CanvasHalfHeight - HalfLineWidth, Paint);
					Canvas.drawLine(CanvasHalfWidth, 0, CanvasHalfWidth, Height, Paint);

					float FixedValueA;
					float FixedValueB;
					FixedValueA = DynamicBackgroundAnimationParams.AABBWidth / DynamicBackgroundAnimationParams.AABBScale;
					FixedValueA *= 1.0f;
					FixedValueB = DynamicBackgroundAnimationParams.AABBHeight / DynamicBackgroundAnimationParams.AABBScale;
					FixedValueB *= 1.0f;

					float X=CanvasHalfWidth;
					float Y=CanvasHalfHeight;
					float HalfFixedValueA=FixedValueA * 0.5f;
					float HalfFixedValueB=FixedValueB * 0.5f;

					float L=X - HalfFixedValueA;
					float T=Y - HalfFixedValueB;
					float R=X + HalfFixedValueA;
					float B=Y + HalfFixedValueB;

					Canvas.drawLine(L, T, L, B, Paint);
					Canvas.drawLine(L, T, R, T, Paint);
					Canvas.drawLine(R, T, R, B, Paint);
					Canvas.drawLine(L, B, R, B, Paint);

					FixedValueA = DynamicBackgroundAnimationParams.RectWidth / DynamicBackgroundAnimationParams.AABBScale;
					FixedValueA *= 1.0f;
					FixedValueB = DynamicBackgroundAnimationParams.RectHeight / DynamicBackgroundAnimationParams.AABBScale;
					FixedValueB *= 1.0f;

					HalfFixedValueA=FixedValueA * 0.5f;
					HalfFixedValueB=FixedValueB * 0.5f;

					L=X - HalfFixedValueA;
					T=Y - HalfFixedValueB;
					R=X + HalfFixedValueA;
					B=Y + HalfFixedValueB;

					Canvas.drawLine(L, T, L, B, Paint);
					Canvas.drawLine(L, T, R, T, Paint);
					Canvas.drawLine(R, T, R, B, Paint);
					Canvas.drawLine(L, B, R, B, Paint);
					
				}
				
				if(Debug)
				{
					Paint.setColor(0xFFFFFFFF);
					Paint.setTextSize(60);

					float TestTextX=100;
					float TestTextY=120;
					float TestTextTranslationY=60;

					Canvas.drawText("ImageWidth / 2:" + Image.getWidth()/ 2, TestTextX, TestTextY, Paint);

					TestTextY+=TestTextTranslationY;
					Canvas.drawText("((RectWidth / AABBScale) / 2):" + (DynamicBackgroundAnimationParams.RectWidth / DynamicBackgroundAnimationParams.AABBScale ) / 2f, TestTextX, TestTextY, Paint);

					TestTextY+=TestTextTranslationY;
					Canvas.drawText("AABBWidth:" + DynamicBackgroundAnimationParams.AABBWidth, TestTextX, TestTextY, Paint);

					TestTextY+=TestTextTranslationY;
					Canvas.drawText("RectWidth:" + DynamicBackgroundAnimationParams.RectWidth, TestTextX, TestTextY, Paint);

					TestTextY+=TestTextTranslationY;
					Canvas.drawText("AnimationX:" + DynamicBackgroundAnimationParams.AnimationX, TestTextX, TestTextY, Paint);

					TestTextY+=TestTextTranslationY;
					Canvas.drawText("Scale:" + DynamicBackgroundAnimationParams.AABBScale, TestTextX, TestTextY, Paint);
				}
				
			}
		}
		else if(Mode==Mode_ColorBackground)
		{
			// Color mode cross-fades two full rectangles: OldColor at the fade-out alpha under
			// Color at the fade-in alpha.
			int Alpha1;
			int Alpha2;
			if(AnimatorForOpacity.IsRunning)
			{
				float AnimationProgress= FadeOutMaskOpacity.CurrentValue / 255f;

				Alpha1=ColorHelper.SRGBNumericalLimit((255f * AnimationProgress));
				Paint.setColor(ColorHelper.ChangeColorOpacity(OldColor, Alpha1));
				Canvas.drawRect(Left, Top, Right, Bottom, Paint);

				AnimationProgress= FadeInMaskOpacity.CurrentValue /255f;
				Alpha2=ColorHelper.SRGBNumericalLimit((255f * AnimationProgress));
				Paint.setColor(ColorHelper.ChangeColorOpacity(Color, Alpha2));
				Canvas.drawRect(Left, Top, Right, Bottom, Paint);
			}
			else
			{
				Paint.setColor(ColorHelper.ChangeColorOpacity(Color, 255));
				Canvas.drawRect(Left, Top, Right, Bottom, Paint);
			}
		}

		if(DarkMaskOpacity>0)
		{
			Paint.setColor(0x67000000);
			// setAlpha replaces the alpha channel of the color just set, so DarkMaskOpacity alone
			// decides how dark the overlay is.
			Paint.setAlpha(DarkMaskOpacity);
			Canvas.drawRect(Left, Top, Right, Bottom, Paint);
		}
		
		
		// Plots the spring interpolation curve
		if(SpringAnimation!=null)
		{
			Path Path=new Path();
			int Count=200;
			float Y=(float)SpringAnimation.GetInterpolation(0);
			float CanvasHalfWidth=(Right - Left) * 0.5f;
			float CanvasHalfHeight=(Bottom - Top) * 0.5f;

			// The plot box is a square half the width wide, centered. For example, width 1080
			// gives Scale 540, with the origin 270 pixels left of and below the center; the paint
			// is left in stroke style afterwards.
			float Scale=(Right - Left) * 0.5f;
			float X=CanvasHalfWidth - Scale * 0.5f;
			Y=CanvasHalfHeight + Scale * 0.5f;
			float Time=0f;
			float TimeX=X;

			Path.moveTo(X, Y);
			for(int i=0;i < Count;i++)
			{

				Time=i / (float)Count;
				TimeX=X + Scale * Time;
				float TimeY=Y - Scale * (float)SpringAnimation.GetInterpolation(Time);
				Path.lineTo(TimeX, TimeY);
				
			}
			Path.lineTo(TimeX, Y);
			Path.close();
			Paint.setColor(0xFF000000);
			Paint.setStrokeWidth(1);

			Paint.setStyle(android.graphics.Paint.Style.STROKE);
			Canvas.drawPath(Path, Paint);
			
		}
		
		// Static and color modes need frames only while fading. Dynamic mode also needs them while
		// running, to keep the motion going.
		if(HasImage || AnimatorForOpacity.IsRunning)
		{
			if(Mode==Mode_StaticBackground || Mode == Mode_ColorBackground)
			{
				if(IsAnimationRunning())
				{
					Post = true;
				}
			}
			else if(Mode==Mode_DynamicBackground)
			{
				if(IsAnimationRunning() || IsRunning)
				{
					Post = true;

				}
			}
		}

		
		return Post;

	}

	public void DrawImage(Canvas Canvas, int Width, int Height, float CanvasHalfWidth, float CanvasHalfHeight, Paint Paint)
	{
		// Drawn only in static mode, at the fade-in alpha during a fade and fully opaque
		// otherwise.
		if(Image!=null && Mode==Mode_StaticBackground)
		{
			synchronized (Image)
			{
				if (Image != null && !Image.isRecycled())
				{

					if (AnimatorForOpacity.IsRunning)
					{
						float AnimationProgress = FadeInMaskOpacity.CurrentValue / 255f;
						Paint.setAlpha(ColorHelper.SRGBNumericalLimit(DynamicBackgroundOpacity * 255f * AnimationProgress));
					}
					else
					{
						Paint.setAlpha(255);
					}

					int ImageWidth = Image.getWidth();
					int ImageHeight = Image.getHeight();
					float DrawX = CanvasHalfWidth - ImageWidth * 0.5f;
					float DrawY = CanvasHalfHeight - ImageHeight * 0.5f;

					int MinImageSize = Math.min(ImageWidth, ImageHeight);
					int ViewMaxSize = Math.max(Width, Height);
					// The shorter image side is scaled to 1.1 times the longer view side about the
					// center, so the image overflows the view on both axes. For example, 540x300
					// in 1080x1920 gives 1920/300*1.1 = 7.04.
					float Scale = ViewMaxSize / (float) MinImageSize * 1.1f;

					int SaveIndex = Canvas.save();
					Canvas.scale(Scale, Scale, CanvasHalfWidth, CanvasHalfHeight);
					Canvas.drawBitmap(Image, DrawX, DrawY, Paint);
					Canvas.restoreToCount(SaveIndex);
				}
			}

		}

	}

	public void DrawOldImage(Canvas Canvas, int Width, int Height, float CanvasHalfWidth, float CanvasHalfHeight, Paint Paint) {

		// Same placement as DrawImage, with the fade-out alpha; DynamicBackgroundOpacity is not
		// applied here.
		if (OldImage != null && Mode == Mode_StaticBackground)
		{
			synchronized (OldImage)
			{
				if (OldImage != null && !OldImage.isRecycled())
				{

					float AnimationProgress = FadeOutMaskOpacity.CurrentValue / 255f;

					Paint.setAlpha(ColorHelper.SRGBNumericalLimit(255 * AnimationProgress));
					int ImageWidth = OldImage.getWidth();
					int ImageHeight = OldImage.getHeight();
					float DrawX = CanvasHalfWidth - ImageWidth * 0.5f;
					float DrawY = CanvasHalfHeight - ImageHeight * 0.5f;

					int MinImageSize = Math.min(ImageWidth, ImageHeight);
					int ViewMaxSize = Math.max(Width, Height);
					float Scale = ViewMaxSize / (float) MinImageSize * 1.1f;

					int SaveIndex = Canvas.save();
					Canvas.scale(Scale, Scale, CanvasHalfWidth, CanvasHalfHeight);
					Canvas.drawBitmap(OldImage, DrawX, DrawY, Paint);
					Canvas.restoreToCount(SaveIndex);
				}
			}

		}
	}

	public void DrawColorMask(Canvas Canvas, int Color, float AnimationProgress, int Left, int Top, int Right, int Bottom, Paint Paint)
	{
		// For example, 0.2 mask opacity at full dynamic opacity and progress 1 gives 0.2*255 = 51.
		int Alpha3=ColorHelper.SRGBNumericalLimit(ColorMaskOpacity * 255 * DynamicBackgroundOpacity * AnimationProgress);
		Color = ColorHelper.ChangeColorOpacity(Color, Alpha3);
		Paint.setColor(Color);
		int SaveIndex = Canvas.save();
		Canvas.drawRect(Left, Top, Right, Bottom, Paint);
		Canvas.restoreToCount(SaveIndex);
	}

	/**
	 * Gives both colors the same alpha, then blends them by AnimationProgress through
	 * GetSmoothColor.
	 */
	public void DrawColorMask(Canvas Canvas, int OldColor, int NewColor, float AnimationProgress, int Left, int Top, int Right, int Bottom, Paint Paint)
	{
		int Alpha3=ColorHelper.SRGBNumericalLimit(ColorMaskOpacity * 255 * DynamicBackgroundOpacity * AnimationProgress);

		OldColor = ColorHelper.ChangeColorOpacity(OldColor, Alpha3);
		NewColor = ColorHelper.ChangeColorOpacity(NewColor, Alpha3);

		int Color = ColorHelper.GetSmoothColor(AnimationProgress,OldColor,NewColor);
		Paint.setColor(Color);
		int SaveIndex = Canvas.save();
		Canvas.drawRect(Left, Top, Right, Bottom, Paint);
		Canvas.restoreToCount(SaveIndex);
	}


	/**
	 * Reshapes the raw fade progress in CalculationAnimation. Field initializers run before the
	 * constructor body, so this and the evaluators below exist before any method is called.
	 */
	private NonlinearInterpolator Interpolator=new NonlinearInterpolator(-1);
	
	/**
	 * Opacity values from 0 to 255 for the incoming and outgoing layers; BackgroundChange sets
	 * their ranges and CalculationAnimation evaluates them each frame.
	 */
	private IntEvaluator FadeInMaskOpacity=new IntEvaluator();
	private IntEvaluator FadeOutMaskOpacity=new IntEvaluator();

}
