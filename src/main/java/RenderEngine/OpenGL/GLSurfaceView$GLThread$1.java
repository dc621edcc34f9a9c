package RenderEngine.OpenGL;

class GLSurfaceView$GLThread$1 implements Runnable {
   final GLSurfaceView.GLThread glThread;
   private final Runnable oldCallback;
   private final Runnable finishDrawing;

   GLSurfaceView$GLThread$1(final GLSurfaceView.GLThread thread, final Runnable oldCallback, final Runnable finishDrawing) {
      this.glThread = thread;
      this.oldCallback = oldCallback;
      this.finishDrawing = finishDrawing;
   }

   @Override
   public void run() {
      if (this.oldCallback != null) {
         this.oldCallback.run();
      }

      if (this.finishDrawing != null) {
         this.finishDrawing.run();
      }

   }
}
