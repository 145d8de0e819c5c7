/*
 * Uploads locally stored receipt images to the web service and records the results in the local
 * receipt, claim and claim item tables. The two-argument constructor stores a claim or claim item
 * target and then runs the whole batch at once. It fetches the pending receipts, writes a
 * generated attachment name to each row, fetches them again, and uploads them one per service call
 * while posting progress messages. A successful upload marks the receipt row as uploaded with a
 * WEB root type. The public methods upload single receipts to the user repository or to a claim
 * item, and a repository upload can also copy the image into a public Pictures folder.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.LoadAsyncOfClaimSdiwDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.ws.Constants;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptsUploadServiceManager {

    /**
     * Set only by the constructor when receiptLevel is AtClaim; objClaimItemDbm is set only for
     * AtClaimItem, so at most one of the two is ever non-null.
     */
    private ClaimDbm objClaimDbm = null;
    private ClaimItemDbm objClaimItemDbm = null;
    private Constants.ReceiptUploadLevel receiptLevel;
    String folderName = "Uploaded";
    /**
     * Prefix for progress messages, so a batch of five posts "<label> 0 of 5" first and then one
     * message per receipt.
     */
    private String receiptMessage;

    public ReceiptsUploadServiceManager()
    {
        // Leaves receiptLevel and both target fields null, so this instance is only usable through
        // the public single-receipt methods.
        applyCustomLabel();
    }

    /**
     * The upload runs inside this constructor when claimOrClaimItemDbm is not null. claimOrClaimItemDbm must be a ClaimDbm
     * for AtClaim or a ClaimItemDbm for AtClaimItem, or the cast throws.
     */
    public ReceiptsUploadServiceManager(Constants.ReceiptUploadLevel receiptLevel, Object claimOrClaimItemDbm) throws Exception
    {
        applyCustomLabel();
        this.receiptLevel = receiptLevel;
        if(claimOrClaimItemDbm != null)
        {
            // Any other level leaves both targets null, so getArrListOfAttachedReceipts returns
            // null and nothing is uploaded.
            if(this.receiptLevel == Constants.ReceiptUploadLevel.AtClaim)
            {
                this.objClaimDbm = (ClaimDbm) claimOrClaimItemDbm;
            }
            else if(this.receiptLevel == Constants.ReceiptUploadLevel.AtClaimItem)
            {
                this.objClaimItemDbm = (ClaimItemDbm) claimOrClaimItemDbm;
            }

            this.receiptsUploadHandler();
        }
    }

    private void applyCustomLabel() {
        CustomLabelService customLabelService = new CustomLabelService();
        // Looks up a custom label for the key "claim.receipts", passing the my-receipts header
        // string resource as the fallback.
        this.receiptMessage = customLabelService.applyStringLabel("claim.receipts",
                SubApp.getApp().getString(R.string.app_rec_my_receipts_header));
    }

    private void receiptsUploadHandler() throws Exception{
        List<ReceiptDbm> arrListOfAttachedReceipts = this.getArrListOfAttachedReceipts();
        if(arrListOfAttachedReceipts != null && arrListOfAttachedReceipts.size() > 0){
            this.storeUploadNameForReceipts(arrListOfAttachedReceipts);
            // Fetches the list again instead of reusing the first one. storeUploadNameForReceipts
            // writes names through separate ReceiptDbm objects, so the old list items do not carry
            // the new names.
            this.uploadReceipts(this.getArrListOfAttachedReceipts());
        }
    }

    /*
     * Uploads the receipts one at a time, skipping entries without a receipt path, and updates the
     * progress message with the number of receipts processed so far.
     */
    private void uploadReceipts(List<ReceiptDbm> arrListOfReceipt) throws Exception{

        List<ReceiptDbm> arrListOfUploadedReceipts = new ArrayList<>();
        try {
            // Counts only the entries that have a receipt path, but the total shown is the full
            // list size. For three receipts with one missing a path, the last message reads "2 of
            // 3".
            Integer intCounterReceipt = 0;
            LoadAsyncOfClaimSdiwDao.UpdateProgressMessage(String.format("%s %s of %s", receiptMessage,
                    intCounterReceipt.toString(), Integer.valueOf(arrListOfReceipt.size()).toString()));

            boolean isSuccess = false;
            for (ReceiptDbm item : arrListOfReceipt) {
                isSuccess = false;

                if (item != null && item.getReceiptPath() != null) {

                    // Each receipt goes to the service in its own one-element list, so one failed
                    // upload does not block the rest and progress can advance per receipt.
                    List<ReceiptDbm> arrListOfOneReceipt = new ArrayList<ReceiptDbm>();
                    arrListOfOneReceipt.add(item);
                    WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
                    if (this.receiptLevel == Constants.ReceiptUploadLevel.AtClaim) {
                        isSuccess = wsReceiptHelper.uploadReceiptsToClaim(arrListOfOneReceipt, this.objClaimDbm.getClaimId());
                    } else if (this.receiptLevel == Constants.ReceiptUploadLevel.AtClaimItem) {
                        isSuccess = wsReceiptHelper.uploadReceiptsToClaimItem(arrListOfOneReceipt, this.objClaimItemDbm.getClaimItemId());
                    }

                    if (isSuccess) {
                        arrListOfUploadedReceipts.add(item);

                        // Only successful uploads are marked in the database; failed ones keep
                        // their state and are picked up again by the next fetch.
                        this.updateReceipts(item.getRowId());
                    }

                    intCounterReceipt++;
                    LoadAsyncOfClaimSdiwDao.UpdateProgressMessage(String.format("%s %s of %s", receiptMessage,
                            intCounterReceipt.toString(), Integer.valueOf(arrListOfReceipt.size()).toString()));

                }
            }

        }catch (Exception e){
            throw e;
        }

        //update claim / claim item receipts attach identifier
        if(arrListOfReceipt != null  && arrListOfReceipt.size() > 0){
            this.updateClaimOrClaimItemReceiptsAttachIdentifier(arrListOfUploadedReceipts);
        }
    }

    //update claim or claim item attach identifer
    private void updateClaimOrClaimItemReceiptsAttachIdentifier(List<ReceiptDbm> arrListOfUploadedReceipts){

        // Changes the claim or claim item only when not one receipt was uploaded. It then sets
        // receipts to "0", with hasAttachment true for a claim and false for a claim item.
        if(arrListOfUploadedReceipts == null ||
                arrListOfUploadedReceipts.size() <= 0){

            if(this.receiptLevel == Constants.ReceiptUploadLevel.AtClaim &&
                this.objClaimDbm != null && this.objClaimDbm.getRowId() != null){

                ClaimDbm objClaimDbm = new ClaimDbm();
                objClaimDbm.setReceipts("0");
                objClaimDbm.setHasAttachment(true);

                ClaimDbDao objClaimDbDao = new ClaimDbDao();
                // Updates the stored claim by its row id using a fresh ClaimDbm that holds only
                // these two values.
                objClaimDbDao.manipulateClaim(objClaimDbm, this.objClaimDbm.getRowId(), CrudOperation.UPDATE);

            }else if(this.receiptLevel == Constants.ReceiptUploadLevel.AtClaimItem && this.objClaimItemDbm != null &&
                    this.objClaimItemDbm.getRowId() != null){

                ClaimItemDbm objClaimItemDbm = new ClaimItemDbm();
                objClaimItemDbm.setReceipts("0");
                objClaimItemDbm.setHasAttachment(false);

                ClaimItemDbDao objClaimItemDbDao = new ClaimItemDbDao();
                objClaimItemDbDao.manipulateClaimItem(objClaimItemDbm, this.objClaimItemDbm.getRowId(), CrudOperation.UPDATE);

            }
        }
    }

    private void updateReceipts(String strReceiptId){

        // A partial model carrying only the uploaded flag and WEB root type, applied as an UPDATE
        // to the row with the given id.
        ReceiptDbm objReceiptDbm = new ReceiptDbm();
        objReceiptDbm.setReceiptUploaded(true);
        objReceiptDbm.setResourceRootType(ReceiptSourceType.WEB);

        ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
        objReceiptDbDao.manipulateReceipt(objReceiptDbm, strReceiptId, CrudOperation.UPDATE, null, null, null, null);

    }

    public Boolean UploadReceiptsToUserRepository(ReceiptDbm objReceiptDbm) {

        // Delegates with database updates enabled, so on success the receipt row is updated and
        // the file is moved.
        return UploadReceiptsToUserRepository(objReceiptDbm, false);
    }

    public Boolean UploadReceiptsToUserRepository(ReceiptDbm objReceiptDbm, boolean blnBypassDbUpdate) {

        // Any exception is logged and swallowed. If it happens after the upload succeeded, for
        // example while moving the file, true is still returned because isSuccess already holds
        // the result.
        boolean isSuccess = false;
        try {
            if(objReceiptDbm != null && objReceiptDbm.getReceiptPath() != null){

                List<ReceiptDbm> arrListOfOneReceipt = new ArrayList<>();
                arrListOfOneReceipt.add(objReceiptDbm);
                this.storeUploadNameForReceipts(arrListOfOneReceipt);

                WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
                isSuccess = wsReceiptHelper.uploadReceiptsToRepository(arrListOfOneReceipt, false);

                // With blnBypassDbUpdate true, only the attachment name is written to the database
                // and the file stays where it is.
                if(!blnBypassDbUpdate && isSuccess){

                    if(objReceiptDbm.getRowId() != null){
                        this.updateReceipts(objReceiptDbm.getRowId());
                        this.moveUploadedReceiptsToUploadedFolder(objReceiptDbm);
                    }

                }
            }

        }catch (Exception ex){
            ErrorLogger.log(ex, "Receipts upload service upload receipts to user repository error");
            Log.e("Error sending receipt", ex.getMessage(), ex);
        }

        return isSuccess;
    }

    // bypass the local db upload to claim item without update at local receipt record
    public Boolean UploadReceiptsToClaimItemBypassLocalDb(List<ReceiptDbm> arrListOfOneReceipt, long claimItemId){
        boolean isSuccess = false;

        // A null list returns false; an empty list passes the checks and is sent to the service as
        // is.
        if(arrListOfOneReceipt == null) return isSuccess;

        // One null entry or missing path anywhere in the list returns false before any receipt is
        // named or uploaded.
        for (ReceiptDbm objReceiptDbm : arrListOfOneReceipt) {
            if (objReceiptDbm == null || objReceiptDbm.getReceiptPath() == null) {
                return isSuccess;
            }
        }

        try{

            // Despite the bypass, attachment names are still written for entries that have a row
            // id; only the uploaded flag is not set.
            this.storeUploadNameForReceipts(arrListOfOneReceipt);

            WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
            isSuccess = wsReceiptHelper.uploadReceiptsToClaimItem(arrListOfOneReceipt, String.valueOf(claimItemId));

        }catch (Exception ex){
            ErrorLogger.log(ex, "Receipts upload service upload receipts to user repository error");
            Log.e("Error sending receipt", ex.getMessage(), ex);
        }

        return isSuccess;

    }

    private void moveUploadedReceiptsToUploadedFolder(ReceiptDbm objReceipt){

        if (objReceipt != null && objReceipt.getReceiptPath() != null) {

            String oldPathDir = objReceipt.getReceiptPath();

            // Acts only on paths containing the app folder segment "/<WEBEXPENSES_NAME>/";
            // receipts stored elsewhere are left untouched.
            if (oldPathDir != null && !oldPathDir.equals("") && oldPathDir.contains("/" + Constants.WEBEXPENSES_NAME + "/")) {

                String strFileName = oldPathDir.substring(oldPathDir.lastIndexOf("/") + 1, oldPathDir.length());
                File originalFile = new File(oldPathDir);

                InputStream in = null;
                OutputStream out = null;
                boolean copied = false;
                try {
                    in = new BufferedInputStream(new FileInputStream(originalFile));


                    byte[] buffer = new byte[1024];
                    int read;
                    String urlString;

                    File folder_uploaded = new File(Environment.DIRECTORY_PICTURES, folderName);
                    if (!folder_uploaded.exists()) {
                        folder_uploaded.mkdir();
                    }
                    // Copies to a folder named "Uploaded" under the public Pictures directory,
                    // keeping the original file name.
                    File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                    Log.d("Receipt Upload", "file " + strFileName);
                    // create the storage directory if it does not exist
                    sd.mkdirs();

                    urlString = sd.getPath() + File.separator + strFileName;

                    File newFile = new File(urlString);
                    newFile.createNewFile();
                    out = new FileOutputStream(newFile);

                    // Copies 1024 bytes at a time until read returns no more data.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }

                    // Only the in-memory model gets the new path here; the stored row is handled
                    // by the delete below.
                    objReceipt.setReceiptPath(urlString);
                    copied = true;

                } catch (FileNotFoundException ex) {
                    ErrorLogger.log(ex, "Receipts upload service move receipts to uploaded folder file not found error");
                } catch (IOException ex) {
                    ErrorLogger.log(ex, "Receipts upload service move receipts to uploaded folder IO error");
                } catch (Exception ex) {
                    ErrorLogger.log(ex, "Receipts upload service move receipts to uploaded folder error");
                    throw new RuntimeException(ex);
                } finally {
                    // Closes the output first; if that close throws, the input stream is not
                    // closed.
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ErrorLogger.log(ex, "Receipts upload service move receipts to uploaded folder close file IO error");
                    }

                }

                // The original is deleted only after a complete copy, and the DAO delete keyed on
                // receiptpath equal to the old path runs only if the file delete succeeded.
                if (copied && originalFile.delete()) {
                    try {
                        ReceiptDbDao objReceiptDao = new ReceiptDbDao();
                        objReceiptDao.pickCRUDAction(null, null, CrudOperation.DELETE, "receiptpath",
                                oldPathDir, null, null);
                    } catch (Exception ex) {

                        ErrorLogger.log(ex, "Receipts upload service move receipts to uploaded folder delete file error");
                    }
                }
            }
        }
    }

    private void storeUploadNameForReceipts(List<ReceiptDbm> arrdbReceipt){

        ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();

        // Each receipt gets its own call to getAttachmentName, and so its own timestamp. Entries
        // that are null or have no row id are skipped.
        for(int intIdx = 0; intIdx < arrdbReceipt.size(); intIdx++){
            ReceiptDbm objReceiptDbm = new ReceiptDbm();

            String strAttachmentName = this.getAttachmentName();
            if(arrdbReceipt.get(intIdx) != null && arrdbReceipt.get(intIdx).getRowId() != null && strAttachmentName != null){
                objReceiptDbm.setReceiptName(strAttachmentName);

                objReceiptDbDao.manipulateReceipt(objReceiptDbm, arrdbReceipt.get(intIdx).getRowId(), CrudOperation.UPDATE, null, null, null, null);
            }
        }
    }

    public String getAttachmentName(){

        StringBuilder sbFileName = new StringBuilder(); // AM_v<version>_<timestamp>.jpg
        String strVersionName = null;

        try {
            // If the package lookup fails, the error is logged and the version part is left out of
            // the name.
            strVersionName = SubApp.getApp().getPackageManager().getPackageInfo(SubApp.getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ErrorLogger.log(ex, "Receipts upload service get attachment name not found error");
        }

        if(strVersionName != null){
            //replace the dot of version number to be _
            strVersionName =  strVersionName.replaceAll("\\.", "_");
            sbFileName.append("AM");
            sbFileName.append("_");
            sbFileName.append("v").append(strVersionName);
            sbFileName.append("_");
        } else {
            sbFileName.append("AM");
            sbFileName.append("_");
        }

        Log.d("Receipt Upload","image replace "+sbFileName.toString());
        //get date
        SimpleDateFormat objSdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
        String strTimestamp = objSdf.format(new Date());
        sbFileName.append(strTimestamp);
        sbFileName.append(".jpg");
        Log.d("Receipt Upload","image name "+sbFileName.toString());
        return sbFileName.toString();
    }

    private List<ReceiptDbm> getArrListOfAttachedReceipts(){

        List<ReceiptDbm> arrListOfreceipts = null;
        ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();

        if(this.receiptLevel == Constants.ReceiptUploadLevel.AtClaim && this.objClaimDbm != null &&
                this.objClaimDbm.getRowId() != null){
            // Passes the claim row id and three column/value pairs (receipttype "1",
            // resourceroottype LOCAL, receiptuploaded "1") to the DAO's fetch. updateReceipts
            // changes the last two columns after each successful upload.
            arrListOfreceipts = objReceiptDbDao.getArrListOfReceiptsByFetchNotEquals("claimpk",
                this.objClaimDbm.getRowId(), "receipttype", "1", "resourceroottype",
                    ReceiptSourceType.LOCAL.getValue(), "receiptuploaded", "1");
        }else if(this.receiptLevel == Constants.ReceiptUploadLevel.AtClaimItem && this.objClaimItemDbm != null &&
                this.objClaimItemDbm.getRowId() != null){
            arrListOfreceipts = objReceiptDbDao.getArrListOfReceiptsByFetchNotEquals("claimitempk",
                    this.objClaimItemDbm.getRowId(), "receipttype", "1", "resourceroottype",
                    ReceiptSourceType.LOCAL.getValue(), "receiptuploaded", "1");
        }

        // Null when the level does not match a set target or its row id is null; callers check for
        // both null and empty.
        return arrListOfreceipts;
    }

}
