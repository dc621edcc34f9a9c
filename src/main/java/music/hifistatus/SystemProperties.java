/*
 * Reaches Android's hidden android.os.SystemProperties through reflection to read and write system
 * properties. Each method looks up the class and method again on every call. Failures are printed
 * and swallowed: get gives "", getBoolean gives Default, and set does nothing.
 */
package music.hifistatus;

import java.lang.reflect.Method;

/**
 * 该类是系统工具类；主要的作用是获取，设置系统的状态
 */
public class SystemProperties
{
	private static Class<?> SystemProperties = null;

	public static void Init()
	{
		try
		{
			SystemProperties = Class.forName("android.os.SystemProperties");
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}

	/**
	 * 获取：key对应的属性值
	 */
	public static  String get(String Key)
	{
		String Value = "";

		try
		{
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method  get = systemProperties.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            // The method is static, so invoke ignores the Class object passed as the receiver.
            Value = (String)get.invoke(systemProperties, Key);
		}
		catch (Exception E)
		{
			E.printStackTrace();
		}
			
		return Value;
	}
	
	/**
	 * 获取：key对应的属性值
	 */
	public static boolean getBoolean(String Key, boolean Default)
	{
		// Stays at Default if the reflective call fails.
		boolean Value = Default;
		
		try
		{
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method  get = systemProperties.getDeclaredMethod("getBoolean", String.class, boolean.class);
            get.setAccessible(true);
            // Default is also passed to the platform method as its own fallback, and the Boolean
            // result is unboxed here.
            Value = (Boolean)get.invoke(systemProperties, Key, Default);
		}
		catch (Exception E)
		{
			E.printStackTrace();
		}
			
		return Value;
	}
	
	/**
	 * 设置：key对应的值
	 */
	public static void set(String Key, String Value)
	{
		
		try
		{
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method  set = systemProperties.getDeclaredMethod("set", String.class, String.class);
            set.setAccessible(true);
            // A failure shows only in the printed stack trace; the caller gets no result.
            set.invoke(systemProperties, Key, Value);
		}
		catch (Exception E)
		{
			E.printStackTrace();
		}
	}
}
