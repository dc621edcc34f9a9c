/*
 * Holds one compile-time switch, ON, that is always true.
 */
package RenderEngine;

public class LoggerConfig {
    public static final boolean ON=true;
}
