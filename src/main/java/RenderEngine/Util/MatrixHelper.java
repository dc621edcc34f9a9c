package RenderEngine.Util;

import android.opengl.Matrix;

public class MatrixHelper
{
	public static void SetCamera(
		float[] ViewMatrix,
		float EyeX, float EyeY, float EyeZ,     // Point of Camera
		float LookX, float LookY, float LookZ,  // Look At Point
		float UpX, float UpY, float UpZ)        // Up Direction
	{
		// Writes 16 floats at offset 0 of ViewMatrix.
		Matrix.setLookAtM(ViewMatrix, 0,
		                  EyeX, EyeY, EyeZ,
		                  LookX, LookY, LookZ,
		                  UpX, UpY, UpZ);
	}

	/**
	 * 设置透视投影，设置可视空间
	 *
	 * @param ProjectionMatrix Matrix to receive the computed perspective, must be a float array with minimum length 16.
	 * @param Degree           We need the view angle to determine the vertical direction
	 * @param Aspect           We need the aspect ratio to determine the horizontal direction
	 * @param Near             We need the near and far clipping planes to determine the depth
	 * @param Far              We need the near and far clipping planes to determine the depth
	 */
	public static void SetPerspectiveProjection(
		float[] ProjectionMatrix, float Degree,
		float Aspect, float Near, float Far)
	{
		// Uses the local perspectiveM, which fills elements 0 to 15. Degree is the full vertical
		// field of view.
		perspectiveM(ProjectionMatrix, Degree, Aspect, Near, Far);
	}

	/**
	 * 设置正交投影
	 *
	 * @param ProjectionMatrix Matrix to receive the computed orthogonal projection, must be a float array with minimum length 16.
	 * @param Left             Define the coordinates for the left, right, bottom
	 * @param Right            Define the coordinates for the left, right, bottom
	 * @param Bottom           Define the coordinates for the left, right, bottom
	 * @param Top              top
	 * @param Near             near
	 * @param Far              far
	 */
	public static void SetOrthogonalProjection(
		float[] ProjectionMatrix,
		float Left, float Right, float Bottom, float Top,
		float Near, float Far)
	{
		Matrix.orthoM(ProjectionMatrix, 0, Left, Right, Bottom, Top, Near, Far);
	}

	/**
	 * 设置正交投影
	 *
	 * @param ProjectionMatrix Matrix to receive the computed orthogonal projection, must be a float array with minimum length 16.
	 * @param Width            The Width of the Surface
	 * @param Height           The Height of the Surface
	 * @param Near             near
	 * @param Far              far
	 */
	public static void SetOrthogonalProjection(
		float[] ProjectionMatrix,
		int Width, int Height,
		float Near, float Far)
	{
		float Left, Right, Bottom, Top, Ratio;
		// The shorter side always spans -1 to 1 and the longer one ±Ratio. For 1920×1080, Ratio ≈
		// 1.778, so x runs from -1.778 to 1.778. A square surface takes the else branch with Ratio
		// 1, and a zero side gives an infinite or NaN ratio.
		if (Width > Height)
			Ratio = (float) Width / Height;
		else
			Ratio = (float) Height / Width;
		if (Width > Height)
		{
			Left = -Ratio;
			Right = Ratio;
			Bottom = -1.0f;
			Top = 1.0f;
		}
		else
		{
			Left = -1.0f;
			Right = 1.0f;
			Bottom = -Ratio;
			Top = Ratio;
		}
		SetOrthogonalProjection(ProjectionMatrix, Left, Right, Bottom, Top, Near, Far);
	}

