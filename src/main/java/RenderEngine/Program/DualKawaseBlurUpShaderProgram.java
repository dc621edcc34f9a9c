/*
 * Blurs a texture with the upsampling step of a dual Kawase blur. The fragment shader reads eight
 * taps around each pixel: four on the axes at twice the half-pixel step with weight 1, and four on
 * the diagonals at one half-pixel step with weight 2. The constructor compiles the shader pair
 * through ShaderProgram and caches the locations that the three setters write to. glUniform writes
 * to the program currently in use, so the program must be bound before any setter is called.
 */
package RenderEngine.Program;

import RenderEngine.Shader.ShaderProgram;

import android.opengl.GLES20;

public class DualKawaseBlurUpShaderProgram extends ShaderProgram {

    /**
     * The sample point comes from gl_FragCoord divided by u_Resolution, not from the interpolated
     * texture coordinate, so u_Resolution must equal the target's pixel size or the wrong texels
     * are read. With u_Halfpixel (0.001, 0.001) and u_Offset 2, diagonal taps sit 0.002 from uv
     * and axis taps sit 0.004 from it. The multiplier 0.0833 is 1/12 rounded, matching the total
     * weight 4×1 + 4×2.
     */
    public static final String SHADER_CODE_FRAG =
                    "\n#ifdef GL_ES\n" +
                    "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                        "precision highp float;\n" +
                    "#else\n" +
                        "precision mediump float;\n" +
                    "#endif\n" +
                    "#endif\n" +

                    "uniform sampler2D u_Texture;" +
                    "uniform vec2 u_Resolution;" +

                    "uniform float u_Offset;" +
                    "uniform vec2 u_Halfpixel;" +

                    "varying vec2 v_TextureCoordinates;" +

                    "void main(){" +
                        "vec2 uv = vec2(gl_FragCoord.xy / u_Resolution.xy);" +

                        "vec2 PixelOffset_1 = vec2(u_Halfpixel.x * u_Offset, u_Halfpixel.y * u_Offset);" +
                        "vec2 PixelOffset_2 = vec2(u_Halfpixel.x * 2.0 * u_Offset, u_Halfpixel.y * 2.0 * u_Offset);" +

                        "vec2 PixelOffset = vec2(-PixelOffset_2.x, 0.0);" +
                        "vec4 Color = texture2D(u_Texture, uv + PixelOffset);" +

                        "PixelOffset.x = -PixelOffset_1.x;" +
                        "PixelOffset.y = PixelOffset_1.y;" +
                        "Color += texture2D(u_Texture, uv + PixelOffset) * 2.0;" +

                        "PixelOffset.x = 0.0;" +
                        "PixelOffset.y = PixelOffset_2.y;" +
                        "Color += texture2D(u_Texture, uv + PixelOffset);" +

                        "Color += texture2D(u_Texture, uv + PixelOffset_1) * 2.0;" +

                        "PixelOffset.x = PixelOffset_2.x;" +
                        "PixelOffset.y = 0.0;" +
                        "Color += texture2D(u_Texture, uv + PixelOffset);" +

                        "PixelOffset.x = PixelOffset_1.x;" +
                        "PixelOffset.y = -PixelOffset_1.y;" +
                        "Color += texture2D(u_Texture, uv + PixelOffset) * 2.0;" +

                        "PixelOffset.x = 0.0;" +
                        "PixelOffset.y = -PixelOffset_2.y;" +
                        "Color += texture2D(u_Texture, uv + PixelOffset);" +

                        "PixelOffset.x = -PixelOffset_1.x;" +
                        "PixelOffset.y = -PixelOffset_1.y;" +
                        "Color += texture2D(u_Texture, uv + PixelOffset) * 2.0;" +

                        "gl_FragColor = Color * 0.0833;" +
                    "}";

    public static final String UNIFORM_RESOLUTION = "u_Resolution";
    public static final String UNIFORM_HALFPIXEL = "u_Halfpixel";
    public static final String UNIFORM_OFFSET = "u_Offset";

    // Uniform parameter.
    private int u_MVPMatrix = -1;
    /**
     * Locations stay -1 until the constructor looks them up, and GL silently ignores a glUniform
     * call whose location is -1.
     */
    private int u_Texture = -1;
    private int u_Resolution = -1;
    private int u_HalfPixel = -1;
    private int u_Offset = -1;

    private int a_Position = -1;
    private int a_TextureCoordinates = -1;

    public DualKawaseBlurUpShaderProgram() {
        super("uniform mat4 u_MVPMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main() {\n" +
                "v_TextureCoordinates = a_TextureCoordinates;\n" +
                "gl_Position = u_MVPMatrix * a_Position;\n" +
                "}",
                DualKawaseBlurUpShaderProgram.SHADER_CODE_FRAG);
        u_MVPMatrix = getUniformLocation("u_MVPMatrix");
        u_Texture = getUniformLocation("u_Texture");

        a_Position = getAttribLocation("a_Position");
        a_TextureCoordinates = getAttribLocation("a_TextureCoordinates");

        u_Resolution = getUniformLocation(UNIFORM_RESOLUTION);
        u_HalfPixel = getUniformLocation(UNIFORM_HALFPIXEL);
        u_Offset = getUniformLocation(UNIFORM_OFFSET);
    }

    /**
     * Uploads Resolution[0] and Resolution[1] as a vec2, e.g. {1080, 1920} for a 1080x1920 target,
     * so the array needs at least two elements.
     */
    public void SetResolution(float[] Resolution) {
        GLES20.glUniform2fv(u_Resolution, 1, Resolution, 0);
    }

    /**
     * The shader adds this vec2 directly to normalized uv, so it is in texture-coordinate units:
     * half a texel of a 540x960 texture is {0.5/540, 0.5/960}.
     */
    public void SetHalfPixel(float[] HalfPixel) {
        GLES20.glUniform2fv(u_HalfPixel, 1, HalfPixel, 0);
    }

    /**
     * Scales both tap rings. A value of 0 puts all eight taps on uv itself, which returns the
     * source colour times 0.9996.
     */
    public void SetOffset(float Offset) {
        GLES20.glUniform1f(u_Offset, Offset);
    }

}
