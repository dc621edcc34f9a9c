/*
 * Holds two GLSL function sources as Java strings for inclusion in shader code. Each takes and
 * returns a vec3, with hue in degrees from 0 to 360 and saturation and value from 0 to 1.
 */
package RenderEngine.Util;

public class ShaderProgramCodeHelper
{
	/**
	 * Picks the channel order by 60-degree hue sector, then adds m = V − C to every channel. For
	 * example, (30, 1, 1) gives C = 1, X = 1 × (1 − |0.5 − 1|) = 0.5 and m = 0, so the result is
	 * (1, 0.5, 0).
	 */
	public static final String SHADER_CODE_HSV2RGB =
		"vec3 hsv2rgb(vec3 color)\n" +
			"{\n" +
			"float C = color.y * color.z;\n" +
			"float X = C * (1.0 - abs(mod(color.x / 60.0, 2.0) - 1.0));\n" +
			"float m = color.z - C;\n" +
			"vec3 rgbColor;\n" +
			"if (color.x >= 0.0 && color.x < 60.0)\n" +
			"rgbColor = vec3(C, X, 0.0);\n" +
			"else if (color.x >= 60.0 && color.x < 120.0)\n" +
			"rgbColor = vec3(X, C, 0.0);\n" +
			"else if (color.x >= 120.0 && color.x < 180.0)\n" +
			"rgbColor = vec3(0.0, C, X);\n" +
			"else if (color.x >= 180.0 && color.x < 240.0)\n" +
			"rgbColor = vec3(0.0, X, C);\n" +
			"else if (color.x >= 240.0 && color.x < 300.0)\n" +
			"rgbColor = vec3(X, 0.0, C);\n" +
			"else\n" +
			"rgbColor = vec3(C, 0.0, X);\n" +
			"return rgbColor + vec3(m);\n" +
			"}";
	/**
	 * The inverse conversion: (1, 0.5, 0) has max 1, min 0 and delta 1, so S = 1 and V = 1, and
	 * red being largest gives H = (0.5 − 0) / 1 × 60 = 30. Grey input (delta 0) returns hue and
	 * saturation 0.
	 */
	public static final String SHADER_CODE_RGB2HSV =
		"vec3 rgb2hsv(vec3 color)\n" +
			"{\n" +
			"float minVal = min(min(color.r, color.g), color.b);\n" +
			"float maxVal = max(max(color.r, color.g), color.b);\n" +
			"float delta = maxVal - minVal;\n" +
			"float H = 0.0;\n" +
			"float S = 0.0;\n" +
			"float V = maxVal;\n" +
			"if (delta > 0.0)\n" +
			"{\n" +
			"if (maxVal > 0.0)\n" +
			"S = delta / maxVal;\n" +
			"if (color.r == maxVal)\n" +
			"H = (color.g - color.b) / delta;\n" +
			"else if (color.g == maxVal)\n" +
			"H = 2.0 + (color.b - color.r) / delta;\n" +
			"else\n" +
			"H = 4.0 + (color.r - color.g) / delta;\n" +
			"H *= 60.0;\n" +
			"if (H < 0.0)\n" +
			"H += 360.0;\n" +
			"}\n" +
			"return vec3(H, S, V);\n" +
			"}";
}
