/*
 * Loads the device messages for one id on a worker thread while a progress dialog is shown, then
 * passes the DeviceMessagesListDTO to a callback on the UI thread. A missing id, or any exception
 * from the request, yields null, so the callback must be ready for a null list. Errors are logged,
 * not rethrown.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallbackGenericParam;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeviceMessagesListDTO;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncDeviceMessages extends AsyncTask<Long, Void, DeviceMessagesListDTO> {

    private final ProgressDialog dialog;
    private ICallbackGenericParam<DeviceMessagesListDTO> completionCallBack;
    IAsyncContextProvider contextProvider;

    public AsyncDeviceMessages(ICallbackGenericParam<DeviceMessagesListDTO> completionCallBack
            ,IAsyncContextProvider context) {
        super();
        this.completionCallBack = completionCallBack;
        this.contextProvider = context;
        // The dialog is created from the provider's context at construction time, before execute
        // is called.
        this.dialog = AlertDialogUtil.CreateProgressDialog(context.getContext());
    }

    @Override
    protected void onPreExecute() {

        dialog.setMessage(SubApp.getApp().getResources().getString(R.string.device_messages_loading));

        super.onPreExecute();
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async claim edit show dialog box error");
        }
    }

    @Override
    protected DeviceMessagesListDTO doInBackground(Long... param) {

        DeviceMessagesListDTO deviceMessageListDto = null;
        try {
            // Only the first parameter is used. For example, execute() with no arguments, or
            // execute((Long) null), returns null without contacting the server.
            if(param == null || param.length == 0 ||  param[0] == null){
                return null;
            }

            deviceMessageListDto = new WSFetchAndUploadHelper().getDeviceMessages(param[0]);

        }catch (Exception ex) {
            ErrorLogger.log(ex, "Error getting the notifications value for pairing record");
        }
        return deviceMessageListDto;
    }


    @Override
    protected void onPostExecute(DeviceMessagesListDTO result) {

        // The dialog is dismissed before the callback runs, so any UI the callback opens is not
        // left under the dialog; the later call covers the case with no callback.
        if (completionCallBack != null) {
            dismissProgressDialog();
            completionCallBack.run(result);
        }

        dismissProgressDialog();

    }

    /**
     * Dismissing can throw once the window is gone; the exception is logged so the callback path
     * still completes.
     */
    private void dismissProgressDialog() {

        try {
            dialog.dismiss();
        } catch (Exception e) {
            ErrorLogger.log(e, "Load async claim edit dismiss dialog box error");
        }
    }
}
