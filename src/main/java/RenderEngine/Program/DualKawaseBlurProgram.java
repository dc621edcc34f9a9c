/*
 * Blurs a texture with the dual Kawase method. It downsamples through a chain of framebuffers that
 * halve in size at each layer, then upsamples back to layer 0 and returns that layer's color
 * texture. InitFBO reallocates the chain when the layer count or size changes, or after destroy.
 * The two shader programs are created lazily and are also freed by destroy, so DualKawaseBlur
 * recreates them before use. The returned texture belongs to layer 0 and is overwritten by the
 * next blur or freed by destroy.
 */
package RenderEngine.Program;

import RenderEngine.Graphics.Batch;
import RenderEngine.Graphics.FrameBuffer;
import RenderEngine.Graphics.Pixmap;
import RenderEngine.Graphics.Texture;
import RenderEngine.Models.Disposable;
import RenderEngine.Shader.ShaderProgram;

public class DualKawaseBlurProgram
            implements Disposable
{
    /**
     * Set by destroy so that the next InitFBO rebuilds every layer, even when the count and size
     * are unchanged.
     */
    private boolean IsRecycledForFrameBuffer;

    /**
     * The layer count is always Iterations plus one.
     */
    private int Iterations;

    /**
     * FrameBuffers[0] has the full scaled size, each following layer
     * is half the size of the previous one.
     */
    private FrameBuffer[] FrameBuffers;

    private DualKawaseBlurUpShaderProgram   Shader_Dual_Kawase_Up;
    private DualKawaseBlurDownShaderProgram Shader_Dual_Kawase_Down;

    /**
     * Scratch arrays refilled for each pass from the target framebuffer's size.
     */
    private float[] Resolutions;
    private float[] HalfPixels;
    private float Offset;

    private Batch Batch;

    /**
     * Multiplies the texture size to give layer 0; for example, 0.5 on a 1080×1920 texture gives
     * 540×960.
     */
    private float ResolutionScaling = 1.0f;

    /**
     * Stays null unless the constructor receives mirror as true, and is passed to every
     * framebuffer this class creates.
     */
    private Texture.TextureWrap _TextureWrap;

    public DualKawaseBlurProgram(boolean mirror) {
        if (mirror) { _TextureWrap = Texture.TextureWrap.MirroredRepeat;  }

        CreateProgram();
        Batch = new Batch();

        Resolutions = new float[2];
        HalfPixels = new float[2];
        Offset = 4f;

        Iterations = 4;
    }

    /**
     * Returns the downsample shader's log if it is non-empty, otherwise the upsample shader's log,
     * otherwise null.
     */
    public String GetLog() {
        String Log;
        if (Shader_Dual_Kawase_Down != null) { Log = Shader_Dual_Kawase_Down.getLog(); if (Log != null && !Log.isEmpty()) { return Log; } }
        if (Shader_Dual_Kawase_Up != null) { Log = Shader_Dual_Kawase_Up.getLog(); if (Log != null && !Log.isEmpty()) { return Log; } }
        return null;
    }

    public void CreateProgram() {
        if (Shader_Dual_Kawase_Down == null) { Shader_Dual_Kawase_Down = new DualKawaseBlurDownShaderProgram(); }
        if (Shader_Dual_Kawase_Up == null) { Shader_Dual_Kawase_Up = new DualKawaseBlurUpShaderProgram(); }
    }

    public void SetResolutionScaling(float v) { ResolutionScaling = v; }
    public void SetOffset(float v) { this.Offset = v; }

    /**
     * Iterations must be at least 1 because the first pass writes FrameBuffers[1]. With iterations
     * 2, the down passes go from the texture to layer 1 and from layer 1 to layer 2, and the up
     * passes go from layer 2 to layer 1 and from layer 1 to layer 0.
     */
    public Texture DualKawaseBlur(float[] projViewMatrix, Texture texture, int iterations) {
        Iterations = iterations;

        int layerWidth = Math.round(texture.getWidth() * ResolutionScaling);
        int layerHeight = Math.round(texture.getHeight() * ResolutionScaling);

        InitFBO(layerWidth, layerHeight);

        // InitFBO may have destroyed the shaders
        CreateProgram();

        Batch.setProjectionMatrix(projViewMatrix);

        // Each program is bound in turn so that its offset uniform is stored in that program
        // before the passes run.
        Shader_Dual_Kawase_Down.bind();
        Shader_Dual_Kawase_Down.SetOffset(Offset);

        Shader_Dual_Kawase_Up.bind();
        Shader_Dual_Kawase_Up.SetOffset(Offset);

        // Down
        RenderToFBO(FrameBuffers[1], texture, Shader_Dual_Kawase_Down, projViewMatrix);

        for (int i = 1; i < iterations; i++) {
            RenderToFBO(FrameBuffers[i + 1], FrameBuffers[i].getColorBufferTexture(), Shader_Dual_Kawase_Down, projViewMatrix);
        }

        // Up
        for (int i = iterations; i > 0; i--) {
            // Each up pass reads one layer and writes the next larger one, ending in layer 0.
            RenderToFBO(FrameBuffers[i - 1], FrameBuffers[i].getColorBufferTexture(), Shader_Dual_Kawase_Up, projViewMatrix);
        }

        return FrameBuffers[0].getColorBufferTexture();
    }

    /**
     * Half-pixel size comes from the target framebuffer, not the source; for example, a 270×480
     * target gives about 0.00185 and 0.00104. The program is bound before its uniforms are set,
     * and the source is bound to texture unit 0 before the batch draws it.
     */
    private void RenderToFBO(FrameBuffer fbo, Texture texture, ShaderProgram shader, float[] projViewMatrix) {
        Resolutions[0] = fbo.width;
        Resolutions[1] = fbo.height;

        HalfPixels[0] = 0.5f / Resolutions[0];
        HalfPixels[1] = 0.5f / Resolutions[1];

        fbo.begin();

        shader.bind();

        // The setters belong to the concrete classes, so the branch picks the matching one by
        // reference identity.
        if (shader == Shader_Dual_Kawase_Down) {
            Shader_Dual_Kawase_Down.SetResolution(Resolutions);
            Shader_Dual_Kawase_Down.SetHalfPixel(HalfPixels);
        } else {
            Shader_Dual_Kawase_Up.SetResolution(Resolutions);
            Shader_Dual_Kawase_Up.SetHalfPixel(HalfPixels);
        }

        texture.bind(0);

        Batch.setShader(shader);
        Batch.begin();
        Batch.draw(texture);

        Batch.end();

        fbo.end();
    }

    /**
     * Rebuilds the chain when the layer count differs, when the size of layer 0 differs, when
     * layer 0 is missing, or when destroy has run since the last build.
     */
    private void InitFBO(int width, int height) {
        boolean Change = false;

        // Iterations => LayerCount
        int layerCount = Iterations + 1;

        // A count change calls destroy, which also frees both shader programs, so the caller must
        // run CreateProgram afterwards.
        if (FrameBuffers == null || layerCount != FrameBuffers.length) {
            this.destroy();
            FrameBuffers = new FrameBuffer[layerCount];
            
            Change = true;

        } else {
            // After a size change, the old layers are destroyed but their references stay in the
            // array until the loop below replaces them.
            if (FrameBuffers[0] != null) {
                if (FrameBuffers[0].getWidth() != width || FrameBuffers[0].getHeight() != height) {
                    Change = true;

                    FrameBuffers[0].destroy();
                    for (int i = 1; i < FrameBuffers.length; i++) {
                        FrameBuffer layerFrameBuffer = FrameBuffers[i];
                        if (layerFrameBuffer != null) { layerFrameBuffer.destroy(); }
                    }
                }
            } else { Change = true; }
        }

        if (!Change && !IsRecycledForFrameBuffer)
            return;

        IsRecycledForFrameBuffer = false;

        FrameBuffers[0] = new FrameBuffer(
                Pixmap.Format.RGBA8888,
                width,
                height,
                false,
                _TextureWrap);

        for (int i = 1; i < FrameBuffers.length; ++i) {
            // Each layer divides the base size by 2^i and truncates; with width 540, the widths
            // for layers 1 through 4 are 270, 135, 67 and 33.
            final float iterationFloat = (float) Math.pow(2, (float) i);
            int outputWidth = (int) ((float) width / iterationFloat);
            int outputHeight = (int) ((float) height / iterationFloat);

            FrameBuffers[i] =
                    new FrameBuffer(
                                Pixmap.Format.RGBA8888,
                                outputWidth,
                                outputHeight,
                                false,
                                _TextureWrap);
        }
    }

    @Override
    public void destroy() {
        // Frees every layer and flags a rebuild, so the next InitFBO recreates every
        // layer. Repeated calls skip the entries and shaders that are already null.
        if (FrameBuffers != null) {
            // Entries are nulled as they are freed, so repeated calls skip them.
            for (int i = 0; i < FrameBuffers.length; ++i) {
                FrameBuffer layerFrameBuffer = FrameBuffers[i];
                if (layerFrameBuffer != null) {
                    layerFrameBuffer.destroy();
                    FrameBuffers[i] = null;
                }
            }
            IsRecycledForFrameBuffer = true;
        }

        if (Shader_Dual_Kawase_Down != null) {
            Shader_Dual_Kawase_Down.destroy();
            Shader_Dual_Kawase_Down = null;
        }

        if (Shader_Dual_Kawase_Up != null) {
            Shader_Dual_Kawase_Up.destroy();
            Shader_Dual_Kawase_Up = null;
        }
    }
}
