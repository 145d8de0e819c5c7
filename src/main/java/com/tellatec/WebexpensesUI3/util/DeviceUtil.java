/*
 * Describes the device by maker and model, and sorts screens into three size classes by their
 * pixel height.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;

public class DeviceUtil {

    public static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public DeviceScreenHeightEnum getDeviceSize(Activity thisActivity) {
        DisplayMetrics metrics = thisActivity.getBaseContext().getResources().getDisplayMetrics();
        return getDeviceSize(metrics.heightPixels);
    }

    /**
     * Heights below 1300 are SMALL, heights from 1300 to 1799 are MEDIUM, and heights of 1800 or
     * more are LARGE. For example, 1920 gives LARGE.
     */
    public DeviceScreenHeightEnum getDeviceSize(int heightPixels) {
        if(heightPixels < 1300) {
            return DeviceScreenHeightEnum.SMALL;
        }

        if(heightPixels < 1800) {
            return DeviceScreenHeightEnum.MEDIUM;
        }

        return DeviceScreenHeightEnum.LARGE;
    }
}
