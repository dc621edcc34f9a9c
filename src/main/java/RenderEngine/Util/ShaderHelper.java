package RenderEngine.Util;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ShaderHelper
{
	/**
	 * Points the attribute at interleaved float data: componentCount floats starting at float
	 * dataOffset, stride bytes apart. The buffer is left at position 0.
	 */
	public static void setAttributeLocation(FloatBuffer buffer, int dataOffset, int attributeLocation, int componentCount, int stride)
	{
		buffer.position(dataOffset);
		GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, buffer);
		GLES20.glEnableVertexAttribArray(attributeLocation);
		buffer.position(0);
	}
}
