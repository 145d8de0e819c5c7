/*
 * Three login modes, NONE, OAUTH and USERNAME_PASSWORD, with no fields or methods.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public enum AutoPairingLoginType
{
    NONE,
    OAUTH,
    USERNAME_PASSWORD
}
