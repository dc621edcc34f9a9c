/*
 * Renders a still image through a chain of offscreen frame buffers on the GL thread. The image is
 * drawn into a reduced-resolution buffer, optionally passed through a flowing-light shader and a
 * Kawase blur, copied into a full-size display buffer, and finally drawn to the screen. A new
 * image arrives from any thread through setImage, which only stores a bitmap copy under Lock. The
 * next onDrawFrame uploads it and cross-fades from the previous texture, driven by fadeAnimator
 * and the fade shader. GL objects are rebuilt in the surface callbacks, and a resolution change
 * requested by setResolutionScaling is applied at the start of the next frame.
 */
package RenderEngine;

import Animation.Animator;
import Animation.NonlinearInterpolator;

import App.Application;

import RenderEngine.Graphics.Batch;
import RenderEngine.Graphics.FrameBuffer;
import RenderEngine.Graphics.Pixmap;
import RenderEngine.Graphics.Texture;
import RenderEngine.Program.DrawTextureShaderProgram;
import RenderEngine.Program.DualKawaseBlurProgram;
import RenderEngine.Program.FadeProgram;
import RenderEngine.Program.FlowingLightProgram;
import RenderEngine.Program.KawaseBlurProgram;
import RenderEngine.Shader.ShaderProgram;
import RenderEngine.Util.MatrixHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import util_Exception.ExceptionActivity;

