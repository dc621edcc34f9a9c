/*
 * Hosts a RenderRenderer in a GLTextureView with an OpenGL ES 2 context and continuous redraw.
 * Callers reach the renderer through getRenderer to push images and settings.
 */
package RenderEngine;

import RenderEngine.OpenGL.GLTextureView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RenderTextureView extends GLTextureView {
	private static final int GL_CONTEXT_VERSION = 2;
	private RenderRenderer renderer;

	public RenderTextureView(Context context) {
		super(context);
		init(context);
	}

	public RenderTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setupRenderer(context);
	}

	private void setupRenderer(Context context) {
		renderer = new RenderRenderer(context);

		setEGLContextClientVersion(GL_CONTEXT_VERSION);
		// 8 bits per colour channel, a 16-bit depth buffer for the renderer's depth test, and no
		// stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		// The texture-view adapter is obtained from the renderer's base class.
		setRenderer(renderer.getGLTextureViewRenderer());
		//continuous rendering
		setRenderMode(1);
	}

	public RenderRenderer getRenderer() {
		return renderer;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, so none reach the parent view.
		return true;
	}
}
