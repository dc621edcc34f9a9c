/*
 * Adapts one set of abstract GL callbacks to both view renderer interfaces. Each getter builds, on
 * its first call, an anonymous renderer whose three methods call this object's matching abstract
 * method, and caches it. A subclass therefore writes its drawing once, and the host view's render
 * thread drives it through whichever adapter it was handed.
 */
package RenderEngine;

import RenderEngine.OpenGL.GLTextureView;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A renderer that can draw in either host view: getGLSurfaceViewRenderer for a GLSurfaceView,
 * getGLTextureViewRenderer for a GLTextureView. Both pass the calls on to this object.
 */
public abstract class BaseRenderer {
	/**
	 * Built lazily by the getters and then reused, so repeated calls return the same adapter
	 * object.
	 */
	private GLSurfaceView.Renderer glSurfaceViewRenderer;
	private GLTextureView.Renderer glTextureViewRenderer;

	public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

	public abstract void onSurfaceChanged(GL10 gl, int width, int height);

	public abstract void onDrawFrame(GL10 gl);

	public GLSurfaceView.Renderer getGLSurfaceViewRenderer() {
		if (glSurfaceViewRenderer == null) {
			glSurfaceViewRenderer = new GLSurfaceView.Renderer() {
				@Override
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					// Runs on the thread the host view calls its renderer from, not on the caller
					// of the getter.
					BaseRenderer.this.onSurfaceCreated(gl, config);
				}

				@Override
				public void onSurfaceChanged(GL10 gl, int width, int height) {
					BaseRenderer.this.onSurfaceChanged(gl, width, height);
				}

				@Override
				public void onDrawFrame(GL10 gl) {
					BaseRenderer.this.onDrawFrame(gl);
				}
			};
		}
		return glSurfaceViewRenderer;
	}

	/**
	 * The same lazy adapter as above, for GLTextureView; its calls come from GLThread.guardedRun.
	 */
	public GLTextureView.Renderer getGLTextureViewRenderer() {
		if (glTextureViewRenderer == null) {
			glTextureViewRenderer = new GLTextureView.Renderer() {
				@Override
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					BaseRenderer.this.onSurfaceCreated(gl, config);
				}

				@Override
				public void onSurfaceChanged(GL10 gl, int width, int height) {
					BaseRenderer.this.onSurfaceChanged(gl, width, height);
				}

				@Override
				public void onDrawFrame(GL10 gl) {
					BaseRenderer.this.onDrawFrame(gl);
				}
			};
		}
		return glTextureViewRenderer;
	}
}
