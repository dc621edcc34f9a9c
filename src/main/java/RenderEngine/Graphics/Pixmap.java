/*
 * Maps pixel-format constants to the OpenGL ES 2.0 format and component-type enums that texture
 * uploads need.
 */
package RenderEngine.Graphics;

import static android.opengl.GLES20.*;

public class Pixmap {

    public enum Format{
        Alpha, Intensity, LuminanceAlpha, RGB565, RGBA4444, RGB888, RGBA8888;

        /**
         * RGB565 and RGB888 share GL_RGB, and RGBA4444 and RGBA8888 share GL_RGBA. getGLType tells
         * the packed layouts apart. Constants without a case, such as Intensity, reach the
         * exception.
         */
        public int getGLInternalFormat(){
            switch (this){
                case Alpha:return GL_ALPHA;
                case LuminanceAlpha:return GL_LUMINANCE_ALPHA;
                case RGB888:return GL_RGB;
                case RGBA8888:return GL_RGBA;
                case RGB565: return GL_RGB;
                case RGBA4444: return GL_RGBA;
            }
            throw new RuntimeException("未知格式："+this);
        }
        /**
         * For example, RGBA4444 pairs GL_RGBA with GL_UNSIGNED_SHORT_4_4_4_4, which packs 16 bits
         * per pixel.
         */
        public int getGLType(){
            switch (this) {
                case Alpha:
                case LuminanceAlpha:
                case RGB888:
                case RGBA8888:
                    return GL_UNSIGNED_BYTE;
                case RGB565:
                    return GL_UNSIGNED_SHORT_5_6_5;
                case RGBA4444:
                    return GL_UNSIGNED_SHORT_4_4_4_4;
            }
            throw new RuntimeException("未知格式："+ this);
        }
        public int getGLFormat() {
            // In OpenGL ES 2.0, glTexImage2D needs the format to equal the internal format, so the
            // same value is returned.
            return getGLInternalFormat();
        }

    }
}
