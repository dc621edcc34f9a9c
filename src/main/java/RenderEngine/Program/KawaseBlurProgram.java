/*
 * Blurs a texture with the Kawase method by running fourteen four-tap passes of widening radius,
 * alternating between two frame buffers the program owns. KawaseBlur sizes those buffers through
 * InitFBO and stores the inverse target size for the shader. It draws the source into
 * FrameBuffer_2 at level 0, feeds each pass's output into the next as BlurLevels dictates, and
 * returns the colour texture of FrameBuffer_1. The buffers are reused across calls and recreated
 * only when the size changes, so the returned texture is overwritten by the next call and freed by
 * destroy.
 */
package RenderEngine.Program;

import RenderEngine.Graphics.Batch;
import RenderEngine.Graphics.FrameBuffer;
import RenderEngine.Graphics.Pixmap;
import RenderEngine.Graphics.Texture;
import RenderEngine.Shader.ShaderProgram;

import android.opengl.GLES20;

public class KawaseBlurProgram extends ShaderProgram {

    /**
     * u_Resolution holds the inverse target size, so PixelOffset is (level + 0.5) texels per axis:
     * at width 512 and level 2 it is 2.5/512 ≈ 0.0049. The four taps sit on the diagonal corners
     * at ±offset and are averaged with weight 0.25 each.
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
                    "uniform int u_Level;" +

                    "varying vec2 v_TextureCoordinates;" +

                    "void main() {" +
                        "vec2 PixelOffset = (vec2(u_Level) + 0.5) * u_Resolution;" +
                        "vec4 Color = vec4(0.0);" +

                        "Color += texture2D(u_Texture, v_TextureCoordinates + PixelOffset);" +
                        "Color += texture2D(u_Texture,  v_TextureCoordinates - PixelOffset);" +
                        "PixelOffset.x = -PixelOffset.x;" +
                        "Color += texture2D(u_Texture, v_TextureCoordinates + PixelOffset);" +
                        "Color += texture2D(u_Texture,  v_TextureCoordinates - PixelOffset);" +

                        "gl_FragColor = Color * 0.25;" +

                    "}";

    public static final String UNIFORM_RESOLUTION = "u_Resolution";
    public static final String UNIFORM_LEVEL = "u_Level";

    /**
     * One radius per pass, fourteen passes in all. The last index, 13, is odd and so writes into
     * FrameBuffer_1, the buffer that is returned.
     */
    private static final int[] BlurLevels = { 0, 2, 2, 4, 4, 6, 6, 8, 8, 16, 16, 32, 32, 64 };

    // Uniform parameter.
    private int u_MVPMatrix = -1;
    private int u_Texture = -1;
    private int u_Level = -1;
    private int u_Resolution = -1;

    private int a_Position = -1;
    private int a_TextureCoordinates = -1;

    private Batch Batch;
    private FrameBuffer FrameBuffer_1, FrameBuffer_2;
    /**
     * Two-float scratch array holding 1/width and 1/height, uploaded as u_Resolution.
     */
    private float[] Resolutions;

    public KawaseBlurProgram() {
        super("uniform mat4 u_MVPMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main() {\n" +
                "v_TextureCoordinates = a_TextureCoordinates;\n" +
                "gl_Position = u_MVPMatrix * a_Position;\n" +
                "}",
                KawaseBlurProgram.SHADER_CODE_FRAG);
        u_MVPMatrix = getUniformLocation("u_MVPMatrix");
        u_Texture = getUniformLocation("u_Texture");

        a_Position = getAttribLocation("a_Position");
        a_TextureCoordinates = getAttribLocation("a_TextureCoordinates");

        u_Level = getUniformLocation(UNIFORM_LEVEL);
        u_Resolution = getUniformLocation(UNIFORM_RESOLUTION);

        Batch = new Batch();
        Resolutions = new float[2];
    }

    private void SetResolution(float[] Resolution) {
        Resolutions[0] = Resolution[0];
        Resolutions[1] = Resolution[1];
    }

    private void SetResolution(float Width, float Height) {
        Resolutions[0] = Width;
        Resolutions[1] = Height;
    }

    private void SetInvResolution(float Width, float Height) {
        Resolutions[0] = 1.0f / Width;
        Resolutions[1] = 1.0f / Height;
    }

