package UI.Core.Units;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/*
 * 尺寸单位
 * 
 ****************************************/
public class Unit {
	/** 尺寸单位 - [像素] 与 [dp \ dip 设备独立像素] 之间的比率 **/
	public static float density = 3.0F;
	/** 尺寸单位 - [px, 像素] 与 [sp 文本像素] 之间的比率 **/
	public static float scaledDensity = 3.0F;

	/**
	 * Call this before any DP or SP conversion, or both ratios stay at the default 3.0.
	 */
	public static void update(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Unit.density = dm.density;
		// Converting 1 sp gives the pixels per sp, font scale included.
		Unit.scaledDensity = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 1F, dm);
	}
}
