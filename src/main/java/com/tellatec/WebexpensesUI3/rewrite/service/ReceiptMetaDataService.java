/*
 * Updates a receipt's payment method or description. The change is sent to the server only when
 * the receipt has a guid, and is always written to the local database. Each public save calls the
 * server path first, which skips the request when the value is unchanged and otherwise starts an
 * async task and sets the field on the object. It then calls the local path, which sets the field
 * again and issues an update by row id carrying only that field. Also maps strings to
 * PaymentMethod values.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSaveReceiptDescription;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSaveReceiptMetaData;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptMetaDataModelWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

public class ReceiptMetaDataService {
    public static final int REQUEST_TO_UPDATE_RECEIPT_METADATA = 200;
    public static final int RESULT_RECEIPT_METADATA_CHANGED = 201;
    public static final int RESULT_TO_RECEIPT_UPDATED_CLAIM_ITEM = 202;

    /**
     * Null and UNDEFINED count as cash.
     */
    public boolean isPaymentMethodCashOrDefault(PaymentMethod paymentMethod) {
        return paymentMethod == null || paymentMethod.equals(PaymentMethod.UNDEFINED) || paymentMethod.equals(PaymentMethod.CASH);
    }

    /**
     * Case-insensitive match on the enum name: "credit_card" gives CREDIT_CARD, any other non-null
     * string such as "debit" gives CASH, and null gives UNDEFINED.
     */
    public PaymentMethod convertStringToPaymentMethod(String paymentMethod) {
        if (paymentMethod != null) {
            return paymentMethod.equalsIgnoreCase(PaymentMethod.CREDIT_CARD.name()) ? PaymentMethod.CREDIT_CARD : PaymentMethod.CASH;
        }
        return PaymentMethod.UNDEFINED;
    }

    public ReceiptDbm savePaymentMethod(final ReceiptDbm receipt, final PaymentMethod paymentMethod) {
        // Receipts with a null or empty guid are saved locally only.
        if (receipt.getGuid() != null && !receipt.getGuid().isEmpty()) {
            savePaymentMethodToServer(receipt, paymentMethod);
        }
        return savePaymentMethodLocally(receipt, paymentMethod);
    }

    public ReceiptDbm saveReceiptDescription(final ReceiptDbm receipt, final String description) {
        if (receipt.getGuid() != null && !receipt.getGuid().isEmpty()) {
            saveReceiptDescriptionToServer(receipt, description);
        }
        return saveReceiptDescriptionLocally(receipt, description);
    }

    private ReceiptDbm savePaymentMethodToServer(final ReceiptDbm receipt, PaymentMethod paymentMethod) {
        // Compares against the enum name ignoring case, so a stored "cash" with CASH sends no
        // request.
        if (receipt.getPaymentMethod() != null && receipt.getPaymentMethod().equalsIgnoreCase(paymentMethod.name())) {
            return receipt;
        }

        try {
            ReceiptMetaDataModelWsm metaData = new ReceiptMetaDataModelWsm();
            metaData.setPaymentMethod(paymentMethod.name());
            AsyncSaveReceiptMetaData task = new AsyncSaveReceiptMetaData(receipt.getGuid(), metaData);
            task.execute();

            // The object is updated as soon as the task is started; the task's outcome is not
            // checked here.
            receipt.setPaymentMethod(paymentMethod.name());
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipts activity save metadata error");
        }

        return receipt;
    }

    private ReceiptDbm saveReceiptDescriptionToServer(final ReceiptDbm receipt, String description) {
        // Exact, case-sensitive comparison; a null stored description always triggers a request.
        if (receipt.getReceiptDescription() != null && receipt.getReceiptDescription().equals(description)) {
            return receipt;
        }

        try {
            ReceiptMetaDataModelWsm metaData = new ReceiptMetaDataModelWsm();
            metaData.setReceiptDescription(description);
            AsyncSaveReceiptDescription task = new AsyncSaveReceiptDescription(receipt.getGuid(), metaData);
            task.execute();

            receipt.setReceiptDescription(description);
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipts activity save description error");
        }
        return receipt;
    }

    private ReceiptDbm savePaymentMethodLocally(final ReceiptDbm receipt, PaymentMethod paymentMethod) {
        //No need to check existing payment method; always update local DB
        receipt.setPaymentMethod(paymentMethod.name());
        // A fresh ReceiptDbm holding only the payment method supplies the update values, matched
        // by the receipt's row id.
        ReceiptDbm receiptUpdate = new ReceiptDbm();
        receiptUpdate.setPaymentMethod(paymentMethod.name());
        ReceiptDbDao dao = new ReceiptDbDao();
        dao.manipulateReceipt(receiptUpdate, receipt.getRowId(), CrudOperation.UPDATE, null, null, null, null);
        return receipt;
    }

    private ReceiptDbm saveReceiptDescriptionLocally(final ReceiptDbm receipt, String description) {
        receipt.setReceiptDescription(description);
        // Same pattern as the payment method: only the description is set in the update values.
        ReceiptDbm receiptUpdate = new ReceiptDbm();
        receiptUpdate.setReceiptDescription(description);
        ReceiptDbDao dao = new ReceiptDbDao();
        dao.manipulateReceipt(receiptUpdate, receipt.getRowId(), CrudOperation.UPDATE, null, null, null, null);
        return receipt;
    }
}
