/*
 * Checks runtime permissions, and when any is missing, asks Android for it at once and reports
 * false. The answer arrives later in the activity's onRequestPermissionsResult with the request
 * code used here, where isPermissionGranted can evaluate the results. Each check uses its own
 * request code so the activity can tell which action to resume after the user answers.
 */
package com.tellatec.WebexpensesUI3.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionsUtil {

    /**
     * These codes come back in the permission result callback, so they must stay distinct from
     * each other and from any other request codes the activities use.
     */
    public static final int cameraRequestCode = 17;
    public static final int localStorageCode = 19;
    public static final int localStorageClaimItemReceiptsCode = 20;
    public static final int localStorageClaimReceiptsCode = 21;
    public static final int locationRequestCode = 22;

    /**
     * The context is used only to read the current grant state; requests need the Activity, which
     * the public checks take separately.
     */
    private static boolean hasPermission(String permission, Context context){
        return ActivityCompat.checkSelfPermission(
                context,
                permission
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The camera path needs both camera and storage-write permission. Only the missing ones are
     * requested, together under cameraRequestCode. For example, with camera granted but storage
     * denied, only WRITE_EXTERNAL_STORAGE is requested and false is returned.
     */
    public static boolean canUseCamera(Activity activity, Context context){
        boolean hasCameraPermission = hasPermission(Manifest.permission.CAMERA, context);
        boolean hasStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context);

        if (hasCameraPermission && hasStoragePermission) return true;


        List<String> needs = new ArrayList<>();
        if (!hasCameraPermission) needs.add(Manifest.permission.CAMERA);
        if (!hasStoragePermission) needs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(
                activity,
                needs.toArray(new String[0]),
                cameraRequestCode
        );

        return false;
    }

    /**
     * Used by every single-permission check: returns true if the permission is already granted.
     * Otherwise it starts a request for just that permission under the given code and returns
     * false, so callers should act in the result callback rather than retry at once.
     */
    private static boolean checkPermissionWithRequest(
            Activity activity,
            Context context,
            int code,
            String permission
    ){
        boolean hasPermission = hasPermission(permission, context);

        if (!hasPermission) {
            ActivityCompat.requestPermissions(
                    activity,
                    Collections.singletonList(permission).toArray(new String[0]),
                    code
            );
            return false;
        }

        return true;
    }

    public static boolean canWriteLocalStorage(Activity activity, Context context){
        return checkPermissionWithRequest(
                activity,
                context,
                localStorageCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    public static boolean canWriteClaimItemReceiptsToLocalStorage(Activity activity, Context context){
        return checkPermissionWithRequest(
                activity,
                context,
                localStorageClaimItemReceiptsCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * Same check as the two-argument form, but the caller picks the request code, so a different
     * action can be resumed when the result comes back.
     */
    public static boolean canWriteClaimItemReceiptsToLocalStorage(Activity activity, Context context, int requestCode){
        return checkPermissionWithRequest(
                activity,
                context,
                requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    public static boolean canWriteClaimReceiptsToLocalStorage(Activity activity, Context context){
        return checkPermissionWithRequest(
                activity,
                context,
                localStorageClaimReceiptsCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    /**
     * Only fine location is requested and checked; holding coarse location alone still returns
     * false.
     */
    public static boolean canAccessLocation(Activity activity, Context context) {
        return checkPermissionWithRequest(
                activity,
                context,
                locationRequestCode,
                Manifest.permission.ACCESS_FINE_LOCATION
        );
    }

    /**
     * Every result must be granted. A null or empty array (a cancelled request) gives false.
     */
    public static boolean isPermissionGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        // A single denial among several results, as can happen with the two-permission camera
        // request, is enough to return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