    public Texture KawaseBlur(float[] ViewProjectionMatrix, Texture Texture, float FinalWidth, float FinalHeight) {
        // Buffers get rounded integer sizes, while the inverse resolution uses the unrounded
        // values: 511.6 yields a 512-pixel buffer but a step of 1/511.6.
        int Width = Math.round(FinalWidth);
        int Height = Math.round(FinalHeight);
        InitFBO(Width, Height);
        SetInvResolution(FinalWidth, FinalHeight);
        Batch.setProjectionMatrix(ViewProjectionMatrix);
        FrameBuffer UsingFrameBuffer;

        UsingFrameBuffer = FrameBuffer_2;
        // bind must come before the glUniform calls below, since they write to the program in use.
        bind();
        GLES20.glUniform2fv(u_Resolution, 1, Resolutions, 0);
        int BlurLevel = BlurLevels[0];
        GLES20.glUniform1i(u_Level, BlurLevel);
        UsingFrameBuffer.begin();
        {
            Batch.setShader(this);
            Batch.begin();
            Texture.bind(0);
            Batch.draw(Texture);
            Batch.end();
        }
        UsingFrameBuffer.end();

        // Ping-pong between the two frame buffers, ending in FrameBuffer_1.
        for (int Index = 1; Index < BlurLevels.length; Index++) {
            BlurLevel = BlurLevels[Index];
            // Even indices read FrameBuffer_1 and write FrameBuffer_2, and odd ones do the
            // reverse, so no pass reads the buffer it is drawing into.
            Texture = (Index % 2 == 0 ? FrameBuffer_1 : FrameBuffer_2).getColorBufferTexture();
            GLES20.glUniform1i(u_Level, BlurLevel);
            UsingFrameBuffer = Index % 2 == 0 ? FrameBuffer_2 : FrameBuffer_1;
            UsingFrameBuffer.begin();
            {
                Batch.setShader(this);
                Batch.begin();
                Texture.bind(0);
                Batch.draw(Texture);
                Batch.end();
            }
            UsingFrameBuffer.end();
        }

        // Leaves no program in use after the passes; the uniform values stay stored in this
        // program.
        GLES20.glUseProgram(0);

        return FrameBuffer_1.getColorBufferTexture();
    }

    /**
     * Blurs at the source texture's own width and height.
     */
    public Texture KawaseBlur(float[] ViewProjectionMatrix, Texture Texture) {
        return KawaseBlur(ViewProjectionMatrix, Texture, Texture.getWidth(),
                Texture.getHeight());
    }

    /**
     * If either buffer is absent or differs from the requested size, both are recreated at that
     * size, so the two always match each other. MirroredRepeat wrap makes taps beyond an edge read
     * mirrored pixels inside it.
     */
    private void InitFBO(int Width, int Height) {
        boolean Change = false;
        if (FrameBuffer_1 != null) {
            if (FrameBuffer_1.getWidth() != Width || FrameBuffer_1.getHeight() != Height) {
                FrameBuffer_1.destroy();
                FrameBuffer_1 = null;
                Change = true;
            }
        } else {
            Change = true;
        }

        if (FrameBuffer_2 != null) {
            if (FrameBuffer_2.getWidth() != Width || FrameBuffer_2.getHeight() != Height) {
                FrameBuffer_2.destroy();
                FrameBuffer_2 = null;
                Change = true;
            }
        } else {
            Change = true;
        }

        if (Change) {
            if (FrameBuffer_1 != null) FrameBuffer_1.destroy();
            FrameBuffer_1 = new FrameBuffer(Pixmap.Format.RGBA8888, Width, Height, false, Texture.TextureWrap.MirroredRepeat);

            if (FrameBuffer_2 != null) FrameBuffer_2.destroy();
            FrameBuffer_2 = new FrameBuffer(Pixmap.Format.RGBA8888, Width, Height, false, Texture.TextureWrap.MirroredRepeat);
        }
    }

    @Override
    public void destroy() {
        // finally makes super.destroy run even if freeing a buffer or the batch throws.
        try {
            if (FrameBuffer_1 != null) {
                FrameBuffer_1.destroy();
                FrameBuffer_1 = null;
            }
            if (FrameBuffer_2 != null) {
                FrameBuffer_2.destroy();
                FrameBuffer_2 = null;
            }
            if (Batch != null) {
                Batch.destroy();
                Batch = null;
            }
        } finally {
            super.destroy();
        }
    }

}
