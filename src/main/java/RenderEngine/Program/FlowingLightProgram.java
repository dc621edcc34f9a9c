/*
 * Pans, zooms and brightens a texture. The fragment shader adds u_Time to both texture
 * coordinates, scales the result about the centre (0.5, 0.5) by u_Scale, multiplies the sampled
 * RGB by 1 + u_BrightnessOffset and writes alpha 1. The constructor compiles the shader pair and
 * looks up the locations only when compilation succeeded. Each setter issues a glUniform call,
 * which affects whichever program is in use, so this program must be bound first.
 */
package RenderEngine.Program;

import RenderEngine.Shader.ShaderProgram;

import android.opengl.GLES20;

/**
 *  FlowingLight效果
 */
public class FlowingLightProgram extends ShaderProgram {

    /**
     * Worked pass: time 0.1 moves (0.2, 0.3) to (0.3, 0.4), and scale 0.5 then maps that to (0.4,
     * 0.45). Scales below 1 therefore magnify and scales above 1 shrink. Coordinates pushed
     * outside 0..1 are resolved by the texture's wrap mode, not by the shader.
     */
    public static final String SHADER_CODE_FRAG =
                    "\n#ifdef GL_ES\n" +
                    "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                        "precision highp float;\n" +
                    "#else\n" +
                        "precision mediump float;\n" +
                    "#endif\n" +
                    "#endif\n" +

                    "#define COS_0_5 0.8775825618903728\n" +
                    "#define SIN_0_5 0.479425538604203\n" +
                    "#define NUM_NOISE_OCTAVES 3\n" +

                    "uniform sampler2D u_Texture;" +
                    "uniform vec2 u_Resolution;" +
                    "uniform float u_Time;" +
                    "uniform float u_Scale;" +
                    "uniform float u_BrightnessOffset;" +

                    "varying vec2 v_TextureCoordinates;" +

                    "mat2 global_rot = mat2(COS_0_5, SIN_0_5, -SIN_0_5, COS_0_5);\n" +
                    "float random(vec2 _input) { return fract(sin(dot(_input.xy, vec2(12.9898, 78.233))) * 43758.5453123); }" +
                    "float noise(in vec2 _input) {" +
                        "vec2 i = floor(_input);" +
                        "vec2 f = fract(_input);" +

                        "float a = random(i);" +
                        "float b = random(i + vec2(1.0, 0.0));" +
                        "float c = random(i + vec2(0.0, 1.0));" +
                        "float d = random(i + vec2(1.0, 1.0));" +

                        "vec2 u = f * f * (3.0 - 2.0 * f);" +
                        "return mix(a, b, u.x) +" +
                                "(c - a)* u.y * (1.0 - u.x) +" +
                                "(d - b) * u.x * u.y;" +
                    "}" +

                    "float fbm(in vec2 _input) {" +
                        "float v = 0.0;" +
                        "float a = 0.5;" +
                        "vec2 shift = vec2(100);" +
                        "mat2 rot = global_rot;" +

                        "for (int i = 0; i < NUM_NOISE_OCTAVES; ++i) {" +
                        "v += a * noise(_input);" +
                        "_input = rot * _input * 1.3 + shift;\n" +
                        "a *= 0.5;" +
                        "}" +

                        "return v;" +
                    "}" +

                    "void main(){" +
                        "vec2 UV = u_Time + v_TextureCoordinates;" +
                        "vec2 Center = vec2(0.5, 0.5);" +

                        "vec2 FinalUV = vec2(UV);" +
                        "FinalUV = (FinalUV - Center) * (u_Scale) + Center;" +

                        "vec3 Color = texture2D(u_Texture, FinalUV).rgb;" +
                        "Color *= (1.0 + u_BrightnessOffset);" +
                        "gl_FragColor = vec4(Color, 1.0);" +
                    "}";

    public static final String UNIFORM_RESOLUTION = "u_Resolution";
    public static final String UNIFORM_TIME = "u_Time";
    public static final String UNIFORM_SCALE = "u_Scale";
    public static final String UNIFORM_BRIGHTNESSOFFSET = "u_BrightnessOffset";

    // Attributes
    private int a_Position = -1;
    private int a_TextureCoordinates = -1;

    // Uniform parameter.
    private int u_MVPMatrix = -1;
    private int u_Texture = -1;
    private int u_Resolution = -1;
    /**
     * One unit of time shifts the image by a full texture width and height along the diagonal.
     */
    private int u_Time = -1;     // 时间（用于流动）
    /**
     * Acts as an inverse zoom: 2 shows twice the area and 0.5 shows half of it.
     */
    private int u_Scale = -1;   // 比例（用于缩放）
    private int u_BrightnessOffset = -1;    // 亮度偏移

    private float[] _Resolution = new float[2];

    /**
     * If compilation fails, every location stays -1 and GL ignores the setters' uploads.
     */
    public FlowingLightProgram() {
        super("uniform mat4 u_MVPMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main() {\n" +
                "v_TextureCoordinates = a_TextureCoordinates;\n" +
                "gl_Position = u_MVPMatrix * a_Position;\n" +
                "}",
                FlowingLightProgram.SHADER_CODE_FRAG);
        if ( isCompiled() ) {
            u_MVPMatrix = getUniformLocation("u_MVPMatrix");
            u_Texture = getUniformLocation("u_Texture");

            a_Position = getAttribLocation("a_Position");
            a_TextureCoordinates = getAttribLocation("a_TextureCoordinates");

            u_Resolution = getUniformLocation(UNIFORM_RESOLUTION);
            u_Time = getUniformLocation(UNIFORM_TIME);
            u_Scale = getUniformLocation(UNIFORM_SCALE);
            u_BrightnessOffset = getUniformLocation(UNIFORM_BRIGHTNESSOFFSET);
        }

    }

    /**
     * The value takes effect only for this program while it is the one in use.
     */
    public void SetScale(float Scale) {
        GLES20.glUniform1f(u_Scale, Scale);
    }

    public void SetTime(float Time) {
        GLES20.glUniform1f(u_Time, Time);
    }

    /**
     * Offset 0.2 multiplies RGB by 1.2 and -1 makes it black. The shader itself does not clamp the
     * product.
     */
    public void SetBrightnessOffset(float BrightnessOffset) {
        GLES20.glUniform1f(u_BrightnessOffset, BrightnessOffset);
    }

}
