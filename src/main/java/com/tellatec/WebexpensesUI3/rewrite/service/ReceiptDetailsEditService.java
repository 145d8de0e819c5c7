/*
 * Binds a receipt's description field and corporate-card checkbox on an edit screen to the
 * receipt's stored metadata, and saves changes through ReceiptMetaDataService. setup must run
 * first: it looks up both views in the activity, records the loaded payment method, and fills the
 * views from the receipt. The save methods compare the views against the loaded values and save
 * only what differs, then set a flag the screen reads through isMetaDataChanged. Saving a new
 * payment method also updates the corporate-card default on the current pairing record.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

public class ReceiptDetailsEditService {

    private FormListRowEditText editName = null;
    private FormListRowEditText editTextEditName = null;
    private FormListRowCheckbox corporateCardCheckbox = null;
    /**
     * Set to true after any save and never reset, so it tells whether anything was saved since
     * this object was created.
     */
    private boolean metaDataChanged = false;
    /**
     * Holds the last description loaded or saved, or an empty string when the receipt has none.
     */
    private String currentDescription = "";

    private final ReceiptMetaDataService receiptMetaDataService = new ReceiptMetaDataService();

    public PairingCredential pairingCredential;
    private Receipt selectedReceipt;

    private BaseActivity receiptEditActivity;

    private boolean savePaymentOptionsAsync = true;
    /**
     * Holds the payment method last loaded or saved. It stays null until setup finds a receipt
     * with stored data, and while null isPaymentMethodChanged reports a change.
     */
    private PaymentMethod loadedPaymentMethod;

    public void setup(Receipt selectedReceipt, boolean asyncPaymentSave, boolean corporateCardEnabled,
                      BaseActivity activity) {
        this.selectedReceipt = selectedReceipt;
        savePaymentOptionsAsync = asyncPaymentSave;
        receiptEditActivity = activity;

        // Both name fields refer to the same view, so when the view is found editName takes
        // precedence everywhere.
        FormListRowEditText editText = activity.findViewById(R.id.sip_receipt_name);
        editName = editText;
        if (editText != null) {
            editTextEditName = editText;
        }

        corporateCardCheckbox = activity.findViewById(R.id.sip_type_checkbox);
        pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();

        if (selectedReceipt != null) {
            if (selectedReceipt.getReceiptDbm() != null) {
                loadedPaymentMethod = receiptMetaDataService.convertStringToPaymentMethod(selectedReceipt.getReceiptDbm().getPaymentMethod());
            }
            setMetaDataView(selectedReceipt.getReceiptDbm());
        }

        // When corporate cards are disabled, the name field is made read-only.
        if (!corporateCardEnabled) {
            if (editName != null) {
                editName.setEnabled(false);
            } else if (editTextEditName != null) {
                editTextEditName.setEnabled(false);
            }
        }
    }

    public void setSelectedReceipt(Receipt selectedReceipt) {
        this.selectedReceipt = selectedReceipt;
    }

    public void setMetaDataView(ReceiptDbm receiptDbm) {
        if (receiptDbm != null) {
            setPaymentMethodView(receiptDbm);
            setDescriptionView(receiptDbm);
        }
    }

    private void setPaymentMethodView(ReceiptDbm receiptDbm) {
        PaymentMethod paymentMethod = receiptMetaDataService.convertStringToPaymentMethod(receiptDbm.getPaymentMethod());
        // The box is checked for any method other than cash or the default.
        corporateCardCheckbox.setChecked(!receiptMetaDataService.isPaymentMethodCashOrDefault(paymentMethod));
    }

    private void setDescriptionView(ReceiptDbm receiptDbm) {
        final String receiptDescription = receiptDbm.getReceiptDescription();
        currentDescription = receiptDescription != null ? receiptDescription : "";

        // With no description, the field shows the receipt name instead, and isDescriptionChanged
        // treats that name as unchanged.
        if (receiptDescription != null && !receiptDescription.isEmpty()) {
            if (editName != null) {
                editName.setText(receiptDescription);
            } else if (editTextEditName != null) {
                editTextEditName.setEnabled(false);
            }
        } else {
            if (editName != null) {
                editName.setText(receiptDbm.getReceiptName());
            } else if (editTextEditName != null) {
                editTextEditName.setEnabled(false);
            }
        }
    }

    /**
     * Saves only when the text differs from both the last description and the receipt name and a
     * connection is available. When offline, an alert is shown and currentDescription keeps its
     * old value, so a later call tries again.
     */
    public void validateAndSaveReceiptDescription() {
        // only do this if the information has actually changed
        if (isDescriptionChanged()) {

            if (BaseActivity.checkInternetConnection()) {

                if (editName != null) {
                    currentDescription = editName.getText();
                } else {
                    currentDescription = editTextEditName.getText();
                }

                receiptMetaDataService.saveReceiptDescription(selectedReceipt.getReceiptDbm(), currentDescription);
                metaDataChanged = true;

            } else {
                BaseActivity.displayAlertForAbsenceOfInternetConnection();
            }
        }
    }

    /**
     * Does nothing when payment options are saved asynchronously. A checked box maps to
     * CREDIT_CARD and an unchecked one to CASH. loadedPaymentMethod is then updated, so a second
     * call with no change saves nothing.
     */
    public void validateAndSavePaymentMethodNonAsync() {
        if (savePaymentOptionsAsync == false) {
            if (isPaymentMethodChanged()) {
                PaymentMethod selectedPaymentMethod = corporateCardCheckbox.isChecked() ? PaymentMethod.CREDIT_CARD : PaymentMethod.CASH;
                receiptMetaDataService.savePaymentMethod(selectedReceipt.getReceiptDbm(), selectedPaymentMethod);
                loadedPaymentMethod = selectedPaymentMethod;
                metaDataChanged = true;

                // A failure to update the pairing record is only logged, because the payment
                // method has already been saved by then.
                try {
                    if (pairingCredential == null) {
                        pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
                    }
                    PairingCredentialsUtil.updateIsCorporateCardDefaultForPairingRecord(pairingCredential, corporateCardCheckbox.isChecked());
                } catch (DevicePairingSaveFailedException e) {
                    ErrorLogger.log("Device pairing save failed due to " + e);
                }
            }
        }
    }

    /**
     * For example, CASH loaded with the box checked, or CREDIT_CARD loaded with it unchecked, both
     * count as changed.
     */
    public boolean isPaymentMethodChanged() {

        if (loadedPaymentMethod == null) {
            return true;
        }

        if (loadedPaymentMethod.equals(PaymentMethod.CREDIT_CARD) != corporateCardCheckbox.isChecked()) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when there is no name view. Text equal to the receipt name counts as
     * unchanged, so setting the field to the receipt name is not saved.
     */
    public boolean isDescriptionChanged() {
        String currentDescription;

        if (editName != null) {
            currentDescription = editName.getText();

            if (this.currentDescription.equals(currentDescription) ||
                    editName.getText().equals(selectedReceipt.getReceiptDbm().getReceiptName())) {
                return false;
            }
            return true;
        } else if (editTextEditName != null) {
            currentDescription = editTextEditName.getText();

            if (this.currentDescription.equals(currentDescription) ||
                    editTextEditName.getText().equals(selectedReceipt.getReceiptDbm().getReceiptName())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isMetaDataChanged() {
        return metaDataChanged;
    }
}
