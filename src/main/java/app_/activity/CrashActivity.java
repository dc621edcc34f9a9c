/*
 * Shows a crash report screen. The static starters launch this activity in a new task with the
 * report text in the "info" extra. onCreate builds a dark, scrollable layout in code and shows
 * that text, or fallback text when it is missing or empty.
 */
package app_.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CrashActivity extends Activity
{
	public static void startCrashActivity(final Context cxt, final String info)
	{
		if (cxt == null) return;
		Intent intent = new Intent(cxt, CrashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 之前的所有栈里面的Activity全部清除
		intent.putExtra("info", info);
		cxt.startActivity(intent);
	}

	/**
	 * This launch leaves existing activities in place because CLEAR_TASK is omitted. NEW_TASK is
	 * still needed to start an activity from a context that is not an activity.
	 */
	public static void startCrashActivityNoClearTask(final Context cxt, final String info)
	{
		if (cxt == null) return;
		Intent intent = new Intent(cxt, CrashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("info", info);
		cxt.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any exception while building the screen is caught and dropped so this screen does not
		// crash in turn. It may then show partial or no content.
		try
		{
			// Views are built from the application context with no layout resources. Margins such
			// as 100, 56, 100 and 28 are raw pixels, while the text size is 12 dip.
			FrameLayout root = new FrameLayout(getApplicationContext());
			root.setBackgroundColor(0xFF2E2E2E);
			root.setFitsSystemWindows(true);

			ScrollView scrollView = new ScrollView(getApplicationContext());
			FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(-1, -1);
			scrollView.setLayoutParams(scrollViewParams);

			LinearLayout container = new LinearLayout(getApplicationContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER);

			TextView text = new TextView(getApplicationContext());
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -1);
			textParams.setMargins(100, 56, 100, 28);
			text.setLayoutParams(textParams);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			text.setTextColor(Color.WHITE);
			text.setTypeface(Typeface.DEFAULT_BOLD);
			text.setTextIsSelectable(true);
			// This fallback stays unless the intent carries a non-empty "info" extra.
			text.setText("未获取到错误信息");
			container.addView(text);
			scrollView.addView(container);
			root.addView(scrollView);
			setContentView(root);

			Intent intent = getIntent();
			if (intent != null)
			{
				String crashInfo = intent.getStringExtra("info");
				if (crashInfo != null && !crashInfo.isEmpty())
				{
					text.setText(crashInfo);
				}
			}
		} catch (Exception e)
		{
			// 避免崩溃
		}
	}
}
