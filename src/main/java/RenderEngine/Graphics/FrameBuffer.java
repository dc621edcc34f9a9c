/*
 * Builds an offscreen render target made of a colour texture and, if requested, a 16-bit depth
 * renderbuffer attached to one framebuffer object. The constructor builds everything at once and
 * leaves the texture, renderbuffer and framebuffer bindings at 0. If the framebuffer is not
 * complete, build deletes what it created and throws an IllegalStateException chosen by the status
 * code. begin redirects drawing into the texture with a viewport matching its size. end switches
 * back to framebuffer 0, and one overload also restores a caller-given viewport.
 */
package RenderEngine.Graphics;

import RenderEngine.Models.Disposable;

import static android.opengl.GLES20.*;

public class FrameBuffer implements Disposable {
    /**
     * Handle 0 is the window's default framebuffer in OpenGL ES.
     */
    private final static int defaultFramebufferHandle=0;
    public int width;
    public int height;
    protected Texture colorTexture;
    protected final Pixmap.Format format;
    protected final boolean hasDepth;
    /**
     * When null, the colour texture uses ClampToEdge on both axes.
     */
    private Texture.TextureWrap colorTextureWrap;
    private int[] frameBufferHandle;
    private int[] depthbufferHandle;
    public FrameBuffer(Pixmap.Format format, int width, int height, boolean hasDepth){
        this(format,width,height,hasDepth,null);
    }

    public FrameBuffer(Pixmap.Format format, int width, int height, boolean hasDepth,Texture.TextureWrap colorTextureWrap) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.hasDepth=hasDepth;
        this.colorTextureWrap=colorTextureWrap;
        build();
    }

    public Texture getColorBufferTexture() {
        return colorTexture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void build() {
        setupTexture();
        frameBufferHandle=new int[1];
        glGenFramebuffers(1,frameBufferHandle,0);
        if (hasDepth){
            depthbufferHandle=new int[1];
            glGenRenderbuffers(1,depthbufferHandle,0);
        }
        glBindTexture(GL_TEXTURE_2D,colorTexture.getTextureObjectHandle());
        if (hasDepth) {
            glBindRenderbuffer(GL_RENDERBUFFER, depthbufferHandle[0]);
            // The depth storage takes the colour texture's size, so both attachments have the same
            // dimensions.
            glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, colorTexture.getWidth(), colorTexture.getHeight());
        }

        glBindFramebuffer(GL_FRAMEBUFFER,frameBufferHandle[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER,GL_COLOR_ATTACHMENT0,GL_TEXTURE_2D, colorTexture.getTextureObjectHandle(),0);
        if (hasDepth){
            glFramebufferRenderbuffer(GL_FRAMEBUFFER,GL_DEPTH_ATTACHMENT,GL_RENDERBUFFER,depthbufferHandle[0]);
        }
        // The status is read while this framebuffer is still bound, before the bindings are reset.
        int result = glCheckFramebufferStatus(GL_FRAMEBUFFER);

        // Unbinding before the return or throw keeps later GL calls from changing these objects by
        // accident.
        glBindRenderbuffer(GL_RENDERBUFFER, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);

        if (result == GL_FRAMEBUFFER_COMPLETE) {
            return;
        }
        // On failure every object created above is deleted before throwing, so nothing leaks on
        // the error path.
        colorTexture.delete();
        if (hasDepth){
            glDeleteRenderbuffers(1,depthbufferHandle,0);
        }
        glDeleteFramebuffers(1,frameBufferHandle,0);
        if(result==GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT)
            throw new IllegalStateException("无法构建帧缓冲区：附件不完整");
        else if (result==GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS)
            throw new IllegalStateException("无法构造帧缓冲区：尺寸不完整");
        else if (result==GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT)
            throw new IllegalStateException("无法构造帧缓冲区：缺少附件");
        else if (result== GL_FRAMEBUFFER_UNSUPPORTED)
            throw new IllegalStateException("无法构建帧缓冲区：不支持格式组合");
        else throw new IllegalStateException("无法构造帧缓冲区：未知错误 "+result);
    }
    public void begin(){
        bind();
        setFrameBufferViewport();
    }
    public void end(){
        unBind();
    }
    /**
     * Because begin replaced the viewport with the texture size, this overload lets the caller
     * restore the screen viewport in the same step.
     */
    public void end(int x,int y,int width,int height){
        unBind();
        glViewport(x,y,width,height);
    }
    public void clear(){
        // Clears colour and depth on whichever framebuffer is bound, which after begin is this
        // one.
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glClearColor(0.0f,0.0f,0.0f,0.0f);
    }

    @Override
    public void destroy() {
        delete();
    }

    public void delete() {
        colorTexture.delete();
        if (hasDepth) {
            // Handles still at 0 are skipped, so no delete call is made for them.
            if (depthbufferHandle[0] != 0) glDeleteRenderbuffers(1, depthbufferHandle, 0);
        }
        if (frameBufferHandle[0] != 0) glDeleteFramebuffers(1, frameBufferHandle, 0);
    }
    public void bind(){
        glBindFramebuffer(GL_FRAMEBUFFER,frameBufferHandle[0]);

    }
    public  void unBind(){
        glBindFramebuffer(GL_FRAMEBUFFER,defaultFramebufferHandle);
    }

    protected void setFrameBufferViewport() {
        glViewport(0, 0, colorTexture.getWidth(), colorTexture.getHeight());
    }

    protected void setupTexture() {
        // The texture is created with no pixel data, and its storage is sized to width × height in
        // the chosen format.
        colorTexture = new Texture(width, height, format);

        colorTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        if (colorTextureWrap == null) {
            colorTexture.setWrap(Texture.TextureWrap.ClampToEdge,Texture.TextureWrap.ClampToEdge);
        } else {
            colorTexture.setWrap(colorTextureWrap, colorTextureWrap);
        }
    }
}
