package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;

/**
 * Downloads a non-image receipt file from cloud storage on a background thread. A progress dialog
 * that the user cannot cancel shows a custom-labelled message during the download. Afterwards, the
 * downloaded path is stored on the receipt and the file is opened with ReceiptUtil, unless the
 * task was built only to return the path. The two constructors differ only in the
 * returnFilePathWithoutLoading flag, which defaults to false. Fetch, show and dismiss errors are
 * logged, not thrown, and a failed fetch gives a null result.
 */
public class OpenNonImageCloudReceiptAsync extends AsyncTask<String, String, String> {
    /**
     * Built in the constructor from the provider's activity, so that activity must be available
     * when the task is created.
     */
    private final ProgressDialog dialog;
    private final String fetchReceiptMessage;
    private final IAsyncContextActivityProvider activityProvider;
    /**
     * Modified in onPostExecute, where its receipt path is set to the downloaded file.
     */
    private ReceiptDbm receiptDbm;
    /**
     * When true, onPostExecute neither stores the path nor opens the file, and the path is only
     * the task's result.
     */
    private final boolean returnFilePathWithoutLoading;

    public OpenNonImageCloudReceiptAsync(IAsyncContextActivityProvider activityProvider, ReceiptDbm receiptDbm) {
        this.receiptDbm = receiptDbm;
        this.activityProvider = activityProvider;
        // Resolves the message text through the "claim.receipts" custom label.
        fetchReceiptMessage = (new CustomLabelService()).applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
        dialog = AlertDialogUtil.CreateProgressDialog(this.activityProvider.getActivity());
        returnFilePathWithoutLoading = false;
    }

    public OpenNonImageCloudReceiptAsync(IAsyncContextActivityProvider activityProvider, ReceiptDbm receiptDbm, boolean returnFilePathWithoutLoading) {
        this.receiptDbm = receiptDbm;
        this.activityProvider = activityProvider;
        fetchReceiptMessage = (new CustomLabelService()).applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.app_rec_from_amazon));
        dialog = AlertDialogUtil.CreateProgressDialog(this.activityProvider.getActivity());
        this.returnFilePathWithoutLoading = returnFilePathWithoutLoading;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.dialog.setMessage(fetchReceiptMessage);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        this.dialog.setCancelable(false);

        // A failed show is logged, and the download still goes ahead.
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Open non-image cloud receipt show dialog box error");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String filepath = null;
        try {
            AmazonReceiptsUtil amazonUtil = new AmazonReceiptsUtil();
            filepath = amazonUtil.fetchCloudNonImageFileFromAmazonS3(receiptDbm);
        } catch (Exception e) {
            ErrorLogger.log(e, "Open non-image cloud receipt fetch error");
        }

        return filepath;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means the fetch failed, so nothing is stored or opened.
        if (!returnFilePathWithoutLoading && result != null) {
            this.receiptDbm.setReceiptPath(result);
            // The extension is taken from the receipt's name, not from the downloaded path.
            ReceiptUtil.openNonImageReceipt(this.receiptDbm, ReceiptUtil.getExtension(this.receiptDbm.getReceiptName()), this.activityProvider.getActivity());
        }

        // The isShowing check covers the case where show() failed in onPreExecute.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                ErrorLogger.log(e, "Open non-image cloud receipt dismiss dialog box error");
            }
        }
    }
}
