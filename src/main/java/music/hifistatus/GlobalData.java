/*
 * Declares an empty class with no fields or methods.
 */
package music.hifistatus;

public class GlobalData
{
}
