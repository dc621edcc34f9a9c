/*
 * Draws one textured quad per begin/end pair as a six-vertex triangle fan whose shape follows the
 * aspect ratio of the last texture passed to draw. begin binds the active shader and resets the
 * model matrix. translate, rotate and scale then build up that matrix, and draw rebuilds the
 * vertex data only when the texture object changes. end multiplies projection by model, uploads
 * u_MVPMatrix and u_Texture, points the attributes at the interleaved buffer and issues the draw
 * call. When a custom shader is set, it replaces the default shader in every bind, uniform upload
 * and attribute lookup.
 */
package RenderEngine.Graphics;

import RenderEngine.Models.Disposable;
import RenderEngine.Shader.ShaderProgram;
import RenderEngine.Util.ByteBufferHelper;
import RenderEngine.Util.ShaderHelper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class Batch implements Disposable {

    private final static int POSITION_COMPONENT_COUNT = 2;
    private final static int TEXTURE_COMPONENT_COUNT = 2;
    /**
     * Each vertex holds four floats (x, y, u, v) of 4 bytes each, so the stride is 16 bytes.
     */
    private final static int STRIDE = (POSITION_COMPONENT_COUNT + TEXTURE_COMPONENT_COUNT) * 4;

    private final ShaderProgram shader;
    private boolean ownsShader;
    private ShaderProgram customShader = null;
    private int textureBind = 0;
    Texture lastTexture = null;
    float normalizedTextureWidth = 0;
    float normalizedTextureHeight = 0;
    boolean drawing = false;
    private FloatBuffer vertexBuffer;
    private float[] MVPMatrix=new float[16];
    private float[] projectionMatrix=new float[16];
    private float[] modelMatrix=new float[16];
    /**
     * Holds 24 floats, which is 6 vertices of 4 floats each, in the x, y, u, v layout the stride
     * assumes.
     */
    private final float[] verticesData=new float[24];
    public Batch(ShaderProgram defaultShader) {
        if (defaultShader == null) {
            this.shader = null;
            ownsShader = true;
        } else {
            this.shader = defaultShader;
        }

    }

    public Batch() {
        this(null);
    }

    /**
     * Fits the quad inside the -1..1 square with the longer side spanning the full range. For
     * example, 256 wide by 512 high gives scaling 0.5, so x runs from -0.5 to 0.5 and y from -1 to
     * 1.
     */
    private void createVerticesData(final float textureWidth, final float textureHeight) {

        final float left;
        final float right;
        final float bottom;
        final float top;

        // A square texture takes this branch with scaling 1 and fills the whole square.
        if (textureWidth <= textureHeight) {
            final float scaling = textureWidth / textureHeight;
            left = -scaling;
            right = scaling;
            bottom = -1;
            top = 1;
        } else {
            final float scaling = textureHeight / textureWidth;
            left = -1;
            right = 1;
            bottom = -scaling;
            top = scaling;
        }

        // Center vertex followed by the quad corners (closing on the first), drawn as a triangle fan
        verticesData[0]=0f;
        verticesData[1]=0f;
        // The centre vertex samples the middle of the texture. In the corners below, v is 1 on the
        // bottom edge and 0 on the top edge.
        verticesData[2]=0.5f;
        verticesData[3]=0.5f;
        verticesData[4]=left;
        verticesData[5]=bottom;
        verticesData[6]=0f;
        verticesData[7]=1f;
        verticesData[8]=right;
        verticesData[9]=bottom;
        verticesData[10]=1f;
        verticesData[11]=1f;
        verticesData[12]=right;
        verticesData[13]=top;
        verticesData[14]=1f;
        verticesData[15]=0f;
        verticesData[16]=left;
        verticesData[17]=top;
        verticesData[18]=0f;
        verticesData[19]=0f;
        // The sixth vertex repeats the bottom-left corner so the fan closes into four triangles
        // around the centre.
        verticesData[20]=left;
        verticesData[21]=bottom;
        verticesData[22]=0f;
        verticesData[23]=1f;


        // Reuses the existing buffer by overwriting its 24 floats. The position is then rewound to
        // 0 so the attribute pointers read from the first vertex.
        if (vertexBuffer!=null){
            ((Buffer) vertexBuffer.put(verticesData)).position(0);
        }else
            vertexBuffer= ByteBufferHelper.newFloatBuffer(verticesData);

    }

    public void setTextureBind(int textureBind) {
        this.textureBind = textureBind;
    }

    /**
     * Resetting the model matrix here stops transforms from the previous begin/end pair from
     * carrying over.
     */
    public void begin() {
        if (customShader!=null)
            customShader.bind();
        else
            shader.bind();
        Matrix.setIdentityM(modelMatrix,0);
        drawing = true;
    }

    public void end() {

        // Uniforms go to the program that begin or setShader bound, so end must follow begin. The
        // vertex buffer must already exist from an earlier draw.
        setupMatrices();
        int a_Position;
        int a_TextureCoordinates;
        if (customShader!=null){
            a_Position=customShader.getAttributeLocation("a_Position");
            a_TextureCoordinates=customShader.getAttributeLocation("a_TextureCoordinates");
        }else {
            a_Position=shader.getAttributeLocation("a_Position");
            a_TextureCoordinates=shader.getAttributeLocation("a_TextureCoordinates");
        }

        // A location of -1 means the shader has no such attribute, so that pointer setup is
        // skipped.
        if (a_Position!=-1)
            ShaderHelper.setAttributeLocation(vertexBuffer,0,a_Position,POSITION_COMPONENT_COUNT,STRIDE);
        if (a_TextureCoordinates!=-1)
            ShaderHelper.setAttributeLocation(vertexBuffer,POSITION_COMPONENT_COUNT,a_TextureCoordinates,TEXTURE_COMPONENT_COUNT,STRIDE);
        // Draws all six vertices from the buffer as one fan, using whatever texture is bound on
        // the unit named by textureBind.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN,0,6);
        drawing = false;
        // The texture unit falls back to 0 for the next pass unless setTextureBind is called
        // again.
        textureBind=0;
    }

    public void flush() {

    }

    /**
     * Only the quad geometry changes here. The texture is not bound, and nothing is drawn until
     * end.
     */
    public void draw(Texture texture) {
        if (texture != lastTexture)
            switchTexture(texture);
    }

    public void setProjectionMatrix(float[] projection) {
        if (drawing)
            flush();
        // Copies the values, so later changes to the caller's array have no effect. While drawing,
        // the new matrix is uploaded at once.
        System.arraycopy(projection, 0, projectionMatrix, 0, projectionMatrix.length);
        if (drawing)
            setupMatrices();

    }
    protected void setupMatrices(){
        finalMatrix(MVPMatrix,projectionMatrix);
        if (customShader!=null){
            customShader.setUniformMatrix4("u_MVPMatrix",MVPMatrix);
            customShader.setUniformi("u_Texture",textureBind);
        }else {
            shader.setUniformMatrix4("u_MVPMatrix",MVPMatrix);
            shader.setUniformi("u_Texture",textureBind);
        }
    }

    protected void switchTexture(Texture texture) {
        lastTexture = texture;
        normalizedTextureWidth = 1f / texture.getWidth();
        normalizedTextureHeight = 1f / texture.getHeight();
        createVerticesData(texture.getWidth(), texture.getHeight());

    }

    /**
     * The result is projection × model, so the model transforms act on the vertices before the
     * projection does.
     */
    private   void finalMatrix(float[] resultMatrix,float[] projectionMatrix){
        Matrix.multiplyMM(resultMatrix,0,projectionMatrix,0,modelMatrix,0);
    }

    /**
     * android.opengl.Matrix post-multiplies, so the transform called last is applied to the
     * vertices first.
     */
    public void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    /**
     * The angle is in degrees, around the axis (x, y, z).
     */
    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
    }

    public void scale(float x,float y,float z) {
        Matrix.scaleM(modelMatrix,0,x, y, z);
    }

    /**
     * Passing null goes back to the default shader. While drawing, the newly chosen program is
     * bound and receives the current matrix and texture unit.
     */
    public void setShader(ShaderProgram shader) {
        if (shader == customShader)
            return;
        if (drawing)
            flush();
        customShader = shader;
        if (drawing) {
            if (customShader != null)
                customShader.bind();
            else this.shader.bind();
            setupMatrices();
        }
    }

    public ShaderProgram getShader() {
        // Returns the shader actually in use, which is the custom one if set and otherwise the
        // default.
        return customShader == null ? shader : customShader;
    }

    public boolean isDrawing() {
        return drawing;
    }

    @Override
    public void destroy() {
        // Drops only the vertex buffer. Neither shader is touched.
        if (vertexBuffer!=null){
            ((Buffer) vertexBuffer).clear();
            vertexBuffer=null;
        }
    }
}
