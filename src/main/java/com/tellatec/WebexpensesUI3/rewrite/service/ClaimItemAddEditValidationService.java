/*
 * Runs the claim item add/edit screen's checks before a save, reading field values and visibility
 * flags from the activity passed in as caller and showing dialogs when a check fails.
 * validateClaimItem and validateSip chain their checks with short-circuit &&, so the first failure
 * stops the rest and normally only one dialog appears. validateVatAmount and validateIsFutureDate
 * are called separately and show nothing themselves. isClientVisible and isVendorVisible decide
 * field visibility from company and category settings.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.util.Date;

public class ClaimItemAddEditValidationService {

    public boolean validateClaimItem(ExpClaimItemsAddEditActivity caller) {
        // Runs before the && chain, so it happens even when an early check such as carbon fails.
        caller.getValidStateNotifier().checkStateWithValidation();
        // Order matters: each check runs only if every earlier one passed. For example, an
        // incomplete CO2 calculation returns false before validateSpendLimit runs, so the spend
        // limit flag is not reset on that call.
        return validateCarbon(caller)
                && !caller.isSplitItemValidationFail()
                && validateProjectApproval(caller)
                && validateSpendLimit(caller)
                && validateAttendees(caller)
                && caller.getPerDiemService().validateV3Calculated()
                && caller.getValidStateNotifier().isValid();
    }

    public boolean validateSip(ExpClaimItemsAddEditActivity caller) {
        // A shorter chain without the carbon, split and per-diem checks. Spend limit runs before
        // attendees, and project approval runs last.
        return (validateSpendLimit(caller) && validateAttendees(caller) && validateProjectApproval(caller) && caller.getValidStateNotifier().isValid());
    }

    /**
     * Passes unless the amount view and VAT layout are both visible and a positive VAT is entered.
     * In that case the amount must be non-empty, non-zero and at least twice the VAT. Example:
     * amount 100 with VAT 50 passes, and VAT 50.01 fails. No dialog is shown here.
     */
    public boolean validateVatAmount(ExpClaimItemsAddEditActivity caller) {
        boolean isValid = true;
        if (caller.isAmountViewVisible()) {
            if (caller.isVatLayoutVisible()) {
                if (caller.getVatAmountValue() != null && caller.getVatAmountValue().trim().length() > 0) {
                    // Unparseable text falls back to 0.0, which counts as "no VAT" and passes.
                    Double vatValue = NumberHandlerDao.safeMoneyStringToDouble(caller.getVatAmountValue(), 0.0);
                    if (vatValue > 0) {
                        if (caller.getAmountText() != null && !caller.getAmountText().isEmpty()) {
                            Double amountValue = NumberHandlerDao.safeMoneyStringToDouble(caller.getAmountText(), 0.0);
                            // A positive VAT with a zero amount fails, which also avoids comparing
                            // against 0 / 2.
                            if (amountValue == 0.0) {
                                isValid = false;
                            } else if (vatValue > (amountValue / 2))
                                isValid = false;
                            else
                                isValid=true;
                        } else
                            isValid = false;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Enforced only when the attendee option equals ATTENDEE_OPTION_REQUIRED. With extra details
     * on, the count field must be filled, at least two attendees must be listed, and the count
     * must equal the list size. Example: count "3" with 2 attendees shows the mismatch dialog.
     * Otherwise at least one attendee is needed.
     */
    private boolean validateAttendees(ExpClaimItemsAddEditActivity caller) {
        boolean isValid = true;
        if (caller.getAttendeeOption() != null && caller.getAttendeeOption().equals(Constants.ATTENDEE_OPTION_REQUIRED)) {
            if (caller.getExtraAttendeeDetails() != null && caller.getExtraAttendeeDetails()) {
                if ((caller.getEditTextNoOfAttendeesValue() != null && caller.getEditTextNoOfAttendeesValue().trim().length() > 0)) {
                    if (caller.getListAttendee() != null && caller.getListAttendee().size() > 1) {
                        // Integer.parseInt throws NumberFormatException if the trimmed count is
                        // not a whole number.
                        if (Integer.parseInt(caller.getEditTextNoOfAttendeesValue().trim()) != caller.getListAttendee().size()) {
                            caller.displayAlertDialog(new CustomLabelService().applyStringLabel("attendee.name", (SubApp.getApp().getString(R.string.attendee_entry_same))));
                            isValid = false;
                        }
                    } else {
                        caller.displayAlertDialog(new CustomLabelService().applyStringLabel("attendee.name", (SubApp.getApp().getString(R.string.atleast_two_attendee_required))));
                        isValid = false;
                    }
                } else
                    isValid = false;
            } else {
                if (caller.getListAttendee() != null && caller.getListAttendee().size() > 0) {
                    //just returns true
                } else {
                    caller.displayAlertDialog(new CustomLabelService().applyStringLabel("attendee.name", (SubApp.getApp().getString(R.string.atleast_one_attendee_required))));
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Resets the exceed flag to 0 on every call and sets it to 1 only when the limit is exceeded,
     * so the caller can read the outcome afterwards. The message passes through three nested label
     * substitutions before display.
     */
    private boolean validateSpendLimit(ExpClaimItemsAddEditActivity caller) {
        boolean isValid = true;
        caller.setSpendLimitExceedFlag(0);
        if (caller.isSpendLimitExceeded()) {
            caller.setSpendLimitExceedFlag(1);
            CustomLabelService customLabelService = new CustomLabelService();
            caller.displaySpendLimitAlertOkOrCancel(customLabelService.applyStringLabel("claimitem.description", customLabelService.applyStringLabel("category.spendlimit", customLabelService.applyStringLabel(("claimitem.amount"), SubApp.getApp().getString(R.string.exp_ci_add_edit_spend_limit_exceed)))));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns true only for a date strictly after the current instant. A null date counts as not
     * future.
     */
    public boolean validateIsFutureDate(ExpClaimItemsAddEditActivity caller) {
        if (caller.getExpenseDate() != null)
            return (caller.getExpenseDate().after(new Date()));
        else
            return false;
    }

    /**
     * The dialog cannot be cancelled, and its OK button focuses the travel-to field and asks for
     * the soft keyboard. The method returns false at once and does not wait for the user.
     */
    private boolean validateCarbon(ExpClaimItemsAddEditActivity caller) {
        if (!caller.co2Service.validateIsCalculationComplete()) {
            AlertDialog.Builder builder = AlertDialogUtil.build(caller);
            builder.setCancelable(false);
            builder.setMessage(SubApp.getApp().getString(R.string.exp_ci_add_edit_co2_missing));
            builder.setPositiveButton("OK", (dialog, which) -> {
                caller.getEditTravelTo().requestFocus();
                InputMethodManager imm = (InputMethodManager) caller.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(caller.getEditTravelTo(), InputMethodManager.SHOW_IMPLICIT);
            });
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * Fails only when both the approver and accounts fields are visible and the item has the same
     * id in both roles.
     */
    private boolean validateProjectApproval(ExpClaimItemsAddEditActivity caller) {
        boolean isValid = true;
        if (caller.isLineItemApproverVisible() && caller.isLineItemAccountsVisible()) {
            if (caller.getClaimItem().getApproverId().equals(caller.getClaimItem().getAccountsClerkId())) {
                caller.displayAlertDialog(new CustomLabelService().applyStringLabel("costcenter.approvers", new CustomLabelService().applyStringLabel("costcenter.accounts", (SubApp.getApp().getString(R.string.claim_add_edit_approver_accounts_same)))));
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * A null company is logged and treated as visible. If client is disabled, it is hidden. If
     * enabled, it is shown unless the approving route is null or 1 and the category hides the
     * client. Example: route 2 always shows it, and route 1 with hideClient true hides it.
     */
    public boolean isClientVisible(Company company, Category category) {
        if (company == null) {
            ErrorLogger.log(new Exception("MasterData company is null"), "MasterData company is null");
            return true;
        } else if (company.getClientEnabled()) {
            return !(company.getApprovingRoute() == null || company.getApprovingRoute() == 1)
                    || !(category != null && category.getHideClient());
        } else {
            return false;
        }
    }

    /**
     * A null company shows the vendor. Otherwise the vendor is shown only when the company enables
     * vendors and the category is null or does not hide vendors.
     */
    public boolean isVendorVisible(Company company, Category category) {
        if (company == null) return true;
        else {
            return (company.getVendorEnabled() && ((category == null) || (!category.getHideVendor())));
        }
    }
}