public class RenderRenderer extends BaseRenderer {
	//===========================Matrix=====================
	private float[] mViewMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];
	/**
	 * Projection times view, then scaled uniformly in onSurfaceChanged by the long-side over
	 * short-side ratio; every batch and program draw uses it.
	 */
	private float[] mViewProjectionMatrix = new float[16];
	/**
	 * Handed unchanged to every DrawTextureShaderProgram.draw call together with the
	 * view-projection matrix.
	 */
	private float[] mMVPMatrix = new float[16];

	//===========================Resolution=================
	private int[] resolutionInt = new int[2];
	private float[] resolutionFloat = new float[2];
	/**
	 * Reciprocal of the surface size; for example, a 1080-pixel width gives about 0.000926.
	 */
	private float[] invResolution = new float[2];
	/**
	 * Kept within [0.3, 1.0] by setResolutionScaling; a 1080x1920 surface at 0.3 gives 324x576
	 * offscreen buffers.
	 */
	private float resolutionScaling = 0.3f;//render resolution scale base on surface size
	private float[] renderResolution = new float[2];//render resolution for most of the render
	//resolutionScaling change signal
	private boolean isRenderResolutionChange = false;

	//===========================BatchAndDraw=============
	private Batch batch;
	private Batch batchForFade;

	//===========================Shader=============
	private DrawTextureShaderProgram drawTextureShaderProgram;

	//===========================FBO=============
	private FrameBuffer displayFrameBuffer;
	/**
	 * The three buffers below share renderResolution. frameBuffer1 holds the drawn image, or the
	 * old image during a fade. frameBuffer2 holds the new image during a fade and then the effect
	 * output. frameBuffer0 holds the cross-faded result.
	 */
	private FrameBuffer frameBuffer0;//target
	private FrameBuffer frameBuffer1;//source
	private FrameBuffer frameBuffer2;//effect

	//===========================Effect=============
	private FadeProgram fadeProgram;
	private FlowingLightProgram flowingLightProgram;
	private KawaseBlurProgram kawaseBlurProgram;
	private DualKawaseBlurProgram dualKawaseBlurProgram;
	/**
	 * Passed to fadeAnimator.SetTimeCountAnimator when a cross-fade starts.
	 */
	private static final int AnimationDuration = 1000;

	//===========================Image==========================
	private final Object Lock = new Object();
	/**
	 * The current image. oldTexture lives only while a fade is running, and newTexture holds a
	 * fresh upload until it can be swapped into texture.
	 */
	private Texture texture;
	private Texture oldTexture;
	private Texture newTexture;
	private boolean isImageChanging = false;
	/**
	 * Last bitmap uploaded; CreateTexture rebuilds texture from it after a surface change, so it
	 * is never recycled here.
	 */
	private Bitmap bitmapCache;
	private Bitmap newBitmap;
	private float oldBrightnessOffset = 0.0f;
	private float newBrightnessOffset = 0.0f;
	private float brightnessOffset = 0.0f;
	/**
	 * time wraps modulo maxTime. Each frame adds speed times elapsed seconds, so speed 0.03 over a
	 * 16 ms frame adds 0.00048.
	 */
	private double maxTime = 1000;
	private double time = 0;
	private float speed = 0.03f;//time speed
	private float scale = 0.3f;
	private float rhythm;
	//===========================Timer============================
	private static final double NS_PER_SECOND = 1_000_000_000.0;
	/**
	 * Milliseconds. It is reset at the end of every frame, so CalculateTime measures one frame's
	 * interval.
	 */
	private long startTime;

	//===========================Animation===================
	private Animator fadeAnimator;
	private NonlinearInterpolator interpolator;

	//===========================Message=====================
	private String logTextContent;

	//===========================Context=====================
	private final Context context;
	//===========================State=======================
	private boolean enableEffect;
	private boolean isTimeRunning;
	private boolean isRunning;
	private boolean enableBlurForImage;

	/**
	 * Sets only CPU-side state; every GL object is created in the surface callbacks, when a GL
	 * context is current.
	 */
	public RenderRenderer(Context context) {
		this.context= context;

		enableBlurForImage = true;
		enableEffect = true;
		isTimeRunning = true;
		isRunning = true;

		fadeAnimator= new Animator();
		interpolator = new NonlinearInterpolator(1);

		ResetTime();
	}

	/**
	 * Runs for each new GL context. The batch is always rebuilt, but texture is kept unless it is
	 * missing or recycled.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//Enable texture
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);

		//Calculate view matrix
		MatrixHelper.SetCamera(mViewMatrix,
				0f, 0f, 0f,
				0f, 0f, -1f,
				0f, 1f, 0f
		);

		if(batch!=null){
			batch.destroy();
		}
		batch=new Batch();
		// Without an image yet, a 2x2 dark grey default texture gives onDrawFrame something to
		// draw.
		if (texture==null||texture.isRecycled()) {
			texture=CreateDefaultImage();
		}
	}

	/**
	 * Recomputes matrices and recreates every size-dependent buffer and shader program. Each old
	 * object is destroyed before its replacement, so repeated size changes do not pile up GL
	 * objects.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		//set timer start time
		startTime=System.currentTimeMillis();

		//Calculate resolution
		float w=(float)width;
		float h=(float)height;

		invResolution[0] = 1.0f / w;
		invResolution[1] = 1.0f / h;

		resolutionInt[0]=width;
		resolutionInt[1]=height;
		resolutionFloat[0]=w;
		resolutionFloat[1]=h;

		//==Calculate Orthogonal view projection matrix
		MatrixHelper.SetOrthogonalProjection(
				mProjectionMatrix,
				width,
				height,
				-1f,
				1f
		);

		//Calculate the projection and view transformation
		Matrix.multiplyMM(
				mViewProjectionMatrix,
				0,
				mProjectionMatrix,
				0,
				mViewMatrix,
				0
		);

		// aspect is always at least 1. For example, 1080x1920 gives 1920/1080 = 1.778, applied
		// equally to x, y and z.
		float aspect;
		if (w>h) {
			aspect=w/h;
		}else{
			aspect=h/w;
		}
		Matrix.scaleM(mViewProjectionMatrix, 0, aspect, aspect, aspect);

		//Set viewport
		GLES20.glViewport(0,0,width,height);

		//Update render resolution
		changeRenderResolution();

		//Create FBO
		if (displayFrameBuffer!=null) {
			displayFrameBuffer.destroy();
		}
		// Full surface size, unlike the three scaled offscreen buffers.
		displayFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);

		//Create texture
		CreateTexture();

		//==================================================create shader==================================================================
		if(kawaseBlurProgram!=null){
			kawaseBlurProgram.destroy();
		}
		kawaseBlurProgram=new KawaseBlurProgram();

		if(fadeProgram!=null){
			fadeProgram.destroy();
		}
		fadeProgram=new FadeProgram();

		// batchForFade is created once and kept across size changes; only its shader is swapped to
		// the new fadeProgram.
		if(batchForFade==null){
			batchForFade=new Batch();
		}
		batchForFade.setShader(fadeProgram);

		if(flowingLightProgram!=null){
			flowingLightProgram.destroy();
		}
		flowingLightProgram=new FlowingLightProgram();

		if(drawTextureShaderProgram!=null){
			drawTextureShaderProgram.destroy();
		}
		drawTextureShaderProgram=new DrawTextureShaderProgram();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		//Clear
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		//Calculate time
		CalculateTime();

		// Applied here on the GL thread because frame buffers can only be rebuilt while the
		// context is current.
		if (isRenderResolutionChange) {
			changeRenderResolution();
		}

		//Check if image has changed and run the fade animation
		CheckImageChanged();

		//batch
		batch.setProjectionMatrix(mViewProjectionMatrix);

		//Check
		if (texture==null) {
			// Without a texture the cleared screen is left as is.
			return;
		}
		Texture currentTexture;
		// Taken while a change is in progress and the old image still exists. Once ReleaseOldImage
		// nulls oldTexture, frames fall to the single-image branch.
		if (isImageChanging&&oldTexture!=null){
			// Progress is clamped to [0, 1] before interpolating brightness. For example, old 0,
			// new 0.4 and progress 0.25 give 0.1.
			float animationProgress=Math.min(1, Math.max(0,fadeAnimator.AnimationProgress));
			brightnessOffset=oldBrightnessOffset+(newBrightnessOffset-oldBrightnessOffset)*animationProgress;

			//draw old image
			frameBuffer1.begin();
			frameBuffer1.clear();

			drawTextureShaderProgram.bind();
			drawTextureShaderProgram.setTexture(oldTexture);
			drawTextureShaderProgram.bindTexture(31);
			// GetScale enlarges an image whose orientation differs from the surface; see that
			// method.
			float oldSize=GetScale(resolutionInt[0],resolutionInt[1],oldTexture.getWidth(),oldTexture.getHeight());
			drawTextureShaderProgram.scale(oldSize,oldSize,1.0f);
			drawTextureShaderProgram.draw(mMVPMatrix,mViewProjectionMatrix);

			frameBuffer1.end();

			//draw new image
			frameBuffer2.begin();
			frameBuffer2.clear();
			drawTextureShaderProgram.bind();
			drawTextureShaderProgram.setTexture(texture);
			drawTextureShaderProgram.bindTexture(31);
			float newSize=GetScale(resolutionInt[0],resolutionInt[1],texture.getWidth(),texture.getHeight());
			drawTextureShaderProgram.scale(newSize,newSize,1.0f);
			drawTextureShaderProgram.draw(mMVPMatrix,mViewProjectionMatrix);
			frameBuffer2.end();

			//draw fade animation
			Texture texture1 = frameBuffer1.getColorBufferTexture();
			Texture texture2 = frameBuffer2.getColorBufferTexture();

			frameBuffer0.begin();
			frameBuffer0.clear();
			batchForFade.setProjectionMatrix(mViewProjectionMatrix);
			batchForFade.begin();
			batchForFade.rotate(180,1.0f,0.0f,0.0f);
			fadeProgram.SetProgress(animationProgress);
			// The fade shader gets the new image as its target on unit 1 and the old image through
			// the batch draw on unit 0, with the progress set just above.
			texture2.bind(1);
			fadeProgram.BindTargetTexture(1);
			texture1.bind(0);
			batchForFade.draw(texture1);
			batchForFade.end();
			frameBuffer0.end();
			currentTexture=frameBuffer0.getColorBufferTexture();
		}
		else {
			frameBuffer1.begin();
			frameBuffer1.clear();
			drawTextureShaderProgram.setupMatrix();
			drawTextureShaderProgram.setTexture(texture);
			drawTextureShaderProgram.bindTexture(31);
			float size=GetScale(resolutionInt[0],resolutionInt[1],texture.getWidth(),texture.getHeight());
			drawTextureShaderProgram.scale(size,size,1.0f);
			drawTextureShaderProgram.draw(mMVPMatrix,mViewProjectionMatrix);
			frameBuffer1.end();
			currentTexture=frameBuffer1.getColorBufferTexture();
		}

		// Reusing frameBuffer2 here works because, during a fade, its new-image content was
		// already blended into frameBuffer0.
		if (enableEffect) {
			frameBuffer2.begin();
			flowingLightProgram.bind();
			flowingLightProgram.SetTime((float)time);
			flowingLightProgram.SetScale(scale);
			flowingLightProgram.SetBrightnessOffset(brightnessOffset);

			// The shared batch is switched to the flowing-light shader on every frame it runs.
			batch.setShader(flowingLightProgram);
			batch.begin();
			currentTexture.bind(0);
			batch.draw(currentTexture);
			batch.end();
			frameBuffer2.end();
			currentTexture=frameBuffer2.getColorBufferTexture();
		}

		if(enableBlurForImage){
			// The blur returns a new texture and works at renderResolution, not at the full
			// surface size.
			currentTexture=kawaseBlurProgram.KawaseBlur(mViewProjectionMatrix, currentTexture, renderResolution[0],renderResolution[1]);
		}

		// Upscales the low-resolution result into the full-size display buffer.
		displayFrameBuffer.begin();
		displayFrameBuffer.clear();
		drawTextureShaderProgram.bind();
		drawTextureShaderProgram.setTexture(currentTexture);
		drawTextureShaderProgram.bindTexture(0);
		drawTextureShaderProgram.draw(mMVPMatrix,mViewProjectionMatrix);

		displayFrameBuffer.end();

		// The viewport is restored to the full surface before the final draw, in case the
		// offscreen passes changed it.
		currentTexture = displayFrameBuffer.getColorBufferTexture();

		//Update view
		SetViewport();

		drawTextureShaderProgram.bind();
		drawTextureShaderProgram.setTexture(currentTexture);
		drawTextureShaderProgram.bindTexture(31);
		drawTextureShaderProgram.draw(mMVPMatrix,mViewProjectionMatrix);

		// Restarting the timer here means the next CalculateTime counts only the time since this
		// frame ended.
		ResetTime();
	}

	/**
	 * The flag is cleared first. Sizes are rounded, so 1366 x 0.3 = 409.8 becomes 410. All three
	 * buffers are destroyed before recreation and use mirrored-repeat wrapping.
	 */
	private void changeRenderResolution(){
		isRenderResolutionChange=false;
		renderResolution[0]=resolutionFloat[0]*resolutionScaling;
		renderResolution[1]=resolutionFloat[1]*resolutionScaling;

		int rW=Math.round(renderResolution[0]);
		int rH=Math.round(renderResolution[1]);

		if (frameBuffer0 != null) {
			frameBuffer0.destroy();
		}
		if (frameBuffer1 != null) {
			frameBuffer1.destroy();
		}
		if (frameBuffer2!=null) {
			frameBuffer2.destroy();
		}
		frameBuffer0 = new FrameBuffer(Pixmap.Format.RGBA8888, rW, rH, false, Texture.TextureWrap.MirroredRepeat);
		frameBuffer1 = new FrameBuffer(Pixmap.Format.RGBA8888, rW, rH, false, Texture.TextureWrap.MirroredRepeat);
		frameBuffer2=new FrameBuffer(Pixmap.Format.RGBA8888, rW, rH, false, Texture.TextureWrap.MirroredRepeat);
	}

	/**
	 * When false, CalculateTime stops advancing time. ResetTime still runs every frame, so
	 * resuming does not jump ahead.
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning=isRunning;
	}

	//Set render resolution to resolutionScaling=[0.3,1.0] times of Surface size
	public void setResolutionScaling(float scaling){
		// For example, 0.1 becomes 0.3 and 1.5 becomes 1.0. An unchanged value raises no flag, so
		// the buffers are not rebuilt.
		float s=Math.min(1.0f,Math.max(0.3f,scaling));
		if (resolutionScaling!=s) {
			resolutionScaling=s;
			isRenderResolutionChange=true;
		}
	}

	public void setScale(float scale){
		// Maps 0 to 0.2, 0.5 to 0.8 and 1 to 1.4.
		this.scale=0.2f+1.2f*scale;
	}

	public void setSpeed(float speed){
		this.speed=speed;
	}

	/**
	 * A later image change starts its fade from this value, since CheckImageChanged copies it into
	 * oldBrightnessOffset.
	 */
	public void setBrightnessOffset(float brightnessOffset){
		this.brightnessOffset=brightnessOffset;
	}

	public void setRhythm(float rhythm) {
		this.rhythm = rhythm;
	}

	public double getTime(){
		return time;
	}

	public void  ResetTime(){
		startTime=System.currentTimeMillis();
	}

	/**
	 * Elapsed milliseconds become seconds. For example, 20 ms at speed 0.03 adds 0.0006, and the
	 * total wraps at maxTime (1000).
	 */
	private void CalculateTime(){
		if (isRunning) {
			//calculate delta time
			double deltaTime=1.0*((System.currentTimeMillis() - startTime)/1000.0);
			//time
			time +=(speed*deltaTime);
			time %=maxTime;
		}
	}

	//Create texture from bitmap
	private void CreateTexture() {
		// Re-uploads the last received image after a surface change. With no cached bitmap,
		// texture is left unchanged.
		if (bitmapCache != null && !bitmapCache.isRecycled()) {
			if (texture != null && !texture.isRecycled()) {
				texture.destroy();
			}
			texture=new Texture(bitmapCache);
		}
	}

	/**
	 * Copies the bitmap so the caller keeps its own, and a null or recycled input becomes the 2x2
	 * grey default. The copy is made outside the lock to keep the locked section short.
	 */
	public void setImage(Bitmap bitmap, float brightnessOffset) {
		Bitmap copy;
		if (bitmap != null && !bitmap.isRecycled()) {
			copy = bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
		} else {
			copy = CreateDefaultBitmap();
		}

		synchronized (Lock) {
			// Only the latest pending image is kept; one not yet consumed by the GL thread is
			// recycled.
			if (newBitmap != null && !newBitmap.isRecycled()) {
				newBitmap.recycle();
			}
			newBitmap = copy;

			newBrightnessOffset = brightnessOffset;
			isImageChanging = true;
		}
	}

	/**
	 * GL-thread half of the handoff. It uploads a pending bitmap into newTexture, and if no fade
	 * is running it swaps current to old, new to current, and starts the animator. An image set
	 * mid-fade waits in newTexture until ReleaseOldImage nulls oldTexture, and the next frame
	 * swaps it in and starts a second fade.
	 */
	private void CheckImageChanged() {
		if (!isImageChanging) {
			return;
		}

		if (newBitmap != null) {
			// Checked again inside the lock because setImage may have replaced newBitmap since the
			// unlocked check.
			synchronized (Lock) {
				if (newBitmap != null && !newBitmap.isRecycled()) {
					if (newTexture != null && !newTexture.isRecycled()) {
						newTexture.destroy();
					}
					newTexture = new Texture(newBitmap);
					bitmapCache = newBitmap;
					newBitmap = null;
				}
			}
		}

		if (oldTexture == null) {
			oldTexture = texture;
			texture = newTexture;
			newTexture = null;
			oldBrightnessOffset = brightnessOffset;
			SetAnimator();
		}

		CalculateAnimation();

		// The change is finished only when nothing is pending and the old image is gone.
		if (newTexture == null && oldTexture == null) {
			isImageChanging = false;
		}
	}

	private void SetAnimator() {
		fadeAnimator.SetTimeCountAnimator(AnimationDuration);
	}

	private void ReleaseOldImage() {
		if (oldTexture != null && !oldTexture.isRecycled()) {
			oldTexture.destroy();
		}
		oldTexture = null;
	}

	/**
	 * Advances the animator and reshapes its progress with the interpolator. On completion,
	 * brightness snaps to the target and the old texture is destroyed, which ends the fade branch.
	 */
	private void CalculateAnimation() {
		if (!fadeAnimator.IsRunning) {
			return;
		}

		fadeAnimator.Run();

		fadeAnimator.OverlayAnimationProgressFromNonlinearInterpolator(interpolator);

		if (fadeAnimator.IsComplete) {
			brightnessOffset = newBrightnessOffset;
			ReleaseOldImage();
		}
	}

	private void SetViewport() {
		GLES20.glViewport(0,0,resolutionInt[0],resolutionInt[1]);
	}

	//设定相对于视口的图片缩放值
	private float GetScale(int sW, int sH, int tW, int tH){
		// A landscape surface with a portrait image scales by sW/sH, so 1920x1080 with an 800x1200
		// image gives 1.778. A portrait surface with a landscape image scales by sH/sW. Matching
		// orientation or a square surface gives 1.
		float scale=1.0f;
		if (sW > sH) {
			if (tW >= tH) {
				scale=1.0f;
			}else{
				scale=(float) sW / sH;

			}
		}else if (sW < sH) {
			if (tW <= tH) {
				scale=1.0f;
			}else{
				scale=(float) sH / sW;

			}
		}
		return scale;
	}

	/**
	 * Unlike CreateDefaultImage, the bitmap is returned unrecycled because setImage hands it on as
	 * newBitmap.
	 */
	private Bitmap CreateDefaultBitmap(){
		Bitmap bitmap=Bitmap.createBitmap(2,2, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		//2d2d2d 深灰色
		canvas.drawColor(0xFF2D2D2D);
		return bitmap;
	}

	private Texture CreateDefaultImage(){
		Bitmap bitmap=Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		//2d2d2d 深灰色
		canvas.drawColor(0xFF2D2D2D);
		Texture texture1=new Texture(bitmap);
		// The bitmap is recycled right after the upload, since only the texture is kept.
		bitmap.recycle();
		return texture1;
	}

	private void CheckError(ShaderProgram shaderProgram) {
		String log = shaderProgram.getLog();
		ProcessLog(log);
	}

	/**
	 * A non-empty log opens ExceptionActivity with the text through the application context; null
	 * or empty logs are ignored.
	 */
	private void ProcessLog(String log) {
		if (log != null && !log.isEmpty()) {
			ExceptionActivity.startExceptionActivityNoClearTask(Application.context, log);
		}
	}

	public String getLog(){
		return logTextContent;
	}
}
