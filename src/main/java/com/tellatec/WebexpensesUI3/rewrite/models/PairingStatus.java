/*
 * Outcome codes for a pairing attempt, stored as PairingAuthenticationResult's status.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public enum PairingStatus
{
  UNKNOWN,
  SUCCESS,
  ERROR,
  DEVICE_NOT_PAIRED,
  USER_ACCOUNT_LOCKED,
  MISSING_INTERNET_CONNECTION
}
