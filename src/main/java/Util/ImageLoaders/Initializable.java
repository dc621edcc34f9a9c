/*
 * Declares a single initialize step for objects that need preparing before use.
 */
package Util.ImageLoaders;

public interface Initializable {

    /**
     * 初始化对象.
     *
     */
    void initialize();
}
