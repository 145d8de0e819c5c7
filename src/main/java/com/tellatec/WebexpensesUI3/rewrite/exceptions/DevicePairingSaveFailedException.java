/*
 * Checked exception with no message, cause or fields; only its type tells callers what failed.
 */
package com.tellatec.WebexpensesUI3.rewrite.exceptions;

public class DevicePairingSaveFailedException extends Exception
{
}
