/*
 * Compiles a shader pair that draws one texture as a quad in normalized device coordinates, sized
 * to keep the texture's aspect ratio. setTexture builds the vertex buffer from the texture size.
 * bind resets the model matrix to identity, and translate, rotate and scale then build it up. draw
 * multiplies the projection-view matrix by the model matrix, uploads the result and draws a
 * six-vertex triangle fan. The required call order is: bind, then any transforms, then bindTexture
 * and draw, with setTexture called at least once before bindTexture and draw.
 */
package RenderEngine.Program;

import RenderEngine.Graphics.Texture;
import RenderEngine.Shader.Shader;
import RenderEngine.Util.ByteBufferHelper;
import RenderEngine.Util.ShaderHelper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class DrawTextureShaderProgram extends Shader
{
    public static final String UNIFORM_TEXTURE = "u_Texture";
    public static final String UNIFORM_MVP = "u_MVPMatrix";
    public static final String ATTRIBUTE_POSITION = "a_Position";
    public static final String ATTRIBUTE_TEXTURECOORDINATES = "a_TextureCoordinates";

    private final static String VertexShaderCode =
                    "uniform mat4 u_MVPMatrix;" + "\n"
                    + "attribute vec4 a_Position;" + "\n"
                    + "attribute vec2 a_TextureCoordinates;" + "\n"
                    + "attribute vec4 a_Color;" + "\n"
                    + "varying vec4 v_Color;" + "\n"
                    + "varying vec2 v_TextureCoordinates;" + "\n"
                    + "void main() {" + "\n"
                    // MVP matrix is computed on the CPU once and applied per vertex here
                    + "gl_Position = u_MVPMatrix * a_Position;" + "\n"
                    + "v_TextureCoordinates = a_TextureCoordinates;" + "\n"
                    + "v_Color = a_Color;" + "\n"
                    + "}";

    private final static String FragmentShaderCode =
                              "#ifdef GL_ES" + "\n"
                            + "#ifdef GL_FRAGMENT_PRECISION_HIGH" + "\n"
                            + "precision highp float;" + "\n"
                            + "#else" + "\n"
                            + "precision mediump float;" + "\n"
                            + "#endif" + "\n"
                            + "#endif" + "\n"
                            + "uniform sampler2D u_Texture;" + "\n"
                            + "varying vec4 v_Color;" + "\n"
                            + "varying vec2 v_TextureCoordinates;" + "\n"
                            + "void main() {" + "\n"
                            + "vec4 color = texture2D(u_Texture, v_TextureCoordinates);" + "\n"
                            + "gl_FragColor = color;" + "\n"
                            + "}";

    /**
     * Locations stay -1 until the constructor looks them up; GL also returns -1 for a name the
     * linked program does not use.
     */
    private int u_MVPMatrix  = -1;
    private int u_Texture    = -1;
    private int a_Position   = -1;
    private int a_TextureCoordinates = -1;


    /**
     * Compared by reference in setTexture to decide whether the vertex data must be rebuilt.
     */
    private Texture Texture;

    /**
     * Copied from the texture in setTexture and used only to compute the quad's aspect ratio.
     */
    public int Width;
    public int Height;

    private FloatBuffer vertexBuffer;
    /**
     * Reset to identity by bind, changed in place by translate, rotate and scale, and combined
     * with the projection-view matrix in draw.
     */
    private float[] modelMatrix = new float[16];

    // 6 vertices of a triangle fan, each X, Y, u, v
    private final float[] VerticesData = new float[24];

    private int POSITION_COMPONENT_COUNT = 2;

    private final int TEXTURE_COMPONENT_COUNT = 2;

    /**
     * Two position floats plus two texture floats at 4 bytes each give a 16-byte step between
     * vertices.
     */
    private final int STRIDE = (POSITION_COMPONENT_COUNT + TEXTURE_COMPONENT_COUNT) * 4;

    public DrawTextureShaderProgram() {
        super(VertexShaderCode, FragmentShaderCode);
        u_MVPMatrix = GLES20.glGetUniformLocation(programObjectHandle, UNIFORM_MVP);
        u_Texture   = GLES20.glGetUniformLocation(programObjectHandle, UNIFORM_TEXTURE);
        a_Position  = GLES20.glGetAttribLocation (programObjectHandle, ATTRIBUTE_POSITION);
        a_TextureCoordinates = GLES20.glGetAttribLocation(programObjectHandle, ATTRIBUTE_TEXTURECOORDINATES);
    }

    /**
     * Fills six vertices for a fan: the center first, then the four corners counter-clockwise,
     * then the first corner repeated so the fan closes into four triangles.
     */
    private void createVerticesData() {

        // Fit the quad into normalized device coordinates [-1, 1] keeping the texture's aspect ratio
        final float x;
        final float y;

        // The longer side spans the full -1..1 range and the shorter side is scaled down; for
        // example, Width 200 and Height 400 give x 0.5 and y 1, while Width 400 and Height 200
        // give x 1 and y 0.5.
        if (Width <= Height) {
            float aspect = Width / (float) Height;
            x = aspect;
            y =  1f;
        } else {
            float aspect = Height / (float) Width;
            x =  1f;
            y = aspect;
        }

        // Center
        VerticesData[0] = 0f;       // Center X
        VerticesData[1] = 0f;       // Center Y
        VerticesData[2] = 0.5f;     // Center U
        VerticesData[3] = 0.5f;     // Center V

        // Bottom Left
        VerticesData[4] = -x;       // Bottom Left X
        VerticesData[5] = -y;       // Bottom Left Y
        // V is 1 on the bottom edge and 0 on the top edge, opposite to Y, so texture row t=0 is
        // drawn at the top of the quad.
        VerticesData[6] = 0f;       // Bottom Left U
        VerticesData[7] = 1f;       // Bottom Left V

        // Bottom Right
        VerticesData[8] =  x;       // Bottom Right X
        VerticesData[9] = -y;       // Bottom Right Y
        VerticesData[10] = 1f;      // Bottom Right U
        VerticesData[11] = 1f;      // Bottom Right V

        // Right Top
        VerticesData[12] =  x;      // Top Right X
        VerticesData[13] =  y;      // Top Right Y
        VerticesData[14] =  1f;     // Top Right U
        VerticesData[15] =  0f;     // Top Right V

        // Left Top
        VerticesData[16] = -x;     // Top Left X
        VerticesData[17] =  y;     // Top Left Y
        VerticesData[18] =  0f;    // Top Left U
        VerticesData[19] =  0f;    // Top Left V

        // Bottom Left
        VerticesData[20] = -x;     // Bottom Left X
        VerticesData[21] = -y;     // Bottom Left Y
        VerticesData[22] =  0f;    // Bottom Left U
        VerticesData[23] =  1f;    // Bottom Left V

        // A buffer that already exists is refilled in place and rewound to position 0, because put
        // advances the position by 24 and attribute setup must read from the start.
        if (vertexBuffer != null) {
            ((Buffer) vertexBuffer.put(VerticesData)).position(0);
        } else {
            vertexBuffer = ByteBufferHelper.newFloatBuffer(VerticesData);
        }
    }

    /**
     * Uses a reference check, so passing the same texture object again skips the rebuild even if
     * its size has changed. The new texture is stored only after the vertices are rebuilt.
     */
    public void setTexture(Texture texture) {
        if (Texture != texture) {
            Width = texture.getWidth();
            Height =  texture.getHeight();
            createVerticesData();

            Texture = texture;
        }
    }

    /**
     * The same unit number is used for binding the texture and for the sampler uniform, so the
     * shader samples the unit that was just bound.
     */
    public void bindTexture(int unit) {
        Texture.bind(unit);
        GLES20.glUniform1i(u_Texture, unit);
    }

    @Override
    public void bind() {
        super.bind();

        setupMatrix();
    }

    /**
     * The matrix argument serves as a 16-float output: it is overwritten with the projection-view
     * matrix times the model matrix and then uploaded. Position is read at float offset 0 and
     * texture coordinates at float offset 2, both with a 16-byte stride.
     */
    public void draw(float[] matrix, float[] projViewMatrix) {
        finalMatrix(matrix, projViewMatrix);

        setMVPMatrix(matrix);

        ShaderHelper.setAttributeLocation(vertexBuffer, 0, a_Position, POSITION_COMPONENT_COUNT, STRIDE);

        ShaderHelper.setAttributeLocation(vertexBuffer, POSITION_COMPONENT_COUNT, a_TextureCoordinates, TEXTURE_COMPONENT_COUNT, STRIDE);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 6);
    }

    public void setupMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * Because the model matrix is on the right, model transforms are applied to the vertices
     * before the projection and view.
     */
    public void finalMatrix(float[] matrix, float[] projViewMatrix) {
        Matrix.multiplyMM(matrix, 0, projViewMatrix, 0, modelMatrix, 0);
    }

    /**
     * The transpose flag is false because android.opengl.Matrix stores matrices column-major, the
     * layout GLES expects.
     */
    public void setMVPMatrix(float[] matrix) {
        GLES20.glUniformMatrix4fv(u_MVPMatrix, 1, false, matrix, 0);
    }


    /**
     * Like rotate and scale, this post-multiplies the model matrix, so each later call acts in the
     * local space left by the earlier ones.
     */
    public void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
    }


    public void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }


    @Override
    public void destroy() {
        try {
            if (vertexBuffer != null) {
                ((Buffer) vertexBuffer).clear();
                vertexBuffer = null;
            }
        } finally {
            super.destroy();
        }
    }
}
