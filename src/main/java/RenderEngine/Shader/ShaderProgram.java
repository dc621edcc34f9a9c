package RenderEngine.Shader;

import android.opengl.GLES20;

/**
 * A Shader whose uniforms can also be set by name. Like Shader, every call needs a GL context
 * current on the calling thread.
 */
public class ShaderProgram extends Shader
{
	public ShaderProgram(String vertexShaderCode, String fragmentShaderCode)
	{
		super(vertexShaderCode, fragmentShaderCode);
	}

	public int getAttributeLocation(String name)
	{
		return getAttribLocation(name);
	}

	/**
	 * Sets an int (or sampler unit) uniform of this program, which must be bound.
	 */
	public void setUniformi(int location, int value)
	{
		GLES20.glUniform1i(location, value);
	}

	public void setUniformi(String name, int value)
	{
		setUniformi(getUniformLocation(name), value);
	}

	/**
	 * Sets a 4x4 matrix uniform from a column-major float[16].
	 */
	public void setUniformMatrix4(String name, float[] matrix)
	{
		GLES20.glUniformMatrix4fv(getUniformLocation(name), 1, false, matrix, 0);
	}
}
