/*
 * Application subclass that stores itself and its application context in static fields when it is
 * created. Static helpers elsewhere can then reach resources and strings without taking a context
 * argument. It also reads this package's version name, version code and label.
 */
package App;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Application extends android.app.Application
{
	public static Context context;
	public static Application INSTANCE;
	public static boolean debugMode;

	@Override
	public void onCreate()
	{
		super.onCreate();
		INSTANCE = this;
		// Until onCreate runs, context is null, and string, stringFormatArgs and the helpers that
		// use it cannot work.
		context = getApplicationContext();
	}

	public static String string(int id)
	{
		return context.getString(id);
	}

	public static String stringFormatArgs(int id, Object... args)
	{
		return context.getString(id, args);
	}

	private PackageInfo GetPackageInfo()
	{
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The checked lookup failure is rethrown as an unchecked IllegalStateException, so the
			// getters below declare no exception.
			throw new IllegalStateException(e);
		}
	}

	public String getPackageVersionName()
	{
		return GetPackageInfo().versionName;
	}

	public String getPackageVersionCode()
	{
		PackageInfo info = GetPackageInfo();
		// From API 28 the long version code is used; older platforms use the int field.
		return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
	}

	public String getApplicationLabel()
	{
		return getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
	}
}
