/*
 * Provides the downsample pass of a dual Kawase blur. The fragment shader reads four diagonal taps
 * around each pixel plus the center at four times weight, then averages them. The sample
 * coordinate comes from the fragment position divided by u_Resolution rather than from the
 * interpolated varying, so the resolution must match the target being drawn. Each setter uploads a
 * uniform to the program that is currently bound.
 */
package RenderEngine.Program;

import RenderEngine.Shader.ShaderProgram;

import android.opengl.GLES20;

public class DualKawaseBlurDownShaderProgram
        extends ShaderProgram
{
    public static final String UNIFORM_RESOLUTION = "u_Resolution";
    public static final String UNIFORM_HALFPIXEL = "u_Halfpixel";
    public static final String UNIFORM_OFFSET = "u_Offset";

    /**
     * The weights total 4+4×1=8, and multiplying by 0.125 turns the sum into an average. For
     * example, with a 100-pixel-wide target and offset 4, the half-pixel is 0.005 and the tap
     * offset is 0.02 in UV, which is two target pixels.
     */
    public static final String SHADER_CODE_FRAG =
                    "\n"
                    + "#ifdef GL_ES"
                    + "\n"
                    + "#ifdef GL_FRAGMENT_PRECISION_HIGH"
                    + "\n"
                    + "precision highp float;"
                    + "\n"
                    + "#else"
                    + "\n"
                    + "precision mediump float;"
                    + "\n"
                    + "#endif"
                    + "\n"
                    + "#endif"
                    + "\n"

                    // ✅ uniform修饰变量，只读
                    + "uniform sampler2D u_Texture;"

                    + "uniform vec2 u_Resolution;"
                    + "uniform float u_Offset;"
                    + "uniform vec2 u_Halfpixel;"

                    // ✅️ 顶点： 顶点的uv坐标
                    + "varying vec2 v_TextureCoordinates;"

                    + "void main()"
                    + "{"
                    + "vec2 uv = vec2(gl_FragCoord.xy / u_Resolution.xy);"
                    + "vec2 PixelOffset = vec2(u_Halfpixel.x * u_Offset, u_Halfpixel.y * u_Offset);"

                    + "vec4 Color = texture2D(u_Texture, uv) * 4.0;"
                    + "Color += texture2D(u_Texture, uv - PixelOffset);"
                    + "Color += texture2D(u_Texture, uv + PixelOffset);"

                    + "PixelOffset.y = -PixelOffset.y;"

                    + "Color += texture2D(u_Texture, uv + PixelOffset);"
                    + "Color += texture2D(u_Texture, uv - PixelOffset);"

                    + "gl_FragColor = Color * 0.125;"
                    + "}";

    private int u_MVPMatrix     = -1;
    private int u_Texture       = -1;
    private int u_Resolution    = -1;
    private int u_HalfPixel     = -1;
    private int u_Offset        = -1;

    private int a_Position = -1;
    private int a_TextureCoordinates = -1;

    /**
     * The inline vertex shader only transforms the position by u_MVPMatrix and passes the texture
     * coordinates through.
     */
    public DualKawaseBlurDownShaderProgram() {
        super("uniform mat4 u_MVPMatrix;" + "\n"
                        + "attribute vec4 a_Position;" + "\n"
                        + "attribute vec2 a_TextureCoordinates;" + "\n"
                        + "varying vec2 v_TextureCoordinates;" + "\n"
                        + "void main() {" + "\n"
                        + "v_TextureCoordinates = a_TextureCoordinates;" + "\n"
                        + "gl_Position = u_MVPMatrix * a_Position;" + "\n"
                        + "}",
                SHADER_CODE_FRAG);

        u_MVPMatrix = getUniformLocation("u_MVPMatrix");
        u_Texture   = getUniformLocation("u_Texture");

        a_Position  = getAttribLocation("a_Position");
        a_TextureCoordinates = getAttribLocation("a_TextureCoordinates");

        u_Resolution= getUniformLocation(UNIFORM_RESOLUTION);
        u_HalfPixel = getUniformLocation(UNIFORM_HALFPIXEL);
        u_Offset    = getUniformLocation(UNIFORM_OFFSET);

    }

    /**
     * Expects a two-float array holding target width and height; call it after bind, because
     * glUniform writes to the current program.
     */
    public void SetResolution(float[] result) {
        GLES20.glUniform2fv(u_Resolution, 1, result, 0);
    }

    /**
     * Expects {0.5/width, 0.5/height} for the target, which is half a pixel in UV units.
     */
    public void SetHalfPixel(float[] halfPixel) {
        GLES20.glUniform2fv(u_HalfPixel, 1, halfPixel, 0);
    }

    /**
     * Multiplies the half-pixel step, so larger values spread the diagonal taps farther and blur
     * more.
     */
    public void SetOffset(float offset) {
        GLES20.glUniform1f(u_Offset, offset);
    }
}
