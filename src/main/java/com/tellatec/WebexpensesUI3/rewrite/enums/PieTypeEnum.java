/*
 * Three constants, CLAIM, CC and EMPTY, with no behaviour of their own.
 */
package com.tellatec.WebexpensesUI3.rewrite.enums;

public enum PieTypeEnum {
    CLAIM, CC, EMPTY
}
