/*
 * Requests Android runtime permissions for an Activity and reports each outcome through an
 * optional OnResultCallback. The caller sets the callback and calls checkPermissionFromActivity
 * with rows of {permission, display name}. It then forwards the Activity's
 * onRequestPermissionsResult here, where the stored table maps returned permission strings back to
 * names. Missing permissions are requested in one batch under REQUEST_CODE, and each denial shows
 * an alert plus a dialog offering a retry or a settings screen. Static helpers check and open the
 * all-files-access and draw-over-other-apps settings pages under their own request codes.
 */
package Util;

import App.Alert;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Passed with every requestPermissions call here and checked first by
     * onRequestPermissionsResult, which ignores any other code.
     */
    public static final int REQUEST_CODE = 1145141919;

    public interface OnResultCallback {
        void onGrantedAllPermission();

        void onGranted(String Permission, String PermissionName);

        void onDenied(String Permission, String PermissionName);
    }

    /**
     * Used when opening the all-files-access and overlay settings screens, so the caller can tell
     * those returns apart from REQUEST_CODE.
     */
    public static final int REQUEST_CODE_MANAGE_ALL_FILES_ACCESS_PERMISSION = 1145142119;
    public static final int REQUEST_CODE_MANAGE_OVERLAY_PERMISSION = 1145142120;

    /**
     * Sent as both arguments of onGranted when a check finds a permission already held, in place
     * of the real permission and name.
     */
    public static String STRING_PERMISSIONS_HAVE_BEEN_GRANTED = "Permissions have been granted";

    private OnResultCallback callback;

    /**
     * Stays null until the table overload of checkPermissionFromActivity or
     * setAppRuntimePermission fills it; onRequestPermissionsResult does nothing while it is null.
     */
    private String[][] appRuntimePermission;

    public void setAppRuntimePermission(String[][] Permission) {
        appRuntimePermission = Permission;
    }

    private void processGrantedAllPermissionResult() {
        if (callback != null) callback.onGrantedAllPermission();
    }

    private void ProcessGrantedResult(final String Permission, final String PermissionName) {
        if (callback != null) callback.onGranted(Permission, PermissionName);
    }


    private void processDeniedResult(final String Permission, final String PermissionName) {
        if (callback != null) callback.onDenied(Permission, PermissionName);
    }


    public void setOnResultCallback(OnResultCallback CallBack) {
        callback = CallBack;
    }

    /**
     * 6.0以上检测权限之后是否允许
     *
     * @param Permission 权限
     * @return 是否获得权限
     */
    public static boolean checkPermission(Context Activity, final String Permission) {
        if (Activity == null) return false;
        try {
            // Before API 23 permissions are granted at install, so the check returns true without
            // asking; a null context or any exception gives false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;
            return Activity.checkSelfPermission(Permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception E) {
            return false;
        }
    }

    /**
     * Checks one permission and requests it if missing. This overload does not store
     * appRuntimePermission, so its result is handled only if a table containing this permission
     * was set earlier.
     */
    public void checkPermissionFromActivity(Activity activity, String Permission) {
        try {
            // Below API 23, or with no Activity, there is nothing to request, so success is
            // reported at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
                processGrantedAllPermissionResult();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = true;
                List<String> deniedPermissionList = new ArrayList<>();
                int hasPermission = activity.checkSelfPermission(Permission);
                if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                    ProcessGrantedResult(STRING_PERMISSIONS_HAVE_BEEN_GRANTED, STRING_PERMISSIONS_HAVE_BEEN_GRANTED);
                } else {
                    boolean isPermissionDenied = true;
                    // All-files access is not requested through the runtime dialog. Below API 30
                    // it is treated as not needed, and from API 30 it counts as held when
                    // Environment.isExternalStorageManager is true.
                    if (Permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (Environment.isExternalStorageManager())  // api level 30
                                isPermissionDenied = false;
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            isPermissionDenied = false;
                        }
                    }
                    if (isPermissionDenied) {
                        isAllGranted = false;
                        deniedPermissionList.add(Permission);
                    }
                }
                if (!deniedPermissionList.isEmpty())
                    activity.requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()]), REQUEST_CODE);
                // Fires only when nothing was requested, so onGrantedAllPermission never runs
                // while a request is still pending.
                if (isAllGranted) {
                    // 已经有所需的所有权限了
                    processGrantedAllPermissionResult();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null Permission string, is shown as an alert instead of
            // propagating.
            Alert.showAlertMessage(e.toString(), Toast.LENGTH_LONG);
        }
    }

    /**
     * 6.0之后申请权限 检查权限
     */
    public void checkPermissionFromActivity(Activity activity, String[][] androidRuntimePermission) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
                processGrantedAllPermissionResult();
                return;
            }
            // Stored before checking so the later result callback can map permission strings back
            // to display names.
            setAppRuntimePermission(androidRuntimePermission);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAllGranted = true;
                List<String> deniedPermissionList = new ArrayList<>();
                for (int i = 0; i < androidRuntimePermission.length; i++) {
                    int hasPermission = activity.checkSelfPermission(androidRuntimePermission[i][0]);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        ProcessGrantedResult(STRING_PERMISSIONS_HAVE_BEEN_GRANTED, STRING_PERMISSIONS_HAVE_BEEN_GRANTED);
                    } else {
                        // The continue keeps all-files access out of the request and leaves
                        // isAllGranted untouched below API 30 or when access is already allowed.
                        if (androidRuntimePermission[i][0].equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                    || Environment.isExternalStorageManager())   // api level 30
                                continue;
                        }
                        isAllGranted = false;
                        deniedPermissionList.add(androidRuntimePermission[i][0]);
                    }
                }
                // For example, with three rows of which one is held, one call asks for the other
                // two under REQUEST_CODE, and onGrantedAllPermission waits for the result.
                if (!deniedPermissionList.isEmpty())
                    activity.requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()]), REQUEST_CODE);
                if (isAllGranted) {
                    // 已经有所需的所有权限了
                    processGrantedAllPermissionResult();
                }
            }
        } catch (Exception e) {
            Alert.showAlertMessage(e.toString(), Toast.LENGTH_LONG);
        }
    }

    /**
     * 6.0之后申请权限 申请返回权限
     */
    public void onRequestPermissionsResult(final Activity Activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != REQUEST_CODE || appRuntimePermission == null) return;
        boolean isAllGranted = true;
        // Walks the parallel permissions and grantResults arrays by index and matches each string
        // case-insensitively against every table row. A permission listed twice in the table
        // therefore fires its callbacks twice.
        for (int jj = 0; jj < grantResults.length; jj++) {
            String permission = permissions[jj];
            int grantResult = grantResults[jj];
            if (permission != null) {
                for (int ii = 0; ii < appRuntimePermission.length; ii++) {
                    String AndroidPermission = appRuntimePermission[ii][0];
                    String PermissionName = appRuntimePermission[ii][1];
                    if (permission.equalsIgnoreCase(AndroidPermission)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            ProcessGrantedResult(AndroidPermission, PermissionName);
                        } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                            // A denied all-files-access entry is skipped when the system already
                            // reports external storage manager access.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // api level 30
                                if (permission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                                    if (Environment.isExternalStorageManager())
                                        continue;
                                }
                            }
                            // Each denial clears isAllGranted, reports onDenied, shows an alert
                            // and opens a dialog, so two denials open two dialogs.
                            isAllGranted = false;
                            processDeniedResult(AndroidPermission, PermissionName);
                            Alert.showAlertMessage("程序还需获取：" + PermissionName + "权限");
                            showRequestReasonDialog(Activity, AndroidPermission, PermissionName);
                        }
                    }
                }
            }
        }
        // With an empty grantResults array the loop does nothing, and this still reports
        // everything granted.
        if (isAllGranted) {
            // 已经有所需的所有权限了
            processGrantedAllPermissionResult();
        }
    }

    /**
     * Builds a cancellable dialog naming the missing permission. Its confirm action depends on the
     * permission; cancel only closes it.
     */
    private void showRequestReasonDialog(final Activity Activity, final String Permission, final String PermissionName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity);
        dialogBuilder.setMessage("程序还需获取：" + PermissionName + "权限");
        switch (Permission) {
            // requestPermissions cannot ask for all-files access, so confirm opens its settings
            // page on API 30 and above while access is still missing.
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // api level 30
                            if (!Environment.isExternalStorageManager())
                                applyPermissionManageAllFilesAccessPermission(Activity);
                        }
                    }
                });
                break;
            // Audio recording sends the user to this app's details page in system settings,
            // addressed by a package Uri, rather than asking again.
            case Manifest.permission.RECORD_AUDIO:
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent Intent = new Intent();
                        Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Intent.setData(Uri.fromParts("package", Activity.getPackageName(), null));
                        Activity.startActivityForResult(Intent, REQUEST_CODE);
                    }
                });
                break;
            default:
                // Other permissions are re-requested under REQUEST_CODE, so the answer flows back
                // through onRequestPermissionsResult; a permission granted meanwhile is not asked
                // again.
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(Activity, Permission))
                            Activity.requestPermissions(new String[]{Permission}, REQUEST_CODE);
                    }
                });
                break;
        }
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.create();
        dialogBuilder.show();
    }


    /**
     * 是否已授予所有文件权限
     */
    public static boolean hasManageAllFilesAccessPermission(Context context) {
        // From API 30 all-files access is a separate setting; below that, holding both read and
        // write external storage counts as access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)   // api level 30
            return Environment.isExternalStorageManager();
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) && checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasDrawOverlaysPermission(Context context) {
        // Below API 23, or without a context, overlay drawing is reported as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null)
            return Settings.canDrawOverlays(context);// 6.0+系统判断是否可以绘制
        return true;
    }

    /**
     * Uses startActivityForResult for an Activity so its request code returns in onActivityResult;
     * plain contexts just start the intent. If the first launch throws, the intent's data is
     * cleared and the launch is tried once more, and an exception from that retry is not caught
     * here.
     */
    private static void startActivityForApplyPermission(Context context, Intent intent, int requestCode) {
        try {
            if (context == null || intent == null) return;
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception ignore) {
            intent.setData(null);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Does nothing below API 30, without a context or when access is already granted; otherwise
     * opens the all-files-access page for this package.
     */
    public static void applyPermissionManageAllFilesAccessPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R   // api level 30
                && context != null) {
            if (Environment.isExternalStorageManager()) return;
            Uri uri = Uri.parse(String.format("package:%s", context.getPackageName()));
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            startActivityForApplyPermission(context, intent, REQUEST_CODE_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        }
    }

    /**
     * Same flow for the draw-over-other-apps page from API 23, returning early when overlays are
     * already allowed.
     */
    public static void applyPermissionForDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {   // 6.0+系统判断是否可以绘制
            if (Settings.canDrawOverlays(context)) return;
            Uri uri = Uri.parse(String.format("package:%s", context.getPackageName()));
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            startActivityForApplyPermission(context, intent, REQUEST_CODE_MANAGE_OVERLAY_PERMISSION);
        }
    }

}
