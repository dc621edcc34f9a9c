/*
 * A custom Android view that draws a block of wrapped lyrics text centred at a shared position,
 * plus one line graph per channel of float audio samples, and fades itself in or out. DrawLyrics
 * hands text to the inner DrawTextLayout, which wraps it to the view width and caches each line
 * with its width and baseline; onDraw then paints those cached lines, with an optional outline.
 * Hide and Show start a background thread that requests a redraw about every 16 ms, and onDraw
 * steps the alpha each frame and stops the thread once the target is reached. Init runs in the
 * constructor and sets a marker string; Stop clears it, and after that onDraw and UpdateDraw do
 * nothing.
 */
package music.hifistatus;

import Animation.ColorHelper;
import Animation.NonlinearInterpolator;

import App.Alert;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class LyricsTextView extends View implements Runnable {
	/**
	 * These four statics are shared by every instance: Init fills any that are zero or negative,
	 * and SetX, SetY, SetWidth and SetHeight write to them through this.
	 */
	public static int X = 0;
	public static int Y = 0;
	public static int Width = 0;
	public static int Height = 0;
	/**
	 * Static, so it holds the last string passed to DrawLyrics by any instance, and a repeat of
	 * that string is skipped.
	 */
	private static String Lyrics;
	/**
	 * Used only as an init marker: it is non-null after Init and null after Stop, and IsInit,
	 * onDraw and UpdateDraw check it.
	 */
	private String				LyricsTextView	= null;
	private final Object Lock		= new Object();

	private int						ScreenWidth		= 0;
	private int						ScreenHeight	= 0;
	private int						StatusBarHeight	= 0;
	private Thread					DrawThread		= null;
	private long					UpdateDrawTime	= System.currentTimeMillis();
	/**
	 * Integer division gives 16 ms; run adds ThreadSleepTime to this to get the gap between posted
	 * redraws.
	 */
	private long					UpdateDrawFrameRateSpeedTime	= 1000 / 60;
	private long					ThreadSleepTime	= 0;
	public volatile boolean			ThreadPowerSave			= false;
	/**
	 * Loop condition for run; StartThread sets it before starting the thread and StopThread clears
	 * it.
	 */
	private volatile boolean		ThreadRunningFlag		= false;
	private boolean					ViewChanging			= false;
	private int						CanvasWidth;
	private int						CanvasHeight;
	private	int						OldCanvasWidth;
	private	int						OldCanvasHeight;

	private PaintFlagsDrawFilter		PaintFlagsDrawFilter	= new PaintFlagsDrawFilter(0,
																	android.graphics.Paint.ANTI_ALIAS_FLAG
																	| android.graphics.Paint.FILTER_BITMAP_FLAG);
	//绘制
	private Paint Paint;
	private int TextColor = 0xFFFFFFFF;
	private int StrokeColor = 0xFF000000;
	private final int TextDirection_Center = 0;
	private int TextDirection = TextDirection_Center;
	private float TextSize = 0.f;
	private float StrokeWidth = 0.f;
	private NonlinearInterpolator Interpolator = new NonlinearInterpolator( 1 );
	private boolean StrokeText = true;
	private boolean FakeBoldText = true;
	/**
	 * Current fade alpha from 0 to 255, moved 2 units per onDraw toward 255 or toward
	 * MinViewAlpha.
	 */
	private int ViewAlpha = 255;
	private int MinViewAlpha = 0;
	private boolean IsHide = false;
	private DrawTextLayout DrawText = new DrawTextLayout();

	//Can change
	private float[]					DrawFloatArray;
	/**
	 * Replaced in Init by the shorter screen side, so getSizeFromScreenRatio scales against the
	 * portrait width.
	 */
	private int BaseWidth= 1080;//px
	private float BaseWidthScale= 1.0f;

	private int SampleRate = 0;
	private int ChannelCount = 0;
	private int PCMSampleSize = 0;
	private float[] FloatPCMData;
	private int FloatPCMDataUser = 0;
	private int SampleCount = 0;
	private Context Context;

	public LyricsTextView( Context Context ) {
		super( Context );
		this.Context = Context;
		// A new instance always has a null marker, so Init runs here, and it has to before any
		// draw because onDraw returns early until the marker is set.
		if ( LyricsTextView == null ) Init();
	}

	public boolean IsInit() {
		return ( LyricsTextView != null ) ? true : false;
	}

	/**
	 * For example a 1080 px base, scale 1.0 and ratio 0.0347 give 37.476 px, the default text size
	 * set in Init.
	 */
	public float getSizeFromScreenRatio( float Size ) {
		return BaseWidth * BaseWidthScale * Size;
	}

	/**
	 * Scales a size given for a 1080 px wide screen to the real shorter side; for example 30 on a
	 * 720 px screen gives 20.
	 */
	private float getSizeBasedOn1080p( float ParamSize ) {
		final float ScaleRate = 1f;
		return ScreenWidth * ( ParamSize / 1080.0f ) * ScaleRate;
	}

	private int Range( int Number , int Min , int Max ) {
		return ( Number < Min ) ? Min : ( ( Number > Max ) ? Max : Number );
	}

	private void Init() {
		WindowManager WindowManager = (WindowManager) Context.getSystemService( android.content.Context.WINDOW_SERVICE );
		Display Display = WindowManager.getDefaultDisplay();
		Point Point = new Point();
		Display.getRealSize( Point );
		ScreenWidth = Point.x;
		ScreenHeight = Point.y;
		//Rotate 90= Screen Reverse
		ScreenWidth = Math.min( Point.x , Point.y );
		ScreenHeight = Math.max( Point.x , Point.y );
		BaseWidth = ScreenWidth;

		CanvasWidth = ScreenWidth;
		CanvasHeight = ScreenHeight;
		Resources res = Context.getResources();

		//statusbar_height
		int Resource = res.getIdentifier( "status_bar_height" , "dimen" , "android" );
		if ( Resource > 0 ) {
			StatusBarHeight = res.getDimensionPixelSize( Resource );
		} else {
			StatusBarHeight = -1;
		}

		//没有资源时用真实高度减去可见高度
		if ( StatusBarHeight == -1 ) {
			DisplayMetrics DisplayMetrics = res.getDisplayMetrics();
			// Fallback height is the real long side minus the long side from display metrics; for
			// example 2400 minus 2340 gives 60.
			StatusBarHeight = ScreenHeight - Math.max( DisplayMetrics.widthPixels , DisplayMetrics.heightPixels );
		}

		// Defaults make a full-width strip as tall as the status bar, placed right below it; a
		// negative X is clamped to 0.
		if ( Width <= 0 )
			Width = ScreenWidth;

		if ( Height <= 0 )
			Height = StatusBarHeight;

		if ( X <= 0 )
			X = 0;

		if ( Y <= 0 )
			Y = StatusBarHeight;

		Paint = new Paint();
		Paint.setAntiAlias( true );
		// This colour is replaced in onDraw, which sets TextColor and the fade alpha on every
		// frame.
		Paint.setARGB( 255 , 255 , 220 , 175 );
		Paint.setTextSize( getSizeFromScreenRatio( 0.0347f ) );
		Paint.setAlpha( 255 );
		Paint.setFakeBoldText( FakeBoldText );		//粗体

		// Size and outline default only if unset; at 37.476 px text the outline is 10 percent,
		// about 3.75 px.
		if ( TextSize <= 0 ) {
			TextSize = Paint.getTextSize();
		}
		if ( StrokeWidth <= 0 ) {
			StrokeWidth = TextSize * 0.1f;
		}

		LyricsTextView = "LyricsTextView";
	}

	/**
	 * Stores the sample format, copies the samples into a new array and requests a redraw. It
	 * returns early on a null array, a negative rate or channel count, or a zero product, so zero
	 * channels draw nothing new.
	 */
	public void WriteFloatArray( float[] AudioData , int SampleRate , int ChannelCount ) {
		if ( AudioData == null )
			return;
		if ( SampleRate < 0 || ChannelCount < 0 )
			return;

		this.SampleRate = SampleRate;
		this.ChannelCount = ChannelCount;

		if ( SampleRate * ChannelCount != PCMSampleSize ) {
			PCMSampleSize = SampleRate * ChannelCount;
		}

		if ( PCMSampleSize <= 0 )
			return;

		// A fresh array on each call means a draw that holds the lock on the old array keeps a
		// stable snapshot.
		FloatPCMData = new float[ AudioData.length ];
		FloatPCMDataUser = 0;
		for ( int Index = 0 ; Index < AudioData.length ; Index++ ) {
			FloatPCMData[ FloatPCMDataUser ] = AudioData[ Index ];
			FloatPCMDataUser++;
		}
		DrawFloatArray = FloatPCMData;
		UpdateDraw();
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		if ( canvas == null || LyricsTextView == null )
			return;
		try {
			// Clears the canvas to transparent so the previous frame's text and graphs don't build
			// up.
			canvas.drawColor( 0 , PorterDuff.Mode.CLEAR );

			CanvasWidth = canvas.getWidth();
			CanvasHeight = canvas.getHeight();
			if ( CanvasWidth != OldCanvasWidth || CanvasHeight != OldCanvasHeight ) {
				OldCanvasWidth = CanvasWidth;
				OldCanvasHeight = CanvasHeight;
			}

			//Hide/Show
			final int Speed = 2;
			if ( IsHide ) {
				if ( ViewAlpha > MinViewAlpha ) ViewAlpha -= Speed;
				// Once the floor is reached the thread is stopped, so no more redraws are posted
				// until Hide or Show is called again.
				if ( ViewAlpha <= MinViewAlpha || ViewAlpha <= 0 ) {
					ViewAlpha = MinViewAlpha;
					StopThread();
				}
			} else {
				if ( ViewAlpha < 255 ) ViewAlpha += Speed;
				if ( ViewAlpha >= 255 ) {
					ViewAlpha = 255;
					StopThread();
				}
			}

			Paint.setColor( TextColor );
			Paint.setAlpha( ViewAlpha );
			// Text is skipped at zero alpha, but the sample graphs below are still drawn.
			if ( ViewAlpha > 0 ) {
				DrawText.SetPosition( X , Y );
				DrawText.Draw( canvas , Paint , CanvasWidth , ViewAlpha , TextColor , StrokeColor , StrokeText , StrokeWidth );
			}

			if ( DrawFloatArray != null ) {
				synchronized ( DrawFloatArray ) {
					// Half the view width caps the points per channel, and each point needs four
					// floats for drawLines.
					int HalfWidth = getWidth() / 2;
					if ( HalfWidth > DrawFloatArray.length ) HalfWidth = DrawFloatArray.length;

					int BaseBarHeight = StatusBarHeight;
					// Each channel gets its own row: the first baseline is at StatusBarHeight, and
					// each later one is two status bar heights lower.
					for ( int Channel = 0 ; Channel < ChannelCount ; Channel++ ) {

						float[] PointArray = new float[ HalfWidth << 2 ];
						int PointDatas = 0, BarShift = 0;
						float BarY = 0 , BarStartY = BaseBarHeight , BarStopY = BaseBarHeight;

						// Samples are interleaved, so channel c reads indices c, c + ChannelCount,
						// c + 2 * ChannelCount, and so on.
						for ( int i = Channel ; i < DrawFloatArray.length ; i += ChannelCount ) {
							final float FFTData = DrawFloatArray[i];
							if ( PointDatas >= PointArray.length )
								break;

							// Each sample is a vertical segment 2 px right of the last, rising
							// sample × 100 px above the baseline; a sample of 0.25 draws a segment
							// 25 px tall.
							BarShift += 2;
							BarY = FFTData * 100f;
							PointArray[ PointDatas + 0 ] = BarShift;
							PointArray[ PointDatas + 1 ] = BarStartY - BarY;
							PointArray[ PointDatas + 2 ] = BarShift;
							PointArray[ PointDatas + 3 ] = BarStopY;
							PointDatas += 4;
						}
						canvas.drawLines( PointArray , 0 , PointArray.length , Paint );

						BaseBarHeight += ( StatusBarHeight * 2 );
					}
				}
			}

		} catch ( Exception e ) {
		}
	}

	/**
	 * Starts the animation thread so onDraw keeps stepping the alpha down toward MinViewAlpha.
	 */
	public void Hide() {
		IsHide = true;
		StartThread();
	}

	public void Show() {
		IsHide = false;
		StartThread();
	}

	/**
	 * Clamps the hide floor to the 0 to 255 alpha range.
	 */
	public void SetMinViewAlpha( int Alpha ) {
		MinViewAlpha = Alpha;
		if ( MinViewAlpha > 255 )
			MinViewAlpha = 255;
		else if ( MinViewAlpha < 0 )
			MinViewAlpha = 0;
	}

	public void SetFakeBoldText( boolean isBold ) {
		FakeBoldText	= isBold;
	}

	public void SetStrokeText( boolean isStroke ) {
		StrokeText	= isStroke;
	}

	public void SetTextSize( float Size ) {
		TextSize = Size;
		if ( Paint != null ) Paint.setTextSize( TextSize );
	}

	public void SetStrokeWidth( float Size ) {
		StrokeWidth = Size;
	}

	public void SetTextColor( int Color ) {
		// A redraw is requested only when the colour actually changes.
		if ( TextColor != Color ) {
			TextColor = Color;
			UpdateDraw();
		}
	}

	public void SetStrokeColor( int Color ) {
		if ( StrokeColor != Color ) {
			StrokeColor = Color;
			UpdateDraw();
		}
	}

	/**
	 * X is static, so this moves the text for every instance.
	 */
	public void SetX( int X ) {
		this.X = X;
	}

	public void SetY( int Y ) {
		this.Y = Y;
	}

	public void SetWidth( int Width ) {
		this.Width = Width;
	}

	public void SetHeight( int Height ) {
		this.Height = Height;
	}

	/**
	 * Skips a string equal to the last one drawn; otherwise it clears the layout, adds the new
	 * text, wraps it at the current view width and requests a redraw. A null string clears the
	 * text, and any exception is shown as an alert on the UI thread.
	 */
	public void DrawLyrics( String Lyrics ) {
		if ( music.hifistatus.LyricsTextView.Lyrics == null || !music.hifistatus.LyricsTextView.Lyrics.equals( Lyrics ) ) {
			music.hifistatus.LyricsTextView.Lyrics = Lyrics;
			try {
				DrawText.Rest();
				if ( Lyrics != null ) {
					DrawText.Print( Lyrics );
					// Before layout getWidth is 0, so the wrap loop doesn't run and each source
					// line is cached whole.
					DrawText.MeasureText( Paint , getWidth() );
				}
			} catch ( Exception E ) {
				Alert.showAlertMessageInUIThread( E.toString() );
			}
			postInvalidate();
		}
	}

    public void UpdateDraw() {
        if( LyricsTextView != null )
            postInvalidate();
    }

	/**
	 * Power save adds 41 ms (1000 / 24) to the 16 ms frame gap, so a redraw is posted about every
	 * 57 ms or more.
	 */
	public void PowerSave( boolean IsPowerSave ) {
		ThreadPowerSave = IsPowerSave;
		if ( ThreadPowerSave )
			ThreadSleepTime = 1000 / 24;		//24 fps
		else
			ThreadSleepTime = 0;
	}

	/**
	 * After this the paint and the init marker are null, so onDraw and UpdateDraw do nothing.
	 */
	public void Stop() {
		StopThread();

		Paint = null;
		PaintFlagsDrawFilter = null;
		LyricsTextView = null;
	}

	public void StartThread() {
		// Only one draw thread exists at a time; repeated Hide or Show calls while it runs only
		// change the fade direction.
		if ( DrawThread == null && !ThreadRunningFlag ) {
			DrawThread = new Thread( this );
			DrawThread.setName( "LyricsTextDrawThread" );
			DrawThread.setPriority( Thread.MAX_PRIORITY );
			ThreadRunningFlag = true;
			DrawThread.start();
		}
	}

	/**
	 * Clears the loop flag, interrupts the thread to break its sleep and joins it; the finally
	 * block ends the retry loop after a single pass.
	 */
	public void StopThread() {
		if ( DrawThread == null ) return;

		ThreadRunningFlag = false;
		boolean WorkIsNotFinish = true;
		while ( WorkIsNotFinish ) {
			try {
				if ( DrawThread != null ) {
					DrawThread.interrupt();
					DrawThread.join();
				}
			} catch ( Exception e ) {
			} finally {
				WorkIsNotFinish = false;
			}
		}
		DrawThread = null;
	}

	@Override
	public void run() {
		try {
			android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_DEFAULT );
			for ( ; ThreadRunningFlag ; ) {
				if ( System.currentTimeMillis() >= UpdateDrawTime ) {
					UpdateDrawTime = System.currentTimeMillis() + UpdateDrawFrameRateSpeedTime + ThreadSleepTime;
					postInvalidate();
				}
				//sleep
				Thread.sleep( 1000 / 60 );
			}
		} catch(Exception e ) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching from the window stops the thread and clears the paint, so a detached view
		// never draws again.
		Stop();
	}

	//draw text
	public class DrawTextLayout {
		/**
		 * Holds the raw text; CacheMeasureText and CacheMeasureTextPosition are parallel arrays
		 * where each entry is one wrapped line and its {width, x, baseline y}.
		 */
		StringBuffer				StringBuffer			= new StringBuffer();
		float						X						= 0;
		float						Y						= 0;
		/**
		 * When true, the text is split on newlines into separate lines; when false, newlines
		 * become spaces and the text is one paragraph.
		 */
		boolean 					InTheMoreLine	 		= true;
		String[]					CacheMeasureText		= null;
		float[][]					CacheMeasureTextPosition= null;
		boolean						IsNeedMeasureText		= false;
		boolean						IsCompleteMeasureText	= false;
		int					 		MeasureTextMaxHeight	= 0;
		/**
		 * Any append marks the layout stale, so Draw waits until MeasureText runs again.
		 */
		public void Print( String Text ) {
			if ( Text != null ) {
				StringBuffer.append( Text );
				IsNeedMeasureText = true;
			}
		}

		public void Println( String Text ) {
			if ( Text != null ) {
				StringBuffer.append( Text ).append( '\n' );
				IsNeedMeasureText = true;
			}
		}

		public void Println( String Name , Object Value ) {
			if ( Name != null && Value != null ) {
				// The name and value are joined with a full-width colon.
				StringBuffer.append( Name + "：" + Value ).append( '\n' );
				IsNeedMeasureText = true;
			}
		}

		public void SetPosition( float X , float Y ) {
			this.X = X;
			this.Y = Y;
		}

		/**
		 * Splits the buffer into wrapped lines no wider than Width, caching each line's width and
		 * baseline from the top and summing the total height; it does nothing unless the text is
		 * marked stale and a paint is given.
		 */
		public void MeasureText( Paint paint , final int Width ) {
			if ( IsNeedMeasureText && paint != null ) {
				if ( StringBuffer != null && StringBuffer.length() > 0 ) {
					IsCompleteMeasureText = false;

					ClearCache();

					ArrayList<String> CacheMeasureTextList = new ArrayList<String>();
					ArrayList<float[]> CacheMeasureTextPositionList = new ArrayList<float[]>();

					String[] Text;
					if ( InTheMoreLine ) {
						Text = StringBuffer.toString().split( "\n" );
					} else {
						Text = new String[]{ StringBuffer.toString().replaceAll( "\n" , " " ) };
					}

					String SourceText;
					int TextLength;
					Rect TextRect = new Rect();
					float TextWidth = 0.0f;
					float TextHeight = 0.0f;
					float TextPositionY = 0.0f;
					float TextPositionX = 0.0f;

					GetTextHeight( paint );
					// The gap between lines is twice the font descent.
					float NewLineHeight = paint.descent() * 2;

					int MaxTextHeight = 0;
					int Cycles = 0;
					int DrawWidth = Width;
					float PreviousMeasureTextWidth = 0;

					for ( int Count = 0 ; Count < Text.length ; Count++ ) {
						SourceText = Text[ Count ];
						int OldEnd = 0;
						// Breaks off one line per pass while more than one character is left and
						// the remainder is wider than DrawWidth.
						while ( SourceText.length() > 1 && DrawWidth > 0  ) {

							TextLength = SourceText.length();
							if ( TextLength < 1 ) break;

							//匹配上一个换行前测量宽度并且符合的宽度
							if ( PreviousMeasureTextWidth > 0 && PreviousMeasureTextWidth >= Width * 0.8f
									&& PreviousMeasureTextWidth <= DrawWidth ) {
								DrawWidth = (int) PreviousMeasureTextWidth;
								PreviousMeasureTextWidth = 0;
							}

							float MeasureTextWidth = paint.measureText( SourceText , 0 , TextLength );
							if ( !( MeasureTextWidth > DrawWidth ) ) break;

							TextHeight = MeasureTextWidth * 0.5f;
							// Estimates how many characters fit. For example 50 characters 2000 px
							// wide on a 1000 px line give an average of 40 + 0.5, then 1000 / 40.5
							// − 0.5 is about 24.2, so 24, and the next line makes it 25, never
							// more than 49.
							OldEnd = (int) Math.abs( DrawWidth / ( MeasureTextWidth / (float)TextLength + 0.5f ) - 0.5f );
							//由于可能出现文字数量计算溢出，我们谨慎计算
							OldEnd = Math.min( TextLength - 1 , OldEnd + 1 );

							// Moves the cut back to a break character so words and punctuation
							// aren't split where possible.
							OldEnd = CheckHasDivision( SourceText , OldEnd );
							if ( OldEnd > 0 ) {
								float MaybeGoodMeasureTextWidth = paint.measureText( SourceText , 0 , OldEnd );

								int LastOldEnd = OldEnd;
								// Shrinks the cut until the prefix fits; when CheckHasDivision
								// returns the same index again, it steps back one character so the
								// loop still makes progress.
								while ( MaybeGoodMeasureTextWidth > DrawWidth && OldEnd > 0 ) {
									OldEnd = CheckHasDivision( SourceText , OldEnd - 1 );
									MaybeGoodMeasureTextWidth = paint.measureText( SourceText , 0 , OldEnd );

									if ( LastOldEnd == OldEnd ) {
										if ( MaybeGoodMeasureTextWidth > DrawWidth ) {
											OldEnd = Math.max( OldEnd - 1 , 0 );
											continue;
										} else {
											break;
										}
									}
									LastOldEnd = OldEnd;
								}
							}

							//如果位置太靠前还找不到符号就按照测量宽度拆分
							final float Ratio = 0.18f;
							// If the cut lands in the first 18 percent of the text (before
							// character 9 of 50), break characters are ignored and the cut is made
							// by measured width alone.
							if ( OldEnd < (int)( TextLength * Ratio ) ) {
								TextWidth = MeasureTextWidth / TextLength + 0.5f;
								int DivisionPosition = (int)Math.abs( DrawWidth / TextWidth - 0.5f );
								OldEnd = DivisionPosition;
								for ( ; OldEnd > 0 ; ) {
									if ( paint.measureText( SourceText , 0 , OldEnd ) > DrawWidth ) {
										--OldEnd;
									} else {
										break;
									}
								}
								if ( OldEnd <= 0 ) {
									OldEnd = DivisionPosition;
								}
							}

							// Kept for the narrowing test at the top of the next pass.
							PreviousMeasureTextWidth = paint.measureText( SourceText , 0 , OldEnd );
							String SubText = SourceText.substring( 0 , OldEnd );
							TextLength = SubText.length();
							TextPositionX = 0;
							CacheMeasureTextList.add( SubText );
							paint.getTextBounds( SubText , 0 , TextLength , TextRect );
							TextHeight = TextRect.bottom - TextRect.top;
							MaxTextHeight += TextHeight;
							TextWidth = paint.measureText( SubText , 0 , TextLength );

							// Adding the negative top moves from the line's top to its baseline;
							// adding bottom plus the gap moves to the next line's top.
							TextPositionY += -TextRect.top;										//TextRect.top是负数
							CacheMeasureTextPositionList.add( new float[]{ TextWidth , TextPositionX , TextPositionY } );
							TextPositionY += TextRect.bottom + NewLineHeight;

							SourceText = SourceText.substring( OldEnd , SourceText.length() );
							Cycles++;
						}

						//剩余的文字
						TextLength = SourceText.length();
						if ( TextLength == 0 ) continue;

						SourceText = SourceText.substring( 0 , TextLength );
						TextLength = SourceText.length();
						TextPositionX = 0;
						CacheMeasureTextList.add( SourceText );
						paint.getTextBounds( SourceText , 0 , TextLength , TextRect );
						TextHeight = TextRect.bottom - TextRect.top;
						MaxTextHeight += TextHeight;
						TextWidth = paint.measureText( SourceText , 0 , TextLength );

						TextPositionY += -TextRect.top;										//TextRect.top是负数
						CacheMeasureTextPositionList.add( new float[]{ TextWidth , TextPositionX , TextPositionY } );
						TextPositionY += TextRect.bottom + NewLineHeight;

						Cycles++;
					}

					if ( CacheMeasureTextList.size() > 0 ) {
						CacheMeasureText = CacheMeasureTextList.toArray( new String[]{} );
						CacheMeasureTextPosition = CacheMeasureTextPositionList.toArray( new float[][]{} );
					}
					CacheMeasureTextList.clear();
					CacheMeasureTextPositionList.clear();

					//减掉一个多余的行数
					if ( Cycles > 0 ) {
						MaxTextHeight += ( Cycles - 1 ) * NewLineHeight;
					}
					MeasureTextMaxHeight = MaxTextHeight;
					IsCompleteMeasureText = true;
					IsNeedMeasureText = false;
				} else {
					IsCompleteMeasureText = false;
					ClearCache();
					MeasureTextMaxHeight = 0;
					IsCompleteMeasureText = true;
				}
			}
		}

		/**
		 * Centres each cached line on X plus half of DrawWidth and places it at Y plus its cached
		 * baseline, then restores the paint's style, colour and stroke width.
		 */
		public void Draw( Canvas canvas , Paint paint , float DrawWidth , int ViewOpacity , int TextColor , int StrokeColor , boolean StrokeText , float StrokeWidth ) {
			if ( !IsCompleteMeasureText() )
				return;

			if ( CacheMeasureText == null || CacheMeasureTextPosition == null
					|| CacheMeasureText.length != CacheMeasureTextPosition.length
					|| CacheMeasureText.length == 0 )
				return;

			int Length = CacheMeasureText.length;
			String Text;
			float TextWidth,TextPositionX,TextPositionY;

			Style TempStyle = paint.getStyle();
			int TempColor = paint.getColor();
			float TempStrokeWidth = paint.getStrokeWidth();

			// Each colour is passed to ColorHelper together with the view's fade alpha.
			int DrawTextColor = ColorHelper.ChangeColorOpacity( TextColor , ViewOpacity );
			int DrawStrokeColor = ColorHelper.ChangeColorOpacity( StrokeColor , ViewOpacity );
			float DrawStrokeWidth = StrokeWidth;

			float AlignCenterPosition = DrawWidth * 0.5f;//对齐
			float XOffset = X + AlignCenterPosition;
			float YOffset = Y;

			for ( int Count = 0 ; Count < Length ; Count++ ) {
				Text = CacheMeasureText[ Count ];
				float[] Pos = this.CacheMeasureTextPosition[ Count ];
				TextWidth = Pos[0];
				TextPositionX = Pos[1];
				TextPositionY = Pos[2];

				float DrawX = XOffset + TextPositionX;
				float DrawY = YOffset + TextPositionY;
				DrawX = DrawX - TextWidth * 0.5f;
				DrawLyricsText( canvas , paint , Text , DrawX , DrawY , DrawTextColor , DrawStrokeColor , StrokeText , DrawStrokeWidth );
			}

			paint.setStyle( TempStyle );
			paint.setColor( TempColor );
			paint.setStrokeWidth( TempStrokeWidth );
		}

		private void DrawLyricsText( Canvas canvas , Paint paint , String Text , float TextPositionX , float TextPositionY , int DrawTextColor , int DrawStrokeColor , boolean StrokeText , float DrawStrokeWidth ) {
			// The outline is drawn first and the fill on top, so the stroke shows only around the
			// glyph edges.
			if ( StrokeText ) {
				paint.setStyle( Style.STROKE );
				paint.setColor( DrawStrokeColor );
				paint.setStrokeWidth( DrawStrokeWidth );
				canvas.drawText( Text , TextPositionX , TextPositionY , paint );
			}

			paint.setStyle( Style.FILL );
			paint.setStrokeWidth( 0 );
			paint.setColor( DrawTextColor );
			canvas.drawText( Text , TextPositionX , TextPositionY , paint );
		}

		public float GetTextHeight( Paint paint ) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			return fm.bottom - fm.top;
		}

		/**
		 * A pending remeasure counts as incomplete even if an older cache exists.
		 */
		public boolean IsCompleteMeasureText() {
			if ( IsNeedMeasureText ) return false;
			return IsCompleteMeasureText;
		}

		public float GetMeasureTextMaxHeight() {
			return MeasureTextMaxHeight;
		}

		/**
		 * Drops both caches; if the buffer still holds text it marks the layout stale so Draw
		 * waits for the next MeasureText.
		 */
		public synchronized void ClearCache() {
			if ( CacheMeasureText != null ) {
				synchronized ( CacheMeasureText ) {
					final int Length = CacheMeasureText.length;
					if ( Length > 0 ) {
						for ( int Lop = 0 ; Lop < Length ; Lop++ )
							CacheMeasureText[ Lop ] = null;
					}
					CacheMeasureText = null;
				}
			}

			if ( CacheMeasureTextPosition != null ) {
				synchronized ( CacheMeasureTextPosition ) {
					final int Length = CacheMeasureTextPosition.length;
					if ( Length > 0 ) {
						for ( int Lop = 0 ; Lop < Length ; Lop++ )
							CacheMeasureTextPosition[ Lop ] = null;
					}
					CacheMeasureTextPosition = null;
				}
			}

			if ( StringBuffer != null && StringBuffer.length() > 0 ) {
				IsNeedMeasureText = true;
			}
		}

		/**
		 * Scans back from the clamped position to index 1 for a break character. After a space,
		 * comma, tab or closing bracket it returns the next index, so the mark stays on this line;
		 * at a slash, dot, dash or opening bracket it returns that index, so the mark starts the
		 * next line. With no match it returns the clamped position.
		 */
		public int CheckHasDivision( String Text , int Position ) {
			if ( Text == null )
				return 0;

			char[] TextArray = Text.toCharArray();
			Position = ( Position <= 0 ) ? 0 : ( ( Position >= TextArray.length ) ? TextArray.length - 1 : Position );
			char Sign;
			for ( int Lop = Position ; Lop > 0 ; Lop-- ) {
				Sign = TextArray[ Lop ];

				switch ( Sign ) {
					case ' ':				//后面加一个检测
					case ',':
					case '，':
					case '的':
					case '\u2009':
					case '\u306e':
					case '\r':				//如果为换行符，则返回
					case '\t':
					case ')':
						int Next = Lop + 1;
						return ( Next <= TextArray.length - 1 ) ? Next : Lop;

					case '\\':
					case '/':
					case '.':
					case '(':
					case '_':
					case '-':
					case '『':
						return Lop;
				}
			}
			return Position;
		}

		/**
		 * The buffer is emptied before the caches are cleared, so this leaves no remeasure
		 * pending.
		 */
		public void Rest() {
			X = Y = 0;
			StringBuffer.setLength( 0 );
			ClearCache();
			MeasureTextMaxHeight = 0;
		}

		public void Release() {
			StringBuffer.setLength( 0 );
			StringBuffer = null;
			CacheMeasureText = null;
			CacheMeasureTextPosition = null;
		}
	}
}
