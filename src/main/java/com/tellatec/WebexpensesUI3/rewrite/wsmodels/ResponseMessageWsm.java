package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Plain response message with only the fields of the base.
 */
public class ResponseMessageWsm extends MessageAlertBaseWsm {
}
