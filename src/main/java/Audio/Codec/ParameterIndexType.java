/*
 * Returns itself unchecked as any type; asType ignores its class argument.
 */
package Audio.Codec;

public class ParameterIndexType
{
    public static final int AudioPCM = 1;

    public <T> T asType(Class<T> clazz)
    {
        return cast();
    }

    public <T> T cast()
    {
        return (T)this;
    }
}
