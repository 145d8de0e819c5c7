package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Response of moving receipts: the new date modified comes under messages "dateModified", a
 * failure under messages "ERROR".
 */
public class ListViewReceiptMoveWsm extends MessageAlertBaseWsm {
}
