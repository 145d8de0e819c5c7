/*
 * Sends a claim's items that are flagged deleted to the web and reports the result in the UI. The
 * constructor records the claim key, context and activity. LoadAsyncOfClaimItemsDdiwDao then does
 * the work. In the background it builds one ClaimAndClaimItemFormWsm from the claim header and
 * those items, and posts it with WSFetchAndUploadHelper. On "OK" it applies the response to SQLite
 * through ClaimItemSdiwLocalDao; otherwise it clears the deletion flags again. On the UI thread it
 * shows the resulting message, or an already-submitted dialog after clearing draft flags.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.ExpClaimClaimItemsListActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClaimItemsDdiwDao {
    /**
     * When the constructor gets a null key, all three fields stay null. The task then sends
     * nothing, shows the connection error text, and skips navigation.
     */
    private String strClaimPk;
    Activity objActivity;
    Context objContext;

    public ClaimItemsDdiwDao(final String pClaimPk, final Context pContext, final Activity pActivity) {
        if (pClaimPk != null) {
            strClaimPk = pClaimPk;
            objContext = pContext;
            objActivity = pActivity;
        }
    }

    // delete claim item in web database
    public ClaimAndClaimItemFormWsm deleteClaimItemsInWeb() {
        // The header is saved first, and its returned form is sent together with the item forms in
        // a single request.
        final ClaimDbm objClaimDbm = getClaimFromDb();
        final List<ClaimItemDbm> mlstClaimItemDbm = getClaimItemsOfClaim();

        if (objClaimDbm != null && mlstClaimItemDbm != null && mlstClaimItemDbm.size() > 0) {
            ClaimHeaderFormWsm objClaimHeaderFormWsm = new ClaimHeaderFormWsm();
            // The same key and claim are passed twice to the ClaimSdiwDao constructor.
            final ClaimSdiwDao objClaimSdiwDao = new ClaimSdiwDao(strClaimPk,objClaimDbm, strClaimPk ,objClaimDbm);
            try {
                // If saveClaimInWeb returns null, the check below makes this method return null.
                // If it throws, the error is logged and the header created above is kept.
                objClaimHeaderFormWsm = objClaimSdiwDao.saveClaimInWeb(objClaimDbm); // save claim header (not claim item) data in web database
            } catch (Exception e) {
                ErrorLogger.log(e,"Claim items DDIW DAO save claim in web error");
            }

            if (mlstClaimItemDbm.size() > 0) {
                final List<ClaimItemFormWsm> mlstClaimItemFormWsm = new ArrayList<ClaimItemFormWsm>();
                for (int i = 0; i < mlstClaimItemDbm.size(); i++) {
                    ClaimItemFormWsm objClaimItemFormWsm;
                    final ClaimItemSdiwDao objClaimItemSdiwDao = new ClaimItemSdiwDao();
                    // Rows without a row id are skipped. For the rest, the row id and the row are
                    // each passed twice to getClaimItemFormWsm.
                    if (mlstClaimItemDbm.get(i) != null && mlstClaimItemDbm.get(i).getRowId() != null) {
                        objClaimItemFormWsm = objClaimItemSdiwDao.getClaimItemFormWsm(mlstClaimItemDbm.get(i).getRowId(), mlstClaimItemDbm.get(i), mlstClaimItemDbm.get(i), mlstClaimItemDbm.get(i).getRowId()); // convert claim item details to WsmHm data found in case of Upload
                        if (objClaimItemFormWsm != null)
                            mlstClaimItemFormWsm.add(objClaimItemFormWsm);
                    }
                }
                if (mlstClaimItemFormWsm.size() > 0 && objClaimHeaderFormWsm != null) {
                    final ClaimAndClaimItemFormWsm objClaimAndClaimItemFormWsm = new ClaimAndClaimItemFormWsm();
                    objClaimAndClaimItemFormWsm.setClaimHeaderForm(objClaimHeaderFormWsm);
                    objClaimAndClaimItemFormWsm.setClaimItemForms(mlstClaimItemFormWsm);
                    return objClaimAndClaimItemFormWsm;
                }
            }
        }
        // Returns null when the claim is missing, no deleted items are found, no item converts, or
        // the header form is null. The caller then sends nothing.
        return null;
    }

    /**
     * Returns a blank ClaimDbm when no key is set, and otherwise the stored claim or whatever
     * getAClaim returns.
     */
    private ClaimDbm getClaimFromDb() {
        ClaimDbm objClaimDbm = new ClaimDbm();
        if (strClaimPk != null) {
            objClaimDbm = new ClaimDbDao().getAClaim(strClaimPk);
        }
        return objClaimDbm;
    }

    private void navigateToClaimEdit(String pstrClaimPk) {
        if (pstrClaimPk != null) {
            Intent objPreviousClaimItemViewIntent = new Intent(objContext, ExpClaimClaimItemsListActivity.class); // navigating to claim edit page which is claim view actually
            objPreviousClaimItemViewIntent.putExtra("starter", 1);
            objPreviousClaimItemViewIntent.putExtra("strSelectedClaimPk", pstrClaimPk);
            // Finishing the current activity after starting the claim view removes it from the
            // back stack.
            objActivity.startActivity(objPreviousClaimItemViewIntent);
            objActivity.finish();
        }
    }

    private List<ClaimItemDbm> getClaimItemsOfClaim() {
        List<ClaimItemDbm> mlstClaimItemsDbm = null;
        if (strClaimPk != null) {
            // Only the items that getArrListOfDeletedClaimItems returns for this claim and "1" are
            // placed in the request.
            mlstClaimItemsDbm = new ClaimItemDbDao().getArrListOfDeletedClaimItems(strClaimPk, "1");
        }
        return mlstClaimItemsDbm;
    }

    // Function returns OK message of map
    private String getOkMessageOfDeletion(Map<String, List<String>> pMap) {
        // Prefers the second "OK" entry over the first. For example, a list like ["OK", "Item
        // deleted"] returns "Item deleted", a one-entry list returns that entry, and a missing or
        // empty list returns "".
        if (pMap != null && pMap.size() > 0) {
            List<String> llstOk = pMap.get("OK");
            if (llstOk != null && llstOk.size() > 1)
                return llstOk.get(1);
            else if (llstOk != null && llstOk.size() > 0)
                return llstOk.get(0);
        }
        return "";
    }

    // Function returns ERROR message of map
    private String getErrorMessage(Map<String, List<String>> pMap) {
        // Returns the first "ERROR" entry, or "" when there is none. doInBackground turns "" into
        // the connection error text.
        if (pMap != null && pMap.size() > 0) {
            List<String> llstError = pMap.get("ERROR");
            if (llstError != null && llstError.size() > 0)
                return llstError.get(0);
        }
        return "";
    }

    /**
     * Runs when the web reports the claim as already submitted. Draft items that already have a
     * web claim item id are stored as non-draft, and then the claim's own draft flag is cleared.
     */
    private void handleAlreadySubmittedClaimItem() {
        if (strClaimPk != null && !strClaimPk.isEmpty()) {
            final ClaimSdiwLocalDao objClaimSdiwLocalDao = new ClaimSdiwLocalDao();
            final ClaimDbm objClaimDbm = objClaimSdiwLocalDao.getClaimOfPk(strClaimPk);
            final ClaimItemSdiwLocalDao objClaimItemSdiwLocalDao = new ClaimItemSdiwLocalDao();
            List<ClaimItemDbm> mlstClaimItemDbm = objClaimSdiwLocalDao.getClaimItemsOfClaim(strClaimPk);
            if (mlstClaimItemDbm != null && mlstClaimItemDbm.size() > 0) {
                for (ClaimItemDbm objClaimItemDbmLoop : mlstClaimItemDbm) {
                    if (objClaimItemDbmLoop.getDraft() != null && objClaimItemDbmLoop.getDraft().equals("1") && objClaimItemDbmLoop.getClaimItemId() != null && !objClaimItemDbmLoop.getClaimItemId().isEmpty()) {
                        objClaimItemSdiwLocalDao.updateClaimItemDraft(objClaimItemDbmLoop, false);
                    }
                }
            }

            if (objClaimDbm != null)
                objClaimSdiwLocalDao.updateClaimDraft(objClaimDbm, objClaimDbm.getRowId(), false);
        }
    }

    private void displaySubmittedAlertDialog() {
        // Not cancelable, so OK is the only way out, and it returns to the home screen.
        AlertDialog.Builder objAlertDialogBuilder = AlertDialogUtil.build(objActivity);
        objAlertDialogBuilder.setMessage("Claim has already been submitted.");
        objAlertDialogBuilder.setCancelable(false);
        objAlertDialogBuilder.setPositiveButton("OK", (dialog, id) -> {
            BackUtil.backToHome(objActivity);
        });
        objAlertDialogBuilder.show();
    }
    /*---------------------------------------------------------------------- Async class manipulation TASK -----------------------------------------------------------------------*/
    @SuppressLint("StaticFieldLeak")
    public class LoadAsyncOfClaimItemsDdiwDao extends AsyncTask<String, String, Void> // Async Task to delete claim items in Web Database
    {
        /**
         * Supplies the activity for the progress and result dialogs, and may differ from the
         * activity used for navigation.
         */
        final IAsyncContextActivityProvider activityProvider;
        private final ProgressDialog dialog; // ProgressDialog variable
        final String deletingClaimItemMessage;
        /**
         * Kept after the request so that a rejected delete can be reverted with the same item
         * list.
         */
        ClaimAndClaimItemFormWsm objClaimAndClaimItemFormWsm = null; // Wrapper object which contains list of claimItemFormWsm and one claimHeaderFormWsm
        DateModelWsm objDateModelWsm; // DateModelWsm which we get after a successful web data update
        /**
         * Starts as "" and becomes either the server's result text or the connection error text.
         */
        String message = ""; // message received from web
        private LoadAsyncOfClaimEditFetcher refreshFetcher;

        public LoadAsyncOfClaimItemsDdiwDao(final IAsyncContextActivityProvider pContextActivityProvider, final LoadAsyncOfClaimEditFetcher refreshFetcher) {
            activityProvider = pContextActivityProvider;
            this.refreshFetcher = refreshFetcher;
            // The dialog and its text are prepared when the task is constructed, so onPreExecute
            // only configures and shows the dialog.
            dialog = AlertDialogUtil.CreateProgressDialog(pContextActivityProvider.getActivity());
            CustomLabelService customLabelService;
            customLabelService = new CustomLabelService();
            this.deletingClaimItemMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.deleting_claim_item));
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(deletingClaimItemMessage); // Message displayed inside the dialog box
            dialog.setCancelable(false); // User not able to cancel the dialog box by touching outside
            // A failure to show the dialog is logged, and the task continues without it.
            try {
                dialog.show(); // dialog box will shown to the user on the screen
            } catch (Exception e) {
                ErrorLogger.log(e,"Claim items DDIW DAO async show dialog box error");
            }
        }

        /**
         * Builds and sends the request. On "OK" it writes the response locally. On any other
         * result it clears the deletion flags again, and on "ERROR" it uses the server's error
         * entry as the message.
         */
        @Override
        protected Void doInBackground(String... pStrings) {
            if (strClaimPk != null) {
                try {
                    objClaimAndClaimItemFormWsm = deleteClaimItemsInWeb(); // claimItemform and claimheaderform get wrapped with an object and return to the caller of this function
                    if (objClaimAndClaimItemFormWsm != null) {
                        objDateModelWsm = new WSFetchAndUploadHelper().saveClaimCiAndGetClaimId(objClaimAndClaimItemFormWsm); // Send mlstClaimAndClaimItemFormWsm data to web Service call saveClaimCiAndGetClaimId there response DateModelWsm data will be returned
                        if (objDateModelWsm != null && objDateModelWsm.getResult() != null) {
                            message = objDateModelWsm.getResult();
                            if (message.equals("OK")) {
                                new ClaimItemSdiwLocalDao().updateClaimAndClaimItemsWithWebData(objDateModelWsm);
                                message = getOkMessageOfDeletion(objDateModelWsm.getMessages());
                            } else {
                                // A result other than "OK" or "ERROR" is kept as the message
                                // itself.
                                if (message.equals("ERROR"))
                                    message = getErrorMessage(objDateModelWsm.getMessages());
                                revertClaimItemsDeletion();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e,"Claim items DDIW DAO async update claims error");
                }
                // For example, if no request was built, or "OK" came back without messages, the
                // message is still "" and becomes the retry text.
                if (message != null && message.equals(""))
                    message = "Error connecting to server. Please retry.";
            }

            return null;
        }

        /**
         * Closes the progress dialog before showing any result dialog. A message that starts with
         * the EX-CL-1068 code takes the already-submitted path instead of the normal alert.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            if (message.startsWith("EX-CL-1068")) {
                handleAlreadySubmittedClaimItem();
                displaySubmittedAlertDialog();
            } else {
                displayAlertMessage(message);
            }
        }

        /**
         * Uses the form built in doInBackground. If no form was built, it is null and nothing is
         * reverted.
         */
        private void revertClaimItemsDeletion() {
            new ClaimItemSdiwLocalDao().revertClaimItemsDeletion(objClaimAndClaimItemFormWsm);
        }

        /**
         * A failure to dismiss the dialog is logged so that the result dialog is still shown.
         */
        private void dismissProgressDialog() {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e,"Claim items DDIW DAO dismiss dialog box error");
            }
        }

        private void displayAlertMessage(final String pMessage) { //Displays alert message with onclick to refresh
            AlertDialog.Builder objAlertDialogBuilder = AlertDialogUtil.build(activityProvider.getActivity());
            objAlertDialogBuilder.setCancelable(false);
            objAlertDialogBuilder.setMessage(pMessage);
            objAlertDialogBuilder.setPositiveButton("OK", (dialog, id) -> {
                // On OK the refresh fetcher runs first when one was given, and then the claim view
                // opens and this activity finishes.
                if (refreshFetcher != null) { // if activity is claim edit then refresh the form on select ok
                    refreshFetcher.execute();
                }
                navigateToClaimEdit(strClaimPk);
            });
            objAlertDialogBuilder.show();
        }
    }

}
