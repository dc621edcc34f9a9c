/*
 * Declares one no-argument destroy method, which the blur program implements to release its
 * framebuffers and shaders.
 */
package RenderEngine.Models;

public interface Disposable {
    void destroy();
}
