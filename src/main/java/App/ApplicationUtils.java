/*
 * Turns an app component on or off through the package manager of the application context stored
 * by Application. DONT_KILL_APP keeps the running app alive when the setting changes.
 */
package App;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public class ApplicationUtils
{
	public static void EnableComponent(ComponentName Component)
	{
		SetComponentState(Component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void DisabledComponent(ComponentName Component)
	{
		SetComponentState(Component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private static void SetComponentState(ComponentName Component, int State)
	{
		Application.context.getPackageManager().setComponentEnabledSetting(Component, State, PackageManager.DONT_KILL_APP);
	}
}
