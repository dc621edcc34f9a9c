/*
 * Builds and caches the player's control icons: framework Icon objects loaded from the resource
 * IDs in ResourcesID, an app icon, and four bitmaps (previous, next, pause, play) drawn in code
 * with Canvas paths. CreateIcon fills these caches once an application Context is known.
 * ChangeIconColor re-tints every cached Icon and replaces each bitmap with a tinted copy, and
 * getIcon reads icons back out of the map. The state is static and shared by all callers, and most
 * of it is touched under the Icon class lock. Save renders larger black copies of the four drawn
 * shapes and writes them as PNG files.
 */
package music.hifistatus;

import App.Application;
import App.Ui.Settings;

import UI.Support.PathCompat;

import Util.FileHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.util.HashMap;

//通用图标
public class Icon 
{
	/**
	 * Application context used for all icon loading. It is set from the first non-null context
	 * seen by getInstance or CreateIcon and then kept for the life of the process, so an Activity
	 * is never held here.
	 */
	private static Context Context;
	/**
	 * Tint color, opaque gray until ChangeIconColor sets it. CreateIcon applies it to newly loaded
	 * resource icons only once Tinted is true.
	 */
	private static int Color= 0xff5d5d5d;
	/**
	 * Becomes true on the first ChangeIconColor call on API 26+. After that CreateIcon tints icons
	 * as it loads them, and ChangeIconColor returns early when asked for the color already in use.
	 */
	private static boolean Tinted = false;
	/**
	 * Maps a resource ID to its framework Icon. Values are stored as Object and checked with
	 * instanceof whenever they are read.
	 */
	private static HashMap<Integer, Object> HashMap = new HashMap<>();
	/**
	 * Resource IDs to load as icons. While it is null, the resource loops in CreateIcon and
	 * ChangeIconColor are skipped.
	 */
	static int[]ResourcesID =null;
	
