/*
 * Builds a full-surface vertex array scaled to the surface's aspect ratio and wraps GLES20 texture
 * calls. These create and configure textures, upload bitmaps, allocate empty mipmapped storage,
 * attach a texture to a sampler uniform and delete it. The creation helpers bind a texture only
 * while they configure and fill it. The float arrays hold 6 vertices of 4 floats each: x, y, s, t.
 */
package RenderEngine.Util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper
{
	/**
	 * 得到顶点和纹理坐标
	 * 假定：纹理就是使用屏幕进行处理
	 */
	public static final float[] GetVerticesAndTextureCoordinates(final int Width, final int Height)
	{
		float ShaderLeft, ShaderRight, ShaderTop, ShaderBottom;
		// The shorter side spans the scaled range and the longer side spans -1 to 1. For example,
		// 1080 × 1920 gives a ratio of 0.5625, so x runs from -0.5625 to 0.5625 and y from -1 to
		// 1.
		if (Width <= Height)
		{
			final float AspectRatio = (float) Width / Height;
			ShaderLeft = -AspectRatio;
			ShaderRight = AspectRatio;
			ShaderTop = 1.0f;
			ShaderBottom = -1.0f;
		}
		else
		{
			final float AspectRatio = (float) Height / Width;
			ShaderLeft = -1.0f;
			ShaderRight = 1.0f;
			ShaderTop = AspectRatio;
			ShaderBottom = -AspectRatio;
		}
		// The center comes first and the bottom-left corner repeats at the end, which closes the
		// outline in a triangle-fan layout. Texture t is 1 at the bottom and 0 at the top,
		// matching a bitmap whose top row sits at t = 0.
		final float[] VerticesData =
			{   //  顶点位置、纹理坐标
				0.0f, 0.0f, 0.5f, 0.5f,    //  边界中心
				ShaderLeft, ShaderBottom, 0.0f, 1.0f,   //  左下角
				ShaderRight, ShaderBottom, 1.0f, 1.0f,   //  右下角
				ShaderRight, ShaderTop, 1.0f, 0.0f,   //  右上角
				ShaderLeft, ShaderTop, 0.0f, 0.0f,   //  左上角
				ShaderLeft, ShaderBottom, 0.0f, 1.0f   //  左下角
			};
		return VerticesData;
	}

	/**
	 * Writes the same 24 values into the caller's array instead of allocating one, so the array
	 * needs at least 24 elements.
	 */
	public static final void GetVerticesAndTextureCoordinates(float[] VerticesData, final int Width, final int Height)
	{
		float ShaderLeft, ShaderRight, ShaderTop, ShaderBottom;
		if (Width <= Height)
		{
			final float AspectRatio = (float) Width / Height;
			ShaderLeft = -AspectRatio;
			ShaderRight = AspectRatio;
			ShaderTop = 1.0f;
			ShaderBottom = -1.0f;
		}
		else
		{
			final float AspectRatio = (float) Height / Width;
			ShaderLeft = -1.0f;
			ShaderRight = 1.0f;
			ShaderTop = AspectRatio;
			ShaderBottom = -AspectRatio;
		}
		VerticesData[0] = 0.0f;
		VerticesData[1] = 0.0f;
		VerticesData[2] = 0.5f;
		VerticesData[3] = 0.5f;

		VerticesData[4] = ShaderLeft;
		VerticesData[5] = ShaderBottom;
		VerticesData[6] = 0.0f;
		VerticesData[7] = 1.0f;

		VerticesData[8] = ShaderRight;
		VerticesData[9] = ShaderBottom;
		VerticesData[10] = 1.0f;
		VerticesData[11] = 1.0f;

		VerticesData[12] = ShaderRight;
		VerticesData[13] = ShaderTop;
		VerticesData[14] = 1.0f;
		VerticesData[15] = 0.0f;

		VerticesData[16] = ShaderLeft;
		VerticesData[17] = ShaderTop;
		VerticesData[18] = 0.0f;
		VerticesData[19] = 0.0f;

		VerticesData[20] = ShaderLeft;
		VerticesData[21] = ShaderBottom;
		VerticesData[22] = 0.0f;
		VerticesData[23] = 1.0f;
	}

	public static int CreateTexture(Bitmap Bitmap)
	{
		final int GL_TEXTURE_TARGET = GLES20.GL_TEXTURE_2D;
		final int[] TextureHandles = CreateTextures(GL_TEXTURE_TARGET, 1, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindTexture(GL_TEXTURE_TARGET, TextureHandles[0]);
		// GLUtils.texImage2D takes the format and size from the bitmap; the texture is unbound
		// again before the handle is returned.
		GLUtils.texImage2D(GL_TEXTURE_TARGET, 0, Bitmap, 0);
		GLES20.glBindTexture(GL_TEXTURE_TARGET, 0);
		return TextureHandles[0];
	}

	/**
	 * Same upload as the default overload, but with caller-chosen filters and wrap modes.
	 */
	public static int CreateTexture(Bitmap Bitmap, final int MinFilter, final int MagFilter, final int WrapS, final int WrapT)
	{
		final int TextureTarget = GLES20.GL_TEXTURE_2D;
		final int[] TextureHandles = CreateTextures(TextureTarget, 1, MinFilter, MagFilter, WrapS, WrapT);
		GLES20.glBindTexture(TextureTarget, TextureHandles[0]);
		GLUtils.texImage2D(TextureTarget, 0, Bitmap, 0);
		GLES20.glBindTexture(TextureTarget, 0);
		return TextureHandles[0];
	}

	public static int[] CreateTextures(int TextureTarget, final int Count, final int MinFilter, final int MagFilter, final int WrapS, final int WrapT)
	{
		// Each name is generated into its own slot in turn; a Count of 0 returns an empty array
		// without any GL call.
		final int[] TextureHandles = new int[Count];
		for (int index = 0; index < Count; ++index)
		{
			GLES20.glGenTextures(1, TextureHandles, index);
			GLES20.glBindTexture(TextureTarget, TextureHandles[index]);
			GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, MinFilter);
			GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, MagFilter);
			GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_WRAP_S, WrapS);
			GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_WRAP_T, WrapT);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
		return TextureHandles;
	}

	public static int CreateTexture2(Bitmap Bitmap)
	{
		final int[] TextureHandle = new int[1];
		final int TextureTarget = GLES20.GL_TEXTURE_2D;
		GLES20.glGenTextures(1, TextureHandle, 0);
		GLES20.glBindTexture(TextureTarget, TextureHandle[0]);
		// A mipmapped minification filter needs the full mip chain, which is why glGenerateMipmap
		// runs right after the upload.
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(TextureTarget, 0, Bitmap, 0);
		GLES20.glGenerateMipmap(TextureTarget);
		GLES20.glBindTexture(TextureTarget, 0);
		return TextureHandle[0];
	}

	public static void GenerateMipMap(int[] TextureID, final int Offset, final int Width, final int Height)
	{
		GenerateMipMap(TextureID, Offset, Width, Height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
	}

	/**
	 * Stores the new name in TextureID[Offset], allocates Width × Height storage with no pixel
	 * data, then builds the mip chain for it.
	 */
	public static void GenerateMipMap(int[] TextureID, final int Offset, final int Width, final int Height, final int Format, final int Type)
	{
		final int TextureTarget = GLES20.GL_TEXTURE_2D;
		GLES20.glGenTextures(1, TextureID, Offset);
		GLES20.glBindTexture(TextureTarget, TextureID[Offset]);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(TextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(TextureTarget, 0, GLES20.GL_RGBA, Width, Height, 0, Format, Type, null);
		GLES20.glGenerateMipmap(TextureTarget);
		GLES20.glBindTexture(TextureTarget, 0);
	}

	public static void SetTextureToShaderUniforms(int Uniform_TextureUnit, int TextureID)
	{
		// This overload always uses unit 0; the sampler uniform receives the unit index, not the
		// texture name.
		int TextureUnit = 0;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TextureUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureID);
		GLES20.glUniform1i(Uniform_TextureUnit, TextureUnit);
	}

	/**
	 * glUniform1i acts on the program currently in use, so the shader must be bound before this
	 * call.
	 */
	public static void SetTextureToShaderUniforms(int TextureUnit, int Uniform_TextureUnit, int TextureHandle)
	{
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + TextureUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureHandle);
		GLES20.glUniform1i(Uniform_TextureUnit, TextureUnit);
	}

	public static void DeleTexture(int TextureHandle)
	{
		// glDeleteTextures takes an array, so the single handle is wrapped in a one-element array.
		final int[] TextureHandles = {TextureHandle};
		GLES20.glDeleteTextures(1, TextureHandles, 0);
	}
}
