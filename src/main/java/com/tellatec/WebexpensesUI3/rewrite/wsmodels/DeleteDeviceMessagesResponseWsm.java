package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Response of deleting a device message; result, errors and errorCode come from the base.
 */
public class DeleteDeviceMessagesResponseWsm extends MessageAlertBaseWsm {
}
