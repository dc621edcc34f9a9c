package RenderEngine.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsHelper
{
	/**
	 * The UTF-8 text of an asset file, or null when it can't be read.
	 */
	public static String readTextFileFromAssets(Context context, String fileName)
	{
		try (InputStream stream = context.getAssets().open(fileName))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = stream.read(buffer)) != -1)
				out.write(buffer, 0, read);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e)
		{
			return null;
		}
	}
}
