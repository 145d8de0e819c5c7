package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * The way a device was paired with an account.
 */
public enum PairingMethod
{
  /**
   * Only if pairing method can not be identified
   */
  UNDEFINED,
  /**
   * 6-Digit code pairing like legacy code
   */
  DIGIT_CODE,
  /**
   * URL encoded in a QR code
   */
  QR_CODE
}
