/*
 * Exposes the ClaimItemDbm that an implementing activity is working on.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

public interface IClaimItemIdActivity {
    ClaimItemDbm getClaimItem();
}
