/*
 * Interface for reporting frame and queue counts plus an extra message.
 */
package RenderEngine;

public interface IMonitor {
    void monitor(Boolean isOnFrame, int count, int queueCount, String extraMsg);
}
