/*
 * Cross-fades two textures: the fragment shader linearly mixes the colour of u_Texture with that
 * of u_TargetTexture at the same coordinate, weighted by u_Progress. Each int field carries an
 * annotation naming a shader uniform or attribute. The constructor passes the object to
 * LocationBindHelper.bind after the superclass has compiled the sources.
 */
package RenderEngine.Program;

import RenderEngine.Shader.ShaderProgram;
import RenderEngine.Util.Annotation.AttribLocation;
import RenderEngine.Util.Annotation.UniformLocation;
import RenderEngine.Util.LocationBindHelper;

import android.opengl.GLES20;

/**
 *  渐变（比较）透明度
 */
public class FadeProgram extends ShaderProgram {

    /**
     * mix is not clamped: progress 0 gives the start colour, 1 gives the end colour, 0.25 gives
     * 0.75·start + 0.25·end, and values outside 0..1 extrapolate.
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
            "uniform sampler2D u_TargetTexture;" +

            "uniform float u_Progress;" +

            "varying vec2 v_TextureCoordinates;" +

            "void main() {" +
                "vec4 StartColor = texture2D(u_Texture, v_TextureCoordinates);" +
                "vec4 EndColor = texture2D(u_TargetTexture, v_TextureCoordinates);" +

                "gl_FragColor = mix(StartColor, EndColor, u_Progress);" +
            "}";

    public static final String UNIFORM_TARGETTEXTURE = "u_TargetTexture";
    public static final String UNIFORM_PROGRESS = "u_Progress";

    /**
     * Each annotation string must match the name in the shader source exactly. The field keeps its
     * initial -1 unless the binding step assigns it.
     */
    @UniformLocation("u_MVPMatrix")
    private int u_MVPMatrix = -1;

    @UniformLocation("u_Texture")
    private int u_Texture = -1;

    @UniformLocation("u_TargetTexture")
    private int u_TargetTexture = -1;

    @UniformLocation("u_Progress")
    private int u_Progress = -1;

    @AttribLocation("a_Position")
    private int a_Position = -1;

    @AttribLocation("a_TextureCoordinates")
    private int a_TextureCoordinates = -1;

    public FadeProgram() {
        super("uniform mat4 u_MVPMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main() {\n" +
                "v_TextureCoordinates = a_TextureCoordinates;\n" +
                "gl_Position = u_MVPMatrix * a_Position;\n" +
                "}",
                FadeProgram.SHADER_CODE_FRAG);
        LocationBindHelper.bind(this);
    }

    /**
     * Location is a texture unit index, not a texture name, because a sampler uniform holds the
     * unit: 1 reads whatever texture is bound to GL_TEXTURE1.
     */
    public void BindTargetTexture(int Location) {
        setUniformi(u_TargetTexture, Location);
    }

    /**
     * Like every glUniform call, this targets the program currently in use, so bind this program
     * first.
     */
    public void SetProgress(float Value) {
        GLES20.glUniform1f(u_Progress, Value);
    }

}
