/*
 * Three size classes for a device's screen height, declared from smallest to largest.
 */
package com.tellatec.WebexpensesUI3.rewrite.enums;

public enum DeviceScreenHeightEnum {

    SMALL,
    MEDIUM,
    LARGE
}
