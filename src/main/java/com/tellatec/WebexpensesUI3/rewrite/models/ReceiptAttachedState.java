/*
 * Three attachment states for a receipt, with UNDEFINED apart from the two definite ones.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public enum ReceiptAttachedState {
    UNDEFINED, ATTACHED, UNATTACHED
}
