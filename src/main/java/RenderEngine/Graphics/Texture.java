/*
 * Wraps one GL 2D texture object. Each constructor generates a handle, defaults to linear
 * filtering and clamp-to-edge wrapping, and calls load. load binds the texture, uploads either the
 * bitmap or empty storage, applies the filter and wrap parameters, and unbinds. setFilter, setWrap
 * and bind act on the current GL context, and setFilter and setWrap leave this texture bound.
 * delete frees the handle once and marks the texture recycled.
 */
package RenderEngine.Graphics;

import RenderEngine.Models.Disposable;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import static android.opengl.GLES20.*;

public class Texture implements Disposable {
    protected int width;
    protected int height;
    /**
     * A one-element array because glGenTextures and glDeleteTextures write to and read from an int
     * array.
     */
    protected int[] textureObjectHandle = new int[1];
    protected Pixmap.Format format;
    protected boolean useMipMaps;
    protected TextureFilter minFilter;
    protected TextureFilter magFilter;
    protected TextureWrap uWrap;
    protected TextureWrap vWrap;
    protected Bitmap bitmap;
    private final int glTarget;
    private boolean isRecycled;

    public Texture(int width, int height, Pixmap.Format format, boolean useMipMaps){
        this.width=width;
        this.height=height;
        this.format=format;
        this.useMipMaps=useMipMaps;
        this.glTarget=GL_TEXTURE_2D;

        // The handle must exist before load binds and uploads to it.
        createGLHandle();
        this.minFilter=TextureFilter.Linear;
        this.magFilter=TextureFilter.Linear;
        this.uWrap=TextureWrap.ClampToEdge;
        this.vWrap=TextureWrap.ClampToEdge;
        load();
    }
     public Texture(Bitmap bitmap, boolean useMipMaps){
        this.bitmap=bitmap;
        this.width=bitmap.getWidth();
        this.height=bitmap.getHeight();
         // Bitmap textures are recorded as RGBA8888. The bitmap upload path passes the bitmap
         // itself and does not read this format.
         this.format= Pixmap.Format.RGBA8888;
        this.useMipMaps=useMipMaps;
         this.glTarget=GL_TEXTURE_2D;

         createGLHandle();
         this.minFilter=TextureFilter.Linear;
         this.magFilter=TextureFilter.Linear;
         this.uWrap=TextureWrap.ClampToEdge;
         this.vWrap=TextureWrap.ClampToEdge;
         load();
    }
    public Texture(int width, int height, Pixmap.Format format){
        this(width,height,format,false);
    }
    public Texture(Bitmap bitmap){
        this(bitmap,false);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public TextureFilter getMagFilter() {
        return magFilter;
    }

    public TextureFilter getMinFilter() {
        return minFilter;
    }

    public int getTextureObjectHandle() {
        return textureObjectHandle[0];
    }

    public TextureWrap getUWrap() {
        return uWrap;
    }

    public TextureWrap getVWrap() {
        return vWrap;
    }

    public void createGLHandle(){
          glGenTextures(1,textureObjectHandle,0);
    }

    public void bind(){
        glBindTexture(glTarget,textureObjectHandle[0]);
    }
    /**
     * The unit is an offset from GL_TEXTURE0, so 1 selects GL_TEXTURE1. That unit stays active
     * after the call.
     */
    public void bind(int unit){
        glActiveTexture(GL_TEXTURE0+unit);
        glBindTexture(glTarget,textureObjectHandle[0]);
    }
    /**
     * Binds this texture to the active unit as a side effect, so a texture bound there before is
     * replaced.
     */
    public void setFilter(TextureFilter minFilter,TextureFilter magFilter){
        this.minFilter=minFilter;
        this.magFilter=magFilter;
        bind();
        glTexParameteri(glTarget, GL_TEXTURE_MIN_FILTER, minFilter.getGLEnum());
        glTexParameteri(glTarget, GL_TEXTURE_MAG_FILTER, magFilter.getGLEnum());
    }

    public void setWrap(TextureWrap u, TextureWrap v) {
        this.uWrap = u;
        this.vWrap = v;
        bind();
        glTexParameteri(glTarget, GL_TEXTURE_WRAP_S, u.getGLEnum());
        glTexParameteri(glTarget, GL_TEXTURE_WRAP_T, v.getGLEnum());
    }

    /**
     * Applies to whatever texture is bound on the target, so the caller must bind first. With no
     * bitmap, storage is allocated without pixel data, and the internal format matches the pixel format.
     */
    public static void uploadTexture(Texture texture) {
        if (texture.bitmap==null){
            GLES20.glTexImage2D(texture.glTarget,0,texture.format.getGLInternalFormat(),texture.width,texture.height,0,texture.format.getGLInternalFormat(),texture.format.getGLType(),null);
        }else {
            GLUtils.texImage2D(texture.glTarget,0,texture.bitmap,0);
        }
        // Mipmaps are built right after level 0 is uploaded, while the texture is still bound.
        if (texture.useMipMaps){
            GLES20.glGenerateMipmap(texture.glTarget);
        }
    }

    public void load() {
        bind();
        uploadTexture(this);
        // Applies the stored filter and wrap settings to the newly uploaded texture.
        setFilter(minFilter,magFilter);
        setWrap(uWrap,vWrap);
        // Unbinds so later texture calls do not change this object by accident.
        glBindTexture(GL_TEXTURE_2D,0);
    }

    public void delete(){
        // The handle is set to 0 after deleting, so repeated calls, for example through destroy,
        // do nothing. The bitmap reference is dropped but the bitmap is not recycled.
        if (textureObjectHandle[0] != 0) {
            glDeleteTextures(1, textureObjectHandle, 0);
            textureObjectHandle[0] = 0;
            isRecycled=true;
            bitmap=null;
        }
    }

    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void destroy() {
        delete();
    }

    public enum TextureFilter {
        Nearest(GL_NEAREST),
        Linear(GL_LINEAR),
        /**
         * MipMap uses the same GL value as MipMapLinearLinear.
         */
        MipMap(GL_LINEAR_MIPMAP_LINEAR),
        MipMapNearestNearest(GL_NEAREST_MIPMAP_NEAREST),
        MipMapLinearNearest(GL_LINEAR_MIPMAP_NEAREST),
        MipMapNearestLinear(GL_NEAREST_MIPMAP_LINEAR),
        MipMapLinearLinear(GL_LINEAR_MIPMAP_LINEAR);

        final int glEnum;

        TextureFilter(int glEnum) {
            this.glEnum = glEnum;
        }
        public int getGLEnum() {
            return glEnum;

        }
        public boolean isMipMap() {
            // True for every filter except Nearest and Linear, meaning the filter samples mipmap
            // levels.
            return glEnum != GL_NEAREST && glEnum != GL_LINEAR;
        }

    }

    public enum TextureWrap {
        MirroredRepeat(GL_MIRRORED_REPEAT),
        ClampToEdge(GL_CLAMP_TO_EDGE),
        Repeat(GL_REPEAT);

        final int glEnum;

        TextureWrap(int glEnum) {
            this.glEnum = glEnum;
        }

        public int getGLEnum() {
            return glEnum;
        }
    }

}
