/*
 * Shows a stored claim's header fields read-only. It loads the claim by the key in the
 * "strSelectedClaimPk" extra through ClaimDbDao and turns the cost centre and accounts clerk ids
 * into names using MasterData lookup maps. It then fills the form rows, showing empty text for
 * missing values. Approvers appear either in a single row or in up to six multi-approver rows, and
 * the mileage and fuel rows become visible only when their values exist.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.View;

import com.tellatec.WebexpensesUI3.customControls.FormListRowTextViewReadOnly;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

public class ReadOnlyClaimHeaderActivity extends BaseActivity {

    /**
     * Null when no claim is found for the key; every row then keeps its layout defaults.
     */
    ClaimDbm claimDbm = null;
    /**
     * Resolved from the claim's cost centre id; it stays null when the id is null or missing from
     * the lookup map, and is then shown as empty text.
     */
    private String costCentreName;
    private String accountsClerk;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.read_only_claim_header);

        // With no intent, the activity keeps the empty layout and loads nothing.
        if (getIntent() == null) {
            return;
        }

        this.claimDbm = getClaimOfPk(getIntent().getStringExtra("strSelectedClaimPk"));

        final FormListRowTextViewReadOnly claimTitle = findViewById(R.id.claim_title);
        final FormListRowTextViewReadOnly claimNotes = findViewById(R.id.claim_notes);
        final FormListRowTextViewReadOnly claimCostCentre = findViewById(R.id.claim_costcentre);
        final FormListRowTextViewReadOnly claimApprover = findViewById(R.id.claim_approver);
        final FormListRowTextViewReadOnly claimApprover1 = findViewById(R.id.claim_approver1);
        final FormListRowTextViewReadOnly claimApprover2 = findViewById(R.id.claim_approver2);
        final FormListRowTextViewReadOnly claimApprover3 = findViewById(R.id.claim_approver3);
        final FormListRowTextViewReadOnly claimApprover4 = findViewById(R.id.claim_approver4);
        final FormListRowTextViewReadOnly claimApprover5 = findViewById(R.id.claim_approver5);
        final FormListRowTextViewReadOnly claimApprover6 = findViewById(R.id.claim_approver6);

        final FormListRowTextViewReadOnly claimAccounts = findViewById(R.id.claim_accounts);

        final FormListRowTextViewReadOnly claimStartMileage = findViewById(R.id.claim_start_mileage);
        final FormListRowTextViewReadOnly claimEndMileage = findViewById(R.id.claim_end_mileage);
        final FormListRowTextViewReadOnly claimMileageFuelCost = findViewById(R.id.claim_mileage_fuel_cost);

        if (claimDbm != null) {
            if (claimDbm.getCostCenterId() != null) {
                // An id missing from the map gives null, which becomes empty text below.
                costCentreName = MasterData.getCostCentersIdName().get(claimDbm.getCostCenterId());
            }
            if (claimDbm.getAccountsClerkId() != null) {
                accountsClerk = MasterData.getAccountsClerksIdName().get(claimDbm.getAccountsClerkId());
            }

            claimTitle.setText(claimDbm.getName() != null ? claimDbm.getName() : "");

            claimNotes.setText(claimDbm.getNotes() != null ? claimDbm.getNotes() : "");

            claimCostCentre.setText(costCentreName == null ? "" : costCentreName);

            // A null id list means a single approver. A non-null list, even an empty one, hides
            // the single-approver row.
            if (claimDbm.getMultiApproverIds() == null) {
                claimApprover.setText(claimDbm.getApproverName() != null ? claimDbm.getApproverName() : "");
            } else {
                claimApprover.setVisibility(View.GONE);
                // The count comes from the id list, but names are read from the name list by the
                // same index, so the name list needs at least as many entries. For example, three
                // ids check rows 1 to 3, and a row whose name is null stays hidden. Ids beyond the
                // sixth are not shown.
                int countApprovers = claimDbm.getMultiApproverIds().size();

                if (countApprovers > 0) {
                    if (claimDbm.getMultiApproverNames().get(0) != null) {
                        claimApprover1.setVisibility(View.VISIBLE);
                        claimApprover1.setText(claimDbm.getMultiApproverNames().get(0));
                    }

                    if (countApprovers > 1 && claimDbm.getMultiApproverNames().get(1) != null) {
                        claimApprover2.setVisibility(View.VISIBLE);
                        claimApprover2.setText(claimDbm.getMultiApproverNames().get(1));
                    }
                    if (countApprovers > 2 && claimDbm.getMultiApproverNames().get(2) != null) {
                        claimApprover3.setVisibility(View.VISIBLE);
                        claimApprover3.setText(claimDbm.getMultiApproverNames().get(2));
                    }
                    if (countApprovers > 3 && claimDbm.getMultiApproverNames().get(3) != null) {
                        claimApprover4.setVisibility(View.VISIBLE);
                        claimApprover4.setText(claimDbm.getMultiApproverNames().get(3));
                    }
                    if (countApprovers > 4 && claimDbm.getMultiApproverNames().get(4) != null) {
                        claimApprover5.setVisibility(View.VISIBLE);
                        claimApprover5.setText(claimDbm.getMultiApproverNames().get(4));
                    }
                    if (countApprovers > 5 && claimDbm.getMultiApproverNames().get(5) != null) {
                        claimApprover6.setVisibility(View.VISIBLE);
                        claimApprover6.setText(claimDbm.getMultiApproverNames().get(5));
                    }
                }
            }

            claimAccounts.setText(accountsClerk != null ? accountsClerk : "");

            // Both start and end mileage must be present; if only one exists, neither row is
            // shown.
            if (claimDbm.getStartMileageUnits() != null && claimDbm.getEndMileageUnits() != null) {
                claimStartMileage.setText(claimDbm.getStartMileageUnits());
                claimEndMileage.setText(claimDbm.getEndMileageUnits());
                claimStartMileage.setVisibility(View.VISIBLE);
                claimEndMileage.setVisibility(View.VISIBLE);
            }

            if (claimDbm.getFuelCost() != null) {
                claimMileageFuelCost.setText(claimDbm.getFuelCost());
                claimMileageFuelCost.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A new DAO is created for each lookup, and its result may be null, which onCreate checks
     * before filling the rows.
     */
    private ClaimDbm getClaimOfPk(String pk) {
        return new ClaimDbDao().getAClaim(pk);
    }

}
