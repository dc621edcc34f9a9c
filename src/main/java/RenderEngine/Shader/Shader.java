/*
 * Wraps an OpenGL ES 2.0 program object: the constructors either compile vertex and fragment
 * shader source or accept existing shader handles, then setup links them into one program, but
 * only when both handles are nonzero. A failure at any step leaves a zero handle and writes GL
 * info text into log, which getLog returns. After construction, bind makes the program current and
 * the location getters query it by name. destroy releases the program and both shaders, and
 * finalize calls it.
 */
package RenderEngine.Shader;

import RenderEngine.Models.Disposable;
import RenderEngine.Util.AssetsHelper;

import android.content.Context;
import android.opengl.GLES20;

public class Shader implements Disposable
{

	/**
	 * Zero when linking was skipped or failed, and again after destroy.
	 */
	protected int programObjectHandle;
	private int vertexShaderId, fragmentShaderId;
	/**
	 * True only when linking produced a nonzero program handle.
	 */
	protected boolean isCompiled;
	/**
	 * Null until a compile or link fails; compile failures append labeled messages, while a link
	 * failure replaces the whole text.
	 */
	private String log;

	/**
	 * 构造函数，直接构造着色器程序 <p>
	 * 这里，着色器的编译工作放在构造函数处理
	 * 
	 * @param vertexShaderCode 顶点着色器代码
	 * @param fragmentShaderCode 片段着色器代码
	 */
	public Shader(String vertexShaderCode, String fragmentShaderCode)
	{
		vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		setup();
	}

	/**
	 * 构造函数，由已编译的着色器构成着色器程序
	 */
	public Shader(int vertexShaderId, int fragmentShaderId)
	{
		// These handles pass to this object: destroy deletes them together with the program.
		this.vertexShaderId = vertexShaderId;
		this.fragmentShaderId = fragmentShaderId;
		setup();
	}

	//
	/////////////////////////////////////////////////////////////////////////

	/**
	 * 创建着色器程序 <p>
	 * 这里，着色器的编译工作放在构造函数处理
	 * 
	 * @param vertexFileName 顶点着色器代码文件名
	 * @param fragmentFileName 片段着色器代码文件名
	 */
	public static Shader createShaderFromAssets(Context context, String vertexFileName, String fragmentFileName)
	{
		// Both files are read as text from the app assets, then compiled exactly as in the
		// source-code constructor.
		String vertexShaderCode = AssetsHelper.readTextFileFromAssets(context, vertexFileName);
		String fragmentShaderCode = AssetsHelper.readTextFileFromAssets(context, fragmentFileName);
		return new Shader(vertexShaderCode, fragmentShaderCode);
	}

	//
	/////////////////////////////////////////////////////////////////////////

	@Override
	public void destroy()
	{
		// Clearing the current program first means the deletion below is not deferred while this
		// program is still in use.
		GLES20.glUseProgram(0);
		if (programObjectHandle != 0)
		{
			GLES20.glDeleteProgram(programObjectHandle);
			// Each handle is zeroed after deletion, so a second call, such as finalize after an
			// explicit destroy, deletes nothing.
			programObjectHandle = 0;
		}
		if (vertexShaderId != 0)
		{
			GLES20.glDeleteShader(vertexShaderId);
			vertexShaderId = 0;
		}
		if (fragmentShaderId != 0)
		{
			GLES20.glDeleteShader(fragmentShaderId);
			fragmentShaderId = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			destroy();
		}
		finally
		{
			super.finalize();
		}
	}

	//
	/////////////////////////////////////////////////////////////////////////

	private void setup()
	{
		// 两个着色器都编译成功时才链接程序
		if (vertexShaderId == 0 || fragmentShaderId == 0)
			isCompiled = false;
		else
		{
			programObjectHandle = linkProgram(vertexShaderId, fragmentShaderId);
			isCompiled = (programObjectHandle != 0);
		}
	}

	public String getLog()
	{
		// On a compiled program the stored text is replaced by the program info log; otherwise the
		// accumulated compile or link messages are returned, or null if nothing failed.
		if (isCompiled)
			log = GLES20.glGetProgramInfoLog(programObjectHandle);
		return log;
	}

	//
	/////////////////////////////////////////////////////////////////////////

	/**
	 * 启用着色器程序
	 */
	public void bind()
	{
		// When compilation failed the handle is 0, so this unbinds any current program.
		GLES20.glUseProgram(programObjectHandle);
	}

	public int getUniformLocation(String name)
	{
		return GLES20.glGetUniformLocation(programObjectHandle, name);
	}

	public int getAttribLocation(String name)
	{
		return GLES20.glGetAttribLocation(programObjectHandle, name);
	}

	public boolean isCompiled()
	{
		return isCompiled;
	}

	//
	/////////////////////////////////////////////////////////////////////////

	private int compileShader(int type, String shaderCode)
	{
		int shaderObjectHandle = GLES20.glCreateShader(type);
		// Every failure path returns 0, which setup reads as "do not link".
		if (shaderObjectHandle == 0)
			return 0;
		// 将源码添加到着色器并编译
		GLES20.glShaderSource(shaderObjectHandle, shaderCode);
		GLES20.glCompileShader(shaderObjectHandle);
		int[] compileStatus = new int[1];
		GLES20.glGetShaderiv(shaderObjectHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
		if (compileStatus[0] == 0)
		{
			if (log == null) log = "";
			String info = GLES20.glGetShaderInfoLog(shaderObjectHandle);
			// Messages can pile up: a failed vertex compile and a failed fragment compile give two
			// labeled sections in one string.
			log += (type == GLES20.GL_VERTEX_SHADER) ? "顶点着色器：\n" : "片段着色器：\n";
			log += info;
			// The failed shader object is deleted right away, so no handle to it remains.
			GLES20.glDeleteShader(shaderObjectHandle);
			return 0;
		}
		return shaderObjectHandle;
	}

	private int linkProgram(int vertexShaderId, int fragmentShaderId)
	{
		int programObjectHandle = GLES20.glCreateProgram();
		if (programObjectHandle == 0)
			return 0;
		// 关联顶点着色器
		GLES20.glAttachShader(programObjectHandle, vertexShaderId);
		// 关联片段着色器
		GLES20.glAttachShader(programObjectHandle, fragmentShaderId);
		// 连接着色器
		GLES20.glLinkProgram(programObjectHandle);
		final int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(programObjectHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0)
		{
			// A link failure overwrites earlier text in log; the attached shader objects stay
			// alive until destroy.
			log = GLES20.glGetProgramInfoLog(programObjectHandle);
			GLES20.glDeleteProgram(programObjectHandle);
			programObjectHandle = 0;
		}
		return programObjectHandle;
	}
}
