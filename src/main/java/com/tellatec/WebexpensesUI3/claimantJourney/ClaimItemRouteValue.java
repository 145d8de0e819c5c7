/*
 * Declares three route values only, with no fields or behaviour.
 */
package com.tellatec.WebexpensesUI3.claimantJourney;

public enum ClaimItemRouteValue {
    DEFAULT,
    SAVE_IN_PROGRESS,
    PERSONAL_SPEND
}