	/**
	 * Z = P x V x M x T(x, y, z) <br/>
	 * 理论上，我们就是给一个点，然后执行一系列变换，假定，不变换过程提前定义好，则唯一的结果在于给出的点作为第四列添入
	 *
	 * @param MVPMatrix Matrix to receive the computed final matrix, must be a float array with minimum length 16.
	 * @param ProjectionMatrix 投影矩阵
	 * @param ViewMatrix 视图矩阵
	 * @param ModelMatrix 模型矩阵
	 */
	public static void FinalMatrix(float[] MVPMatrix, float[] ProjectionMatrix, float[] ViewMatrix, float[] ModelMatrix)
	{
		// The result is P × V × M. With column vectors M acts on the vertex first, so swapping
		// operands changes the result.
		float[] Temp = new float[16];
		Matrix.multiplyMM(Temp, 0, ViewMatrix, 0, ModelMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, ProjectionMatrix, 0, Temp, 0);
	}

	/**
	 * Z = P x V x M x T(x, y, z) <br/>
	 * 理论上，我们就是给一个点，然后执行一系列变换，假定，不变换过程提前定义好，则唯一的结果在于给出的点作为第四列添入
	 *
	 * @param MVPMatrix Matrix to receive the computed final matrix, must be a float array with minimum length 16.
	 * @param ProjectionMatrix 投影矩阵
	 * @param ViewMatrix 视图矩阵
	 * @param ModelMatrix 模型矩阵
	 */
	public static void FinalMatrix2(float[] MVPMatrix, float[] ProjectionMatrix, float[] ViewMatrix, float[] ModelMatrix)
	{
		// Same product as FinalMatrix, grouped as (P × V) × M.
		float[] Temp = new float[16];
		Matrix.multiplyMM(Temp, 0, ProjectionMatrix, 0, ViewMatrix, 0);
		Matrix.multiplyMM(MVPMatrix, 0, Temp, 0, ModelMatrix, 0);
	}

	public static void perspectiveM(float[] m, float degree,
	                                float aspect,
	                                float n,
	                                float f)
	{
		// 半视角（弧度）
		float radian = (float) (Math.PI * degree / 360);
		// degree is the full field of view, so radian is half of it. For 90 degrees, radian = π/4
		// and c = 1. With n = 1 and f = 10, m[10] = -11/9 ≈ -1.222 and m[14] = -20/9 ≈ -2.222.
		// Equal n and f divide by zero.
		float c = (float) (1 / Math.tan(radian));

		m[0] = c / aspect;
		m[1] = 0.0f;
		m[2] = 0.0f;
		m[3] = 0.0f;

		m[4] = 0.0f;
		m[5] = c;
		m[6] = 0.0f;
		m[7] = 0.0f;

		m[8] = 0.0f;
		m[9] = 0.0f;
		m[10] = -((f + n) / (f - n));
		// This -1 copies -z into w for the perspective divide.
		m[11] = -1.0f;

		m[12] = 0.0f;
		m[13] = 0.0f;
		m[14] = -(2.0f * f * n / (f - n));
		m[15] = 0.0f;
	}

	public static void perspectiveM(float[] m, int offset, float fovy, float aspect, float zNear, float zFar)
	{
		// Same matrix as the overload above, written from offset. rangeReciprocal is negative when
		// zNear < zFar, which gives m[10] and m[14] the same signs as there.
		float f = 1.0f / (float) Math.tan(fovy * (Math.PI / 360.0));
		float rangeReciprocal = 1.0f / (zNear - zFar);

		m[offset + 0] = f / aspect;
		m[offset + 1] = 0.0f;
		m[offset + 2] = 0.0f;
		m[offset + 3] = 0.0f;

		m[offset + 4] = 0.0f;
		m[offset + 5] = f;
		m[offset + 6] = 0.0f;
		m[offset + 7] = 0.0f;

		m[offset + 8] = 0.0f;
		m[offset + 9] = 0.0f;
		m[offset + 10] = (zFar + zNear) * rangeReciprocal;
		m[offset + 11] = -1.0f;

		m[offset + 12] = 0.0f;
		m[offset + 13] = 0.0f;
		m[offset + 14] = 2.0f * zFar * zNear * rangeReciprocal;
		m[offset + 15] = 0.0f;
	}
}
