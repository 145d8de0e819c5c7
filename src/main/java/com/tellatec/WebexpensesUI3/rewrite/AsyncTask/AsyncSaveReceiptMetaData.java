/*
 * Sends a receipt's metadata model to the server in the background as a fire-and-forget call. The
 * guid and model come from the constructor and the execute arguments are ignored. There is no
 * callback, and exceptions are only logged.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptMetaDataModelWsm;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

public class AsyncSaveReceiptMetaData extends AsyncTask<String, Void, Void> {

    private final ReceiptMetaDataModelWsm metaDataModelWsm;
    private final String receiptGuid;


    public AsyncSaveReceiptMetaData(String receiptGuid, ReceiptMetaDataModelWsm metaDataModelWsm) {
        this.receiptGuid = receiptGuid;
        this.metaDataModelWsm = metaDataModelWsm;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }


    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(String... param_) {
        try {
            WsReceiptHelper receiptHelper = new WsReceiptHelper();
            receiptHelper.saveReceiptMetaData(receiptGuid, metaDataModelWsm);
        } catch (Exception ex) {
            ErrorLogger.log(ex,"Async save receipt metadata error");
        }
        // The Void result carries nothing, so callers cannot observe success or failure.
        return null;
    }
}
