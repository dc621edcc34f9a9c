/*
 * Chains drawing-finished callbacks for GLTextureView.GLThread.requestRenderAndNotify. Each new
 * request wraps the pending one, so every callback runs, oldest first, after the next frame.
 */
package RenderEngine.OpenGL;

class GLTextureViewFinishDrawingRunnable implements Runnable {
   final GLTextureView.GLThread glThread;
   private final Runnable oldCallback;
   private final Runnable finishDrawing;

   GLTextureViewFinishDrawingRunnable(final GLTextureView.GLThread thread, final Runnable oldCallback, final Runnable finishDrawing) {
      this.glThread = thread;
      this.oldCallback = oldCallback;
      this.finishDrawing = finishDrawing;
   }

   @Override
   public void run() {
      // Nesting runs older callbacks before newer ones; a null link is skipped.
      if (this.oldCallback != null) {
         this.oldCallback.run();
      }

      if (this.finishDrawing != null) {
         this.finishDrawing.run();
      }

   }
}
