/*
 * Chains two drawing-finished callbacks into one Runnable, so a new request can be added without
 * losing one still pending.
 */
package RenderEngine.OpenGL;

class GLSurfaceViewFinishDrawingRunnable implements Runnable {
   final GLSurfaceView.GLThread glThread;
   private final Runnable oldCallback;
   private final Runnable finishDrawing;

   GLSurfaceViewFinishDrawingRunnable(final GLSurfaceView.GLThread thread, final Runnable oldCallback, final Runnable finishDrawing) {
      this.glThread = thread;
      this.oldCallback = oldCallback;
      this.finishDrawing = finishDrawing;
   }

   @Override
   public void run() {
      // The earlier callback runs first, then the new one; either may be null and is then skipped.
      if (this.oldCallback != null) {
         this.oldCallback.run();
      }

      if (this.finishDrawing != null) {
         this.finishDrawing.run();
      }

   }
}
