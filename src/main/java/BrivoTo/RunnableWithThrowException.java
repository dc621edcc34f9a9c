/*
 * Declares a runnable whose body may throw a checked exception.
 */
package BrivoTo;

public interface RunnableWithThrowException {
    void run() throws Exception;
}
