/*
 * Hosts a RenderRenderer in a GLSurfaceView with an OpenGL ES 2 context, an RGBA8888 surface and
 * continuous redraw. Callers reach the renderer through getRenderer to push images and settings.
 */
package RenderEngine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class RenderSurfaceView extends GLSurfaceView {
	private RenderRenderer renderer;

	public RenderSurfaceView(Context context) {
		super(context);
		setupRenderer(context);
	}

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupRenderer(context);
	}

	private void setupRenderer(Context context) {
		renderer = new RenderRenderer(context);

		setEGLContextClientVersion(2);
		// 8 bits per colour channel, a 16-bit depth buffer for the renderer's depth test, and no
		// stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.setSizeFromLayout();

		// The GLSurfaceView adapter is obtained from the renderer's base class.
		setRenderer(renderer.getGLSurfaceViewRenderer());
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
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
