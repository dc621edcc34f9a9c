/*
 * Finds removable storage volumes and turns them into directories or path strings;
 * getExternalStorageDirectory puts the primary external directory in front of them.
 * getExternalStorage asks StorageManager, through the public list from N and by reflection before
 * that. It keeps only removable volumes, additionally requiring non-primary ones from N and a
 * non-null directory from R. getExternalStorageFile and getExternalStoragePath both start from
 * that filtered list and convert each volume, using getDirectory from R and a reflected getPath up
 * to Q. Empty results come back as null rather than empty arrays.
 */
package Util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util_Exception.ExceptionActivity;

public class ExternalStorageHelper {
    /**
     * 获取外部存储目录，第一个为主存储目录，其后为可移动存储卷目录
     *
     * @param context Context
     * @return 外部存储目录，出错时为 null
     */
    public static File[] getExternalStorageDirectory(Context context) {
        File Directory = Environment.getExternalStorageDirectory();
        File[] Files = null;

        try {
            File[] Volumes = getExternalStorageFile(context);
            // Example: two removable cards give Volumes of length 2, so Files has length 3, with
            // the primary directory at index 0 and the cards at 1 and 2.
            if (Volumes != null && Volumes.length > 0) {
                Files = new File[Volumes.length + 1];
                Files[0] = Directory;
                System.arraycopy(Volumes, 0, Files, 1, Volumes.length);
            } else {
                // A null volume result still yields a one-element array holding only the primary
                // directory.
                Files = new File[]{Directory};
            }
        } catch (Exception e) {
            // On any failure the exception goes to Utils.showAlertMessage and ExceptionActivity,
            // and Files stays null, so the caller gets null rather than a partial array.
            Utils.showAlertMessage("获取存储卷时出错：" + e.toString());
            ExceptionActivity.startExceptionActivityNoClearTask(context, e);
        }
        return Files;
    }

    /**
     * 获取外部存储
     *
     * @param context Context
     * @return 外部存储
     * @throws Exception 异常
     */
    public static StorageVolume[] getExternalStorage(Context context) throws Exception {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumeArray;
        // Before N, getVolumeList is looked up by name through reflection; a lookup or invoke
        // failure propagates as the declared Exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
            storageVolumeArray = storageVolumeList.toArray(new StorageVolume[storageVolumeList.size()]);
        }else {
            Method GetVolumeListMethod = StorageManager.class.getDeclaredMethod("getVolumeList");
            GetVolumeListMethod.setAccessible(true);
            Object Invoke = GetVolumeListMethod.invoke(storageManager);
            storageVolumeArray = (StorageVolume[]) Invoke;
        }

        if (storageVolumeArray == null) {
            return null;
        }

        ArrayList<StorageVolume> storageVolumeArrayList = new ArrayList<>(storageVolumeArray.length);
        for (int i = 0; i < storageVolumeArray.length; i++) {
            StorageVolume Volume = storageVolumeArray[i];
            // Non-removable volumes are always dropped. From N a volume must also be non-primary,
            // and from R it must also have a non-null directory. That lets the R branches of both
            // converters call getDirectory without a null check.
            if (Volume.isRemovable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    if (!Volume.isPrimary()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            File Directory = Volume.getDirectory();
                            if (Directory != null) {
                                storageVolumeArrayList.add(Volume);
                            }
                        }else {
                            storageVolumeArrayList.add(Volume);
                        }
                    }
                }else {
                    storageVolumeArrayList.add(Volume);
                }
            }
        }

        // Null here stands both for "no volumes" and for "none passed the filter".
        if (!storageVolumeArrayList.isEmpty()) {
            return storageVolumeArrayList.toArray(new StorageVolume[storageVolumeArrayList.size()]);
        } else {
            return null;
        }
    }

    /**
     * 获取外部存储文件
     *
     * @param context Context
     * @return 外部存储文件
     * @throws Exception 异常
     */
    public static File[] getExternalStorageFile(Context context) throws Exception {
        StorageVolume[] storageVolumeArray = getExternalStorage(context);
        if (storageVolumeArray == null) {
            return null;
        }

        Method GetPathMethod = null;
        // getPath is resolved once, before the loop, and only up to Q. From R it stays null and is
        // never invoked, because those releases take the getDirectory branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            GetPathMethod = StorageVolume.class.getDeclaredMethod("getPath");
            GetPathMethod.setAccessible(true);
        }

        ArrayList<File> FileArrayList = new ArrayList<>(storageVolumeArray.length);
        for (int i = 0; i < storageVolumeArray.length; i++) {
            StorageVolume Volume = storageVolumeArray[i];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Only R and later differ; N through Q and the pre-N branch both call the
                // reflected getPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    FileArrayList.add(Volume.getDirectory());
                }else {
                    String Path = (String) GetPathMethod.invoke(Volume);
                    FileArrayList.add(new File(Path));
                }
            }else {
                String Path = (String) GetPathMethod.invoke(Volume);
                FileArrayList.add(new File(Path));
            }
        }

        // Returns null for an empty list, matching getExternalStorage.
        if (!FileArrayList.isEmpty()) {
            return FileArrayList.toArray(new File[FileArrayList.size()]);
        } else {
            return null;
        }
    }

    /**
     * 获取外部存储路径
     *
     * @param context Context
     * @return 外部存储路径
     * @throws Exception 异常
     */
    public static String[] getExternalStoragePath(Context context) throws Exception {
        // Same conversion as getExternalStorageFile, but each volume yields its path string
        // instead of a File.
        StorageVolume[] storageVolumeArray = getExternalStorage(context);
        if (storageVolumeArray == null) {
            return null;
        }

        Method GetPathMethod = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            GetPathMethod = StorageVolume.class.getDeclaredMethod("getPath");
            GetPathMethod.setAccessible(true);
        }

        ArrayList<String> storageVolumePathArrayList = new ArrayList<>(storageVolumeArray.length);
        for (int i = 0; i < storageVolumeArray.length; i++) {
            StorageVolume Volume = storageVolumeArray[i];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    // getDirectory cannot be null here, because getExternalStorage keeps only
                    // volumes with a directory on R and later.
                    storageVolumePathArrayList.add(Volume.getDirectory().getAbsolutePath());
                }else {
                    String Path = (String) GetPathMethod.invoke(Volume);
                    storageVolumePathArrayList.add(Path);
                }
            }else {
                String Path = (String) GetPathMethod.invoke(Volume);
                storageVolumePathArrayList.add(Path);
            }
        }

        if (!storageVolumePathArrayList.isEmpty()) {
            return storageVolumePathArrayList.toArray(new String[storageVolumePathArrayList.size()]);
        } else {
            return null;
        }
    }
}
