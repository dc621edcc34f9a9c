package brivoto.util;

/**
 * Like Runnable, but run() may throw a checked Exception to its caller.
 */
public interface RunnableWithThrowException {
    /**
     * @throws Exception 执行出错时抛出。
     */
    void run() throws Exception;
}
