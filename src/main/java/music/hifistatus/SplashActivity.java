/*
 * Opens Main straight away without showing a layout, and finishes itself so that Back from Main
 * does not return here.
 */
package music.hifistatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GoNextActivity();
	}

	private void GoNextActivity()
	{
		Intent Intent = new Intent(this, Main.class);
		startActivity(Intent);
		finish();
	}
}