	private Icon instance;
	/**
	 * Stores the application context in the shared static field on first use and lazily creates
	 * one Icon in this object's own instance field. Returns null for a null context or if anything
	 * throws.
	 */
	public synchronized Icon getInstance(Context context)
	{
		if(context == null)
		{
			return null;
		}

		try
		{
			synchronized (context)
			{
				// Shares the field with CreateIcon, so whichever call runs first fixes the
				// context.
				if (Context == null)
				{//不会释放
					Context = context.getApplicationContext();
				}
				if (instance == null)
				{
					instance = new Icon();
				}
				return instance;
			}
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Loads the resource icons and draws the control bitmaps into the static caches. Returns
	 * without work if no context has ever been supplied. Repeated calls rebuild only the app icon
	 * and bitmaps that are still null, but they reload every resource ID and overwrite its map
	 * entry.
	 */
	public synchronized static void CreateIcon(Context context)
	{
		synchronized (Icon.class)
		{//不会释放
			if(context != null && Context == null)
			{
				Context = context.getApplicationContext();
			}
			if(Context == null)
			{
				return;
			}
			// Framework Icon objects are only built on API 26+. Below that level only the four
			// bitmaps are created.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				if (ResourcesID != null)
				{
					// The try wraps the whole loop, so one failing ID leaves every later ID
					// unloaded and shows a short toast.
					try
					{
						for (int ID : ResourcesID)
						{
							android.graphics.drawable.Icon icon = android.graphics.drawable.Icon.createWithResource(Context, ID);
							if (icon != null)
							{
								// Icons loaded after a color change get the current tint, so they
								// match the icons ChangeIconColor already re-tinted.
								if (Tinted)
								{
									icon = icon.setTintList(ColorStateList.valueOf(Color));
								}
								HashMap.put(ID, icon);
							}
						}
					}
					catch (Exception Exception)
					{
						if(Context != null)
						{
							Toast.makeText(Context, "创建 Icon 出错：" + Exception.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				if(AppIcon == null)
				{
					AppIcon = android.graphics.drawable.Icon.createWithResource(Context, R.drawable.svg_audio);
				}
			}
			// Bitmaps are drawn in black. The sizes set their pixel dimensions: 100 for the skip
			// arrows, 80 for pause and 70 for play.
			if(BitmapPreviousMusic == null)
			{
				BitmapPreviousMusic = GetPreviousMusicOrNextMusicIcon(100, 100, false);
			}
			if(BitmapNextMusic == null)
			{
				BitmapNextMusic = GetPreviousMusicOrNextMusicIcon(100, 100, true);
			}
			if(BitmapPause == null)
			{
				// Progress 1 gives the two-bar pause shape and 0 gives the play triangle;
				// GetPlayIcon takes these values.
				BitmapPause = GetPlayIcon(80, 80, 1f);
			}
			if(BitmapPlay == null)
			{
				BitmapPlay = GetPlayIcon(70, 70, 0f);
			}
		}
	}
	@RequiresApi(api = Build.VERSION_CODES.O)
	static android.graphics.drawable.Icon AppIcon;
	
	/**
	 * ChangeIconColor recycles these bitmaps and replaces them, so a caller that kept an older
	 * reference is left holding a recycled bitmap.
	 */
	static Bitmap BitmapPreviousMusic;
	static Bitmap BitmapNextMusic;
	static Bitmap BitmapPause;
	static Bitmap BitmapPlay;

	/**
	 * Renders fresh copies at export sizes (128 for the arrows, 118 for pause, 104 for play) and
	 * writes each as a PNG into the folder from Settings.GetActivityWallPaperImageFilePath. The
	 * cached bitmaps and the tint color are not used, so the files are black.
	 */
	public static void Save() {
		Bitmap png_previous_music = null;
		if (png_previous_music == null) {
			png_previous_music = GetPreviousMusicOrNextMusicIcon(128, 128, false);
		}
		Bitmap png_next_music = null;
		if (png_next_music == null) {
			png_next_music = GetPreviousMusicOrNextMusicIcon(128, 128, true);
		}
		Bitmap png_pause = null;
		if (png_pause == null) {
			png_pause = GetPlayIcon(118, 118, 1f);
		}
		Bitmap png_play = null;
		if (png_play == null) {
			png_play = GetPlayIcon(104, 104, 0f);
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		String SavePath = Settings.GetActivityWallPaperImageFilePath(Application.context);
		FileHelper.saveBitmap(png_previous_music, format, SavePath + "/previous_music.png");
		FileHelper.saveBitmap(png_next_music, format, SavePath + "/next_music.png");
		FileHelper.saveBitmap(png_pause, format, SavePath + "/pause_music.png");
		FileHelper.saveBitmap(png_play, format, SavePath + "/play_music.png");
		// These bitmaps are local to this call, so they are freed as soon as they are written.
		png_previous_music.recycle();
		png_next_music.recycle();
		png_pause.recycle();
		png_play.recycle();
	}

	/**
	 * On API 26+, re-tints every resource icon, the app icon and the four bitmaps with newColor.
	 * Below API 26 it does nothing at all: the color is not stored and the bitmaps stay as drawn.
	 */
	public synchronized static void ChangeIconColor(int newColor)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			synchronized (Icon.class)
			{
				// Once tinted, passing the current color changes nothing, so the bitmaps keep their
				// present colors.
				if(Tinted && newColor == Color)
				{
					return;
				}
				// Set before tinting, so a later CreateIcon also tints any icons it loads with
				// this color.
				Tinted = true;
				Color = newColor;
				ColorStateList colorStateList = ColorStateList.valueOf(Color);
				if (ResourcesID != null)
				{
					try
					{
						for (int ID : ResourcesID)
						{
							// An ID missing from the map, for example before CreateIcon or after
							// Release, is loaded here so it can still be tinted.
							Object object = HashMap.get(ID);
							android.graphics.drawable.Icon icon = null;
							if (object != null && object instanceof android.graphics.drawable.Icon)
							{
								icon = (android.graphics.drawable.Icon) object;
							}
							else
							{
								icon = android.graphics.drawable.Icon.createWithResource(Context, ID);
								if (icon != null)
								{
									HashMap.put(ID, icon);
								}
							}
							if (icon != null)
							{
								// The Icon returned by setTintList is what gets stored back in the
								// map.
								icon = icon.setTintList(colorStateList);
								HashMap.put(ID, icon);
							}
						}
					}
					catch (Exception Exception)
					{
						if(Context != null)
						{
							Toast.makeText(Context, "改变 Icon 颜色出错：" + Exception.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (AppIcon != null)
				{
					AppIcon = AppIcon.setTintList(colorStateList);
				}
				if(BitmapPreviousMusic != null)
				{
					// MakeTintBitmap recycles the old bitmap and returns a new one, so each field
					// must be reassigned. Leaving the old reference in place would point at freed
					// pixels.
					BitmapPreviousMusic = MakeTintBitmap(BitmapPreviousMusic, newColor, true);
				}
				if(BitmapNextMusic != null)
				{
					BitmapNextMusic = MakeTintBitmap(BitmapNextMusic, newColor,true);
				}
				if(BitmapPause != null)
				{
					BitmapPause = MakeTintBitmap(BitmapPause, newColor, true);
				}
				if(BitmapPlay != null)
				{
					BitmapPlay = MakeTintBitmap(BitmapPlay, newColor, true);
				}
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public synchronized static android.graphics.drawable.Icon getIcon(int ID)
	{
		if(HashMap == null)
		{
			return null;
		}
		Object object = HashMap.get(ID);
		if(object != null && object instanceof android.graphics.drawable.Icon)
		{
			return (android.graphics.drawable.Icon) object;
		}
		return null;
	}

	/**
	 * Empties only the resource icon map. AppIcon and the four bitmaps stay cached, and a later
	 * CreateIcon or ChangeIconColor reloads the map entries.
	 */
	public static void Release()
	{
		synchronized (Icon.class)
		{
			if(HashMap != null)
			{
				HashMap.clear();
			}
		}
	}

	/**
	 * Draws the input through a color filter into a new bitmap of the same size and config.
	 * Returns null for null input.
	 */
	public static Bitmap MakeTintBitmap(Bitmap InputBitmap,int TintColor,boolean Recycle)
	{
		if(InputBitmap == null)
		{
			return null;
		}
		// Create an empty bitmap with the source dimensions and config
		Bitmap OutputBitmap = Bitmap.createBitmap(InputBitmap.getWidth(), InputBitmap.getHeight(), InputBitmap.getConfig());
		// Create a canvas with the destination dimensions
		Canvas canvas = new Canvas(OutputBitmap);
		// Create a paint with the tint
		Paint paint = new Paint();
		// SRC_IN keeps each pixel's alpha and replaces its color with TintColor, while transparent
		// areas stay transparent. For example, an opaque black pixel tinted with 0xff5d5d5d
		// becomes 0xff5d5d5d, and a fully transparent pixel stays transparent.
		paint.setColorFilter(new PorterDuffColorFilter(TintColor, PorterDuff.Mode.SRC_IN));
		// Draw the bitmap in the canvas
		canvas.drawBitmap(InputBitmap, 0, 0, paint);
		// With Recycle true the input is freed after drawing, so the caller must drop its
		// reference to it.
		if(Recycle)
		{
			InputBitmap.recycle();
		}
		return OutputBitmap;
	}
	//上一曲：IsNext=false
	//下一曲：IsNext=true
	//Width、Height 必须是一样的
	static Bitmap GetPreviousMusicOrNextMusicIcon(int Width, int Height,boolean IsNext)
	{
		// Draws two rounded triangles side by side, pointing right for next and left for previous.
		// Exceptions are swallowed, so the result is null if allocation failed and may be only
		// partly drawn otherwise.
		Bitmap bitmap=null;
		try
		{
			Canvas canvas = new Canvas();
			bitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setColor(android.graphics.Color.BLACK);
			int CanvasWidth=canvas.getWidth();
			int CanvasHeight=canvas.getHeight();
			final float Size = Math.min(CanvasWidth,CanvasHeight);
			final float TriangleWidth = Size*1.0f;
			final float TriangleHeight = Size*1.0f;
			final float TriangleHalfWidth=TriangleWidth/2.0f;
			final float TriangleHalfHeight=TriangleHeight/2.0f;
			final float RadiusPrecent = 0.26041666f;
			// Radius is the thickness of the rounded edge strokes, about 26% of the side: 26.04 px
			// for a 100 px icon.
			final float Radius = TriangleHeight*RadiusPrecent;
			Path path=new Path();
			path.reset();
			// Two full arcs in Radius-sized boxes at the top and bottom, joined by a Radius-wide
			// rectangle between their centers, form one rounded stroke down the left edge.
			PathCompat.addArc(path, 0, 0,  Radius, Radius,    0, 360);//左上
			PathCompat.addArc(path, 0, TriangleHeight - Radius,  Radius, TriangleHeight,    0, 360);//左下
			path.addRect(0, Radius / 2f,  Radius, TriangleHeight - Radius / 2f, Path.Direction.CW);
			final Path TrianglePath=new Path();//左上上
			TrianglePath.reset();
			// TrianglePath fills the inside of the triangle: it runs from the top stroke end to
			// the right tip at mid-height and on to the bottom stroke end.
			TrianglePath.moveTo(Radius / 2f,Radius / 2f);//左上
			TrianglePath.lineTo(TriangleHeight - Radius,TriangleHalfHeight);//中右
			TrianglePath.lineTo(Radius / 2f,TriangleHeight - Radius / 2f);//左下
			TrianglePath.close();
			paint.setColor(android.graphics.Color.BLACK);
			// Height of an equilateral triangle with side TriangleWidth. For 100 px this is 86.60,
			// which leaves TranslationX at 13.40 and translateX at 86.60.
			final float triangleCenterLineHeight= (float) (Math.sqrt(3) * TriangleWidth  / 2f);
			final float TranslationX=TriangleWidth -triangleCenterLineHeight;
			final float translateX=TriangleWidth -TranslationX;
			final int SaveCount=canvas.save();
			// Previous reuses the same drawing rotated 180 degrees about the center, so it points
			// left.
			if (!IsNext) {//Rotated
				canvas.rotate(-180f, TriangleHalfWidth, TriangleHalfHeight);
			}
			// Shifting by half the unused width (6.70 px at 100) centers the pair horizontally.
			// The 0.5 scale about the left mid-height point halves each triangle while keeping it
			// vertically centered.
			canvas.translate(TranslationX/2f, 0f);
			canvas.scale(0.5f,0.5f,0f,TriangleHalfHeight);
			float translateTriangleOffsetX = 0f;
			float translateTriangleScale=1f;
			int SaveTriangle=canvas.save();
			canvas.translate(translateTriangleOffsetX, 0f);//水平平移
			canvas.scale(translateTriangleScale, translateTriangleScale,TriangleHalfWidth, TriangleHalfHeight);//没有动画, 不需要缩放
			// The stroke drawn as-is is the left edge. Rotated -60 degrees about its top end it
			// becomes the upper edge, and a further -60 rotation turns it into the lower edge.
			canvas.drawPath(path, paint);//左上
			int SaveCountTriangle=canvas.save();
			canvas.rotate(-60,Radius/2f,Radius/2f);
			canvas.drawPath(path, paint);//中上
			//中下
			final float triangleCenterLineHeight2= (float) (Math.sqrt(3) * CanvasWidth  / 2f);
			final float TranslationX2=CanvasWidth-triangleCenterLineHeight2;
			// This pivot uses the canvas size rather than Size, so it lands correctly only on a
			// square bitmap.
			canvas.rotate(-60,Radius/2f,CanvasHeight-TranslationX2);
			canvas.drawPath(path,paint);
			canvas.restoreToCount(SaveCountTriangle);
			canvas.drawPath(TrianglePath, paint);//左上上
			canvas.restoreToCount(SaveTriangle);
			//第几个三角形
			translateTriangleOffsetX = translateX;
			translateTriangleScale=1f;
			SaveTriangle=canvas.save();
			canvas.translate(translateTriangleOffsetX, 0f);//水平平移
			canvas.scale(translateTriangleScale, translateTriangleScale,TriangleHalfWidth, TriangleHalfHeight);//没有动画, 不需要缩放
			canvas.drawPath(path, paint);//左上
			SaveCountTriangle=canvas.save();
			canvas.rotate(-60,Radius/2f,Radius/2f);
			canvas.drawPath(path, paint);//中上
			//中下
			final float triangleCenterLineHeight3= (float) (Math.sqrt(3) * CanvasWidth  / 2f);
			final float TranslationX3=CanvasWidth-triangleCenterLineHeight3;
			canvas.rotate(-60,Radius/2f,CanvasHeight-TranslationX3);
			canvas.drawPath(path,paint);
			canvas.restoreToCount(SaveCountTriangle);
			canvas.drawPath(TrianglePath, paint);//左上上
			canvas.restoreToCount(SaveTriangle);
			canvas.restoreToCount(SaveCount);
		}
		catch(Exception exception)
		{
			 
		}
		return bitmap;
	}
	/**
	 * Draws one frame between play and pause. AnimationProgress 0 gives a right-pointing triangle
	 * with rounded corners, 1 gives two parallel bars, and values in between blend the two.
	 * Exceptions are swallowed as in the arrow method.
	 */
	static Bitmap GetPlayIcon(int Width, int Height,float AnimationProgress)
	{
		Bitmap bitmap=null;
		try
		{
			Canvas canvas = new Canvas();
			bitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setColor(android.graphics.Color.BLACK);
			int CanvasWidth=canvas.getWidth();
			int CanvasHeight=canvas.getHeight();
			final float Size = Math.min(CanvasWidth,CanvasHeight);
			final float TriangleWidth = Size*1.0f;
			final float TriangleHeight = Size*1.0f;
			final float TriangleHalfWidth=TriangleWidth/2f;
			final float TriangleHalfHeight=TriangleHeight/2f;
			final float RadiusPrecent = 0.26041666f;
			final float Radius = TriangleHeight*RadiusPrecent;
			Path path0=new Path();
			paint.setColor(android.graphics.Color.BLACK);
			final float triangleCenterLineHeight0= (float) (Math.sqrt(3) * TriangleWidth / 2f);
			final float TranslationX0=TriangleWidth-triangleCenterLineHeight0;
			final int SaveCount=canvas.save();
			// The rotation grows with progress, from 0 at play to -90 at pause, turning the
			// horizontal bars upright. The shift by half of TranslationX0 and the 0.9 scale center
			// the shape with a margin.
			canvas.rotate(AnimationProgress * -90,TriangleHalfWidth,TriangleHalfHeight);
			canvas.translate(TranslationX0/2f,0f);
			canvas.scale(0.9f,0.9f,TriangleHalfWidth,TriangleHalfHeight);
			//-- 矩形部分 ---------
			final float aRectWidth=Radius;
			final float Interval=(Radius)/4f;
			// translateRect is the height of each half. At progress 0 it is TriangleHalfHeight, so
			// the halves meet at the middle and together span the full height. At 1 it shrinks to
			// Radius, the bar thickness, while translateRectSync pushes each half Radius/4 away
			// from the middle. For the 80 px pause icon this gives bars 20.83 thick with a 10.42
			// gap.
			final float translateRect=(TriangleHalfHeight-aRectWidth)*(1f-AnimationProgress)+aRectWidth;
			final float translateRectSync=Interval*AnimationProgress;
			final float RadiusXY = translateRect/2f;
			path0.reset();
			float LeftTopRadius=RadiusXY/2f;
			float LeftBottomRadius=RadiusXY/2f;
			float RightTopRadius=RadiusXY/2f;
			float RightBottomRadius=RadiusXY/2f;
			final float LeftOuterringRadiusSync=RadiusXY/2f;
			float RightOuterringRadiusSync=RadiusXY/2f;
			float LeftBottom2RadiusSync=RadiusXY/2f;
			float RightBottom2RadiusSync=RadiusXY/2f;
			// The inner corners scale with progress. At play they are zero, so the two halves join
			// along the middle without a notch.
			LeftBottomRadius *= AnimationProgress;//渐变
			RightBottomRadius *= AnimationProgress;
			//上
			path0.moveTo(LeftTopRadius,TriangleHalfHeight-translateRect-translateRectSync);//左上
			path0.lineTo(triangleCenterLineHeight0-RightTopRadius*AnimationProgress,TriangleHalfHeight-translateRectSync-translateRect*AnimationProgress);//中上
			path0.lineTo(triangleCenterLineHeight0-RightTopRadius*AnimationProgress,TriangleHalfHeight-translateRectSync-(translateRect-RightTopRadius)*AnimationProgress);//中上
			path0.lineTo(triangleCenterLineHeight0,TriangleHalfHeight-translateRectSync-(translateRect-RightTopRadius)*AnimationProgress);//右上
			path0.lineTo(triangleCenterLineHeight0,TriangleHalfHeight-translateRectSync-RightBottomRadius);//右中
			path0.lineTo(triangleCenterLineHeight0-RightBottomRadius,TriangleHalfHeight-translateRectSync-RightBottomRadius);//中下
			path0.lineTo(triangleCenterLineHeight0-RightBottomRadius,TriangleHalfHeight-translateRectSync);//中下
			path0.lineTo(LeftBottomRadius,TriangleHalfHeight-translateRectSync);//左下
			path0.lineTo(LeftBottomRadius,TriangleHalfHeight-translateRectSync-LeftBottomRadius);//左下
			path0.lineTo(0,TriangleHalfHeight-translateRectSync-LeftBottomRadius);//左下
			path0.lineTo(0,TriangleHalfHeight-translateRect-translateRectSync+LeftTopRadius);//左上
			path0.lineTo(LeftTopRadius,TriangleHalfHeight-translateRect-translateRectSync+LeftTopRadius);//左上
			//起点
			path0.lineTo(LeftTopRadius,TriangleHalfHeight-translateRect-translateRectSync);//左上
			//left-top
			PathCompat.addArc(path0,0,TriangleHalfHeight-translateRectSync-translateRect,Math.min(LeftTopRadius+LeftOuterringRadiusSync,Radius),TriangleHalfHeight-translateRectSync-translateRect+Math.min(LeftTopRadius+LeftOuterringRadiusSync,Radius),180,360);//左上肥肠扇形//上
			//right-top
			PathCompat.addArc(path0,triangleCenterLineHeight0-Math.min(RightTopRadius+RightOuterringRadiusSync,Radius)*AnimationProgress,TriangleHalfHeight-translateRectSync-translateRect*AnimationProgress,triangleCenterLineHeight0,TriangleHalfHeight-translateRectSync-(translateRect-Math.min(RightTopRadius+RightOuterringRadiusSync,Radius))*AnimationProgress,0,360);//右上肥肠扇形//上
			//left-bottom2R
			PathCompat.addArc(path0,0,TriangleHalfHeight-translateRectSync-LeftBottomRadius-LeftBottom2RadiusSync*AnimationProgress,LeftBottomRadius+LeftBottom2RadiusSync*AnimationProgress,TriangleHalfHeight-translateRectSync,90,270);//左下肥肠扇形//上
			//Right-bottom2
			PathCompat.addArc(path0,triangleCenterLineHeight0-RightBottomRadius-RightBottom2RadiusSync*AnimationProgress,TriangleHalfHeight-translateRectSync-RightBottomRadius-RightBottom2RadiusSync*AnimationProgress,triangleCenterLineHeight0,TriangleHalfHeight-translateRectSync,0,360);//上
			//下
			path0.moveTo(0,TriangleHalfHeight+translateRectSync);//左上
			path0.lineTo(triangleCenterLineHeight0-RightBottomRadius,TriangleHalfHeight+translateRectSync);//中上
			path0.lineTo(triangleCenterLineHeight0-RightBottomRadius,TriangleHalfHeight+translateRectSync+RightBottomRadius);//中上
			path0.lineTo(triangleCenterLineHeight0,TriangleHalfHeight+translateRectSync+RightBottomRadius);//右上
			path0.lineTo(triangleCenterLineHeight0,TriangleHalfHeight+translateRectSync+(translateRect-RightTopRadius)*AnimationProgress);//右中
			path0.lineTo(triangleCenterLineHeight0-RightTopRadius*AnimationProgress,TriangleHalfHeight+translateRectSync+(translateRect-RightTopRadius)*AnimationProgress);//中下
			path0.lineTo(triangleCenterLineHeight0-RightTopRadius*AnimationProgress,TriangleHalfHeight+translateRectSync+translateRect*AnimationProgress);//中下
			path0.lineTo(LeftTopRadius,TriangleHalfHeight+translateRectSync+translateRect);//左下
			path0.lineTo(LeftTopRadius,TriangleHalfHeight+translateRectSync+(translateRect-LeftTopRadius));//左下
			path0.lineTo(0,TriangleHalfHeight+translateRectSync+(translateRect-LeftTopRadius));//左下
			path0.lineTo(0,TriangleHalfHeight+translateRectSync+LeftBottomRadius);//左上
			path0.lineTo(LeftBottomRadius,TriangleHalfHeight+translateRectSync+LeftBottomRadius);//左上
			path0.lineTo(LeftBottomRadius,TriangleHalfHeight+translateRectSync);//左上
			PathCompat.addArc(path0,0,TriangleHalfHeight+translateRectSync,LeftBottomRadius+LeftBottom2RadiusSync*AnimationProgress,(TriangleHalfHeight+translateRectSync)+LeftBottomRadius+LeftBottom2RadiusSync*AnimationProgress,0,360);//左下肥肠扇形//下
			PathCompat.addArc(path0,triangleCenterLineHeight0-RightBottomRadius-RightBottom2RadiusSync*AnimationProgress,TriangleHalfHeight+translateRectSync,triangleCenterLineHeight0,(TriangleHalfHeight+translateRectSync)+RightBottomRadius+RightBottom2RadiusSync*AnimationProgress,0,360);//右下肥肠扇形//下
			PathCompat.addArc(path0,0,TriangleHalfHeight+translateRectSync+translateRect-Math.min(LeftTopRadius+LeftOuterringRadiusSync,Radius),Math.min(LeftTopRadius+LeftOuterringRadiusSync,Radius),TriangleHalfHeight+translateRectSync+translateRect,0,360);//左上肥肠扇形//下
			PathCompat.addArc(path0,triangleCenterLineHeight0-Math.min(RightTopRadius+RightOuterringRadiusSync,Radius)*AnimationProgress,TriangleHalfHeight+translateRectSync+(translateRect-Math.min(RightTopRadius+RightOuterringRadiusSync,Radius))*AnimationProgress,triangleCenterLineHeight0,TriangleHalfHeight+translateRectSync+translateRect*AnimationProgress,0,360);//右上肥肠扇形//下
			//-------------------------
			paint.setColor(android.graphics.Color.BLACK);
			canvas.drawPath(path0, paint);
			//《肥肠嘴巴》
			path0.reset();
			// The mouth strips are rounded bars of thickness MouthRadius along the top and bottom
			// edges. Rotated by ±30 degrees at play, they lie along the triangle's slanted sides;
			// MouthRadius is zero at pause, so they draw nothing.
			final float MouthRadius=(1f-AnimationProgress)*Radius;
			final float top=TriangleHalfHeight-translateRectSync-translateRect;
			// right overshoots the tip by TranslationX0 at play and pulls back as progress rises,
			// while left moves in from 0.
			float right=triangleCenterLineHeight0+TranslationX0*(1f-AnimationProgress);
			final float left=TranslationX0*AnimationProgress;//渐变
			//上
			PathCompat.addArc(path0,left,top,left+MouthRadius,top+MouthRadius,	0, 360);//左上
			PathCompat.addArc(path0,right-Radius,top,right-left,top+MouthRadius,0, 360);//右上
			path0.addRect(Radius/2f,top,right-Radius/2f,top+MouthRadius,Path.Direction.CW);//上
			int SaveT= canvas.save();
			canvas.rotate(30*(1f-AnimationProgress),TranslationX0,TranslationX0);
			canvas.drawPath(path0,paint);
			canvas.restoreToCount(SaveT);
			//顺时针旋转  中间是三角  👄
			//下
			path0.reset();
			// down is the bottom edge of the lower half, mirroring top.
			final float down=TriangleHalfHeight+translateRectSync+translateRect;
			right=triangleCenterLineHeight0+TranslationX0*(1f-AnimationProgress);
			PathCompat.addArc(path0,left,down-MouthRadius,left+MouthRadius,down,	0, 360);//左下
			PathCompat.addArc(path0,right-Radius,down-MouthRadius,right-left,down,0, 360);//右下
			path0.addRect(Radius/2f,down-MouthRadius,right-Radius/2f,down,Path.Direction.CW);//下
			SaveT=canvas.save();
			canvas.rotate(-30*(1f-AnimationProgress),TranslationX0,down-Radius/2f);
			canvas.drawPath(path0,paint);
			//逆时针旋转  中间是三角  👄
			canvas.restoreToCount(SaveT);
			//---------------------------------------
			canvas.restoreToCount(SaveCount);
		}
		catch(Exception exception)
		{
			 
		}
		// Null only if creating the bitmap failed; a drawing error still returns the partly drawn
		// bitmap.
		return bitmap;
	}
}
