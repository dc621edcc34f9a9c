package RenderEngine.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ByteBufferHelper
{
	/**
	 * A direct buffer in native byte order holding data, positioned at 0, as GL vertex pointers
	 * need.
	 */
	public static FloatBuffer newFloatBuffer(float[] data)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}
}
