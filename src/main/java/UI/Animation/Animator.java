/*
 * Declares an empty public class in the animation package that holds no state or behavior.
 */
package UI.Animation;

public class Animator {

}
