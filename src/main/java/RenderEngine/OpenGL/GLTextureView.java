/*
 * Drives an OpenGL ES renderer from a dedicated thread for a TextureView. The view's UI-thread
 * callbacks (surface available, resized, destroyed, pause, resume, render requests) only change
 * flags on the GLThread under its monitor and call notifyAll. The thread waits on that monitor,
 * copies the flags, draws one frame and loops. It creates the EGL display and context once, makes
 * a window surface for the current SurfaceTexture, drops that surface when the texture goes away
 * or the view pauses, and releases everything when it exits. Resizing and surface destruction
 * block the caller until the thread has drawn or let go of the surface.
 */
package RenderEngine.OpenGL;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own thread, set up like GLSurfaceView:
 * setEGLContextClientVersion and setEGLConfigChooser before setRenderer, setRenderMode after it.
 * onPause and onResume must be called from the activity's.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
	/**
	 * Values accepted by GLThread.setRenderMode; any other value throws IllegalArgumentException.
	 */
	public static final int RENDERMODE_WHEN_DIRTY = 0;
	public static final int RENDERMODE_CONTINUOUSLY = 1;

	/**
	 * Key of the context attribute list that createContext builds when a client version is set.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	/**
	 * Appended after EGL_RENDERABLE_TYPE to the config spec when the client version is 2.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public interface Renderer
	{
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/**
	 * One weak reference is shared by every GLThread this view starts, so the thread never keeps
	 * the view reachable. Once the view is collected, the thread leaves its loop and releases EGL.
	 */
	private final WeakReference<GLTextureView> thisWeakRef = new WeakReference<>(this);
	private GLThread glThread;
	private Renderer renderer;
	private EGLConfigChooser eglConfigChooser;
	/**
	 * Read in two places: by setEGLConfigChooser and setRenderer when the chooser is built, and by
	 * GLThread.createContext when the context is made.
	 */
	private int eglContextClientVersion;
	/**
	 * Set on detach and cleared on attach. Only a true value makes onAttachedToWindow start a new
	 * thread, because the first thread comes from setRenderer.
	 */
	private boolean detached;

	public GLTextureView(Context context)
	{
		super(context);
		setSurfaceTextureListener(this);
	}

	public GLTextureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setEGLContextClientVersion(int version)
	{
		eglContextClientVersion = version;
	}

	/**
	 * Picks a config with at least these bits per component, preferring the exact sizes.
	 */
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
	{
		// The client version is captured here. With version 2, the spec asks for an ES 2
		// renderable config only if setEGLContextClientVersion(2) came before this call.
		eglConfigChooser = new ComponentSizeChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, eglContextClientVersion);
	}

	/**
	 * Sets the renderer and starts the render thread, which waits for the surface.
	 */
	public void setRenderer(Renderer renderer)
	{
		if (glThread != null)
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		// The default when no chooser was set: 8 bits each for red, green and blue, no alpha,
		// 16-bit depth and no stencil.
		if (eglConfigChooser == null)
			eglConfigChooser = new ComponentSizeChooser(8, 8, 8, 0, 16, 0, eglContextClientVersion);
		this.renderer = renderer;
		glThread = new GLThread(thisWeakRef);
		glThread.start();
	}

	/**
	 * RENDERMODE_CONTINUOUSLY draws frame after frame; RENDERMODE_WHEN_DIRTY draws on requestRender.
	 */
	public void setRenderMode(int renderMode)
	{
		// glThread stays null until setRenderer runs, so this method and the ones below need
		// setRenderer first.
		glThread.setRenderMode(renderMode);
	}

	public void requestRender()
	{
		glThread.requestRender();
	}

	public void onPause()
	{
		glThread.setPaused(true);
	}

	public void onResume()
	{
		glThread.setPaused(false);
	}

	/**
	 * A view attached again after being detached gets a new render thread in the same mode.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (detached && renderer != null)
		{
			// The exited thread's render mode carries over to the new one.
			int renderMode = glThread != null ? glThread.renderMode : RENDERMODE_CONTINUOUSLY;
			glThread = new GLThread(thisWeakRef);
			glThread.setRenderMode(renderMode);
			glThread.start();
		}
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (glThread != null)
			glThread.requestExitAndWait();
		detached = true;
		super.onDetachedFromWindow();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		// Also marks the size as changed and requests a frame, so the first draw calls
		// onSurfaceChanged even in RENDERMODE_WHEN_DIRTY.
		glThread.surfaceCreated(surface, width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		glThread.onWindowResize(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Waits until the thread has let go of its window surface. By the time true is returned,
		// which lets TextureView release the texture, nothing draws into it any more.
		glThread.surfaceDestroyed();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	private static class ComponentSizeChooser implements EGLConfigChooser
	{
		private final int[] configSpec;
		private final int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

		ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize, int version)
		{
			this.redSize = redSize;
			this.greenSize = greenSize;
			this.blueSize = blueSize;
			this.alphaSize = alphaSize;
			this.depthSize = depthSize;
			this.stencilSize = stencilSize;
			int[] spec = {EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
					EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE};
			if (version == 2)
			{
				// Version 2 grows the list by two and moves the terminator. For the 13-entry spec,
				// entries 0 to 11 are copied, index 12 becomes EGL_RENDERABLE_TYPE, 13 the ES 2
				// bit and 14 EGL_NONE.
				configSpec = new int[spec.length + 2];
				System.arraycopy(spec, 0, configSpec, 0, spec.length - 1);
				configSpec[spec.length - 1] = EGL10.EGL_RENDERABLE_TYPE;
				configSpec[spec.length] = EGL_OPENGL_ES2_BIT;
				configSpec[spec.length + 1] = EGL10.EGL_NONE;
			} else
				configSpec = spec;
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			int[] count = new int[1];
			// The first call only counts the matching configs; the second fills an array of that
			// size.
			if (!egl.eglChooseConfig(display, configSpec, null, 0, count) || count[0] <= 0)
				throw new IllegalArgumentException("No EGL config matches the requested sizes");
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, configSpec, configs, count[0], count);
			EGLConfig fallback = null;
			for (EGLConfig config : configs)
			{
				int d = attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				int s = attribute(egl, display, config, EGL10.EGL_STENCIL_SIZE);
				// Configs short of the requested depth or stencil are skipped. Among the rest, the
				// first with exactly the requested RGBA sizes wins; otherwise the first one seen
				// is kept as the fallback. Example: asking for 8/8/8/0 with depth 16, an 8/8/8/8
				// config with depth 24 only becomes the fallback, while a later 8/8/8/0 config is
				// returned.
				if (d < depthSize || s < stencilSize)
					continue;
				if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
						&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
						&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
						&& attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize)
					return config;
				if (fallback == null)
					fallback = config;
			}
			if (fallback == null)
				throw new IllegalArgumentException("No EGL config matches the requested sizes");
			return fallback;
		}

		private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
		{
			int[] value = new int[1];
			// A failed query reads as 0, which fails the depth or stencil test whenever a nonzero
			// size was requested.
			return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
		}
	}

	/**
	 * The render thread. It owns the EGL display, context and window surface, and calls the
	 * renderer while the view has a surface and is not paused.
	 */
	static class GLThread extends Thread
	{
		private final WeakReference<GLTextureView> viewWeakRef;
		/**
		 * All flags are guarded by this thread object's monitor. sizeChanged and requestRender
		 * start true, so the first frame reports the size and draws even in RENDERMODE_WHEN_DIRTY.
		 */
		private boolean shouldExit, exited, paused, sizeChanged = true, requestRender = true;
		private SurfaceTexture surfaceTexture;
		private int width, height;
		private int renderMode = RENDERMODE_CONTINUOUSLY;
		/**
		 * The callback chain to run after the next swap. requestRenderAndNotify builds it, and
		 * guardedRun takes and clears it.
		 */
		private Runnable finishDrawingRunnable;

		private EGL10 egl;
		private EGLDisplay eglDisplay;
		private EGLConfig eglConfig;
		private EGLContext eglContext;
		private EGLSurface eglSurface;

		GLThread(WeakReference<GLTextureView> viewWeakRef)
		{
			this.viewWeakRef = viewWeakRef;
			setName("GLTextureView.GLThread");
		}

		@Override
		public void run()
		{
			try
			{
				guardedRun();
			} catch (InterruptedException e)
			{
				// exit quietly
			} finally
			{
				// Teardown runs on every exit path, exceptions included. exited is set last, so
				// threads blocked in requestExitAndWait or surfaceDestroyed resume only after EGL
				// is released.
				destroySurface();
				destroyContext();
				synchronized (this)
				{
					exited = true;
					notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException
		{
			boolean createContext = true;
			while (true)
			{
				SurfaceTexture surface;
				boolean changed;
				int w, h;
				Runnable finishDrawing;
				synchronized (this)
				{
					// Sleeps while there is no surface, while paused, or in RENDERMODE_WHEN_DIRTY
					// while no frame was asked for. While waiting without a surface or while
					// paused, the window surface is dropped but the context is kept.
					while (!shouldExit && (surfaceTexture == null || paused
							|| (renderMode == RENDERMODE_WHEN_DIRTY && !requestRender)))
					{
						if ((surfaceTexture == null || paused) && eglSurface != null)
							destroySurface();
						wait();
					}
					if (shouldExit)
						return;
					// The request is copied and cleared under the lock. A request that arrives
					// while this frame draws sets the flags again and causes one more frame.
					surface = surfaceTexture;
					changed = sizeChanged;
					sizeChanged = false;
					requestRender = false;
					w = width;
					h = height;
					finishDrawing = finishDrawingRunnable;
					finishDrawingRunnable = null;
				}
				GLTextureView view = viewWeakRef.get();
				// A collected view ends the thread; the finally block in run then releases EGL.
				if (view == null)
					return;
				boolean created = false;
				// The context is made once per thread. onSurfaceCreated is called only at that
				// point, because GL objects live in the context and survive a new window surface.
				if (createContext)
				{
					createContext(view);
					createContext = false;
					created = true;
				}
				if (eglSurface == null)
				{
					eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);
					// If the surface cannot be made, the loop starts over. In
					// RENDERMODE_CONTINUOUSLY it retries at once; in RENDERMODE_WHEN_DIRTY it
					// waits for the next request, since requestRender was already cleared.
					if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
					{
						eglSurface = null;
						continue;
					}
					// A new window surface always gets onSurfaceChanged with the stored size.
					changed = true;
				}
				egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
				GL10 gl = (GL10) eglContext.getGL();
				if (created)
					view.renderer.onSurfaceCreated(gl, eglConfig);
				if (changed)
					view.renderer.onSurfaceChanged(gl, w, h);
				view.renderer.onDrawFrame(gl);
				egl.eglSwapBuffers(eglDisplay, eglSurface);
				// Runs after eglSwapBuffers, so waiters such as onWindowResize learn that the
				// frame was posted.
				if (finishDrawing != null)
					finishDrawing.run();
			}
		}

		private void createContext(GLTextureView view)
		{
			egl = (EGL10) EGLContext.getEGL();
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2]))
				throw new RuntimeException("eglInitialize failed");
			eglConfig = view.eglConfigChooser.chooseConfig(egl, eglDisplay);
			// With version 0 no attribute list is passed, and EGL uses its default client version.
			int[] attributes = view.eglContextClientVersion != 0
					? new int[]{EGL_CONTEXT_CLIENT_VERSION, view.eglContextClientVersion, EGL10.EGL_NONE}
					: null;
			eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
			if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT)
				throw new RuntimeException("eglCreateContext failed");
		}

		private void destroySurface()
		{
			if (eglSurface != null)
			{
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(eglDisplay, eglSurface);
				eglSurface = null;
			}
		}

		private void destroyContext()
		{
			if (eglContext != null)
			{
				egl.eglDestroyContext(eglDisplay, eglContext);
				eglContext = null;
			}
			if (eglDisplay != null)
			{
				// The display is terminated only after the context is destroyed, since the context
				// belongs to that display.
				egl.eglTerminate(eglDisplay);
				eglDisplay = null;
			}
		}

		synchronized void setRenderMode(int renderMode)
		{
			if (renderMode < RENDERMODE_WHEN_DIRTY || renderMode > RENDERMODE_CONTINUOUSLY)
				throw new IllegalArgumentException("renderMode");
			this.renderMode = renderMode;
			// notifyAll wakes guardedRun, so switching to RENDERMODE_CONTINUOUSLY starts drawing
			// at once.
			notifyAll();
		}

		synchronized void requestRender()
		{
			requestRender = true;
			notifyAll();
		}

		/**
		 * Draws a frame and then runs finishDrawing on this thread, after any callback asked for
		 * earlier.
		 */
		synchronized void requestRenderAndNotify(Runnable finishDrawing)
		{
			final Runnable oldCallback = finishDrawingRunnable;
			// Wrapping the pending callback keeps earlier requests. Two calls before one frame run
			// both callbacks after that frame, oldest first.
			finishDrawingRunnable = new GLTextureViewFinishDrawingRunnable(this, oldCallback, finishDrawing);
			requestRender = true;
			notifyAll();
		}

		synchronized void surfaceCreated(SurfaceTexture surface, int width, int height)
		{
			surfaceTexture = surface;
			this.width = width;
			this.height = height;
			sizeChanged = true;
			requestRender = true;
			notifyAll();
		}

		synchronized void surfaceDestroyed()
		{
			surfaceTexture = null;
			notifyAll();
			// wait(100) releases the monitor, which lets guardedRun see the null texture and
			// destroy the surface. This loop polls until eglSurface is null or the thread has
			// exited. An interrupt stops the wait early and restores the flag.
			while (!exited && eglSurface != null)
			{
				try
				{
					wait(100);
				} catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		/**
		 * Takes the new size and waits until a frame of that size has been drawn.
		 */
		void onWindowResize(int width, int height)
		{
			final Object drawn = new Object();
			final boolean[] done = new boolean[1];
			synchronized (this)
			{
				this.width = width;
				this.height = height;
				sizeChanged = true;
				// The new size is stored even when no frame can be drawn now, so the next frame
				// reports it. Without a surface, while paused or after exit, nothing is waited
				// for.
				if (surfaceTexture == null || paused || exited)
					return;
			}
			requestRenderAndNotify(new FrameDrawn(drawn, done));
			synchronized (drawn)
			{
				// Waits at most about 1000 ms, in 100 ms slices, so a render thread that never
				// draws cannot block the caller for good.
				long deadline = System.currentTimeMillis() + 1000;
				while (!done[0] && System.currentTimeMillis() < deadline)
				{
					try
					{
						drawn.wait(100);
					} catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}

		synchronized void setPaused(boolean paused)
		{
			this.paused = paused;
			// Resuming requests a frame, because the window surface was dropped while paused.
			// Otherwise RENDERMODE_WHEN_DIRTY would show nothing until the next requestRender.
			if (!paused)
				requestRender = true;
			notifyAll();
		}

		void requestExitAndWait()
		{
			synchronized (this)
			{
				shouldExit = true;
				notifyAll();
				while (!exited)
				{
					try
					{
						// wait() releases the monitor, so the render thread can leave guardedRun
						// and run its teardown, which sets exited and notifies.
						wait();
					} catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
	}

	/**
	 * Marks a frame as drawn for onWindowResize.
	 */
	private static final class FrameDrawn implements Runnable
	{
		private final Object lock;
		/**
		 * A one-element array lets the waiter and this Runnable share a mutable flag. The flag is
		 * set under lock, so the waiter's check-then-wait cannot miss the notify.
		 */
		private final boolean[] done;

		FrameDrawn(Object lock, boolean[] done)
		{
			this.lock = lock;
			this.done = done;
		}

		@Override
		public void run()
		{
			synchronized (lock)
			{
				done[0] = true;
				lock.notifyAll();
			}
		}
	}
}
