package App;

import android.graphics.Bitmap;

import App.Ui.UiImageLoader;
import Util.ColorUtil;

public class Color
{
	public static int TitleTextColor = android.graphics.Color.WHITE;
	public static int BodyTextColor = 0xB3FFFFFF;
	public static int BackgroundColor = 0xFF2E2E2E;

	// The background comes from the picture's palette; the text is dark on a light background and
	// white on a dark one, the body text a little fainter than the title.
	public static void calculateColor(Bitmap Bitmap)
	{
		BackgroundColor = UiImageLoader.CalculateColor(Bitmap);
		if (ColorUtil.IsLightColor(BackgroundColor))
		{
			TitleTextColor = 0xFF212121;
			BodyTextColor = 0xB3212121;
		}
		else
		{
			TitleTextColor = android.graphics.Color.WHITE;
			BodyTextColor = 0xB3FFFFFF;
		}
	}
}
