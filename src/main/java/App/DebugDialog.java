/*
 * Shows a notice dialog in debug builds until it is acknowledged, tracked by the ShowDebugDialog
 * flag in the "Application" store; in other builds it only sets the flag back to true.
 */
package App;

import Util.DialogUtil;
import Util.LocalDataUtil;

import android.app.Activity;
import android.content.DialogInterface;

public class DebugDialog
{
    public static void Show( Activity Activity )
    {
        if ( Activity == null )
            return;

        boolean showDebugDialog = LocalDataUtil.getBooleanData(Application.context, "Application", "ShowDebugDialog", Application.debugMode);
        // Outside debug mode the read default is false, so a missing or cleared flag is rewritten
        // as true for a later debug run.
        if (!Application.debugMode)
        {
            if (!showDebugDialog)
                LocalDataUtil.putBooleanDataASync(Application.context, "Application", "ShowDebugDialog", true);
            return;
        }

        if (!showDebugDialog)
            return;

        long startTime = System.currentTimeMillis();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface DialogInterface, int Position)
            {
                // Only an acknowledgement made at least 1000 ms after the dialog was built clears
                // the flag, so a tap within the first second lets the dialog show again next time.
                if (System.currentTimeMillis() - startTime >= 1000)
                    LocalDataUtil.putBooleanDataASync(Application.context, "Application", "ShowDebugDialog", false);
            }
        };

        DialogUtil.NewDialog(
                Activity, null,
                "当前为内部测试版本，仅供学习交流使用，请于 24 小时内删除，不得将本程序提供给他人或转发。",
                "我已知晓", onClickListener,
                false
        ).show();
    }
}
