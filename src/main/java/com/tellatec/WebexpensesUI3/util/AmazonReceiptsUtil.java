/*
 * Moves receipt attachments between the web service, the local receipt table and device storage.
 * fetchReceiptsServer turns a local claim or claim item primary key into its server id, asks
 * WsReceiptHelper for the attachments and writes each one through saveReceiptInfoDb as an uploaded
 * web receipt. fetchReceiptsFromAmazonS3 instead maps the user's repository list to in-memory
 * Receipt objects without saving them. The remaining methods download a non-image file into local
 * storage, fetch full-image paths, delete repository receipts and classify file extensions. Many
 * methods catch their own errors, log them through ErrorLogger and return false, null, an empty
 * string or -1 rather than throwing.
 */
package com.tellatec.WebexpensesUI3.util;

import android.database.SQLException;
import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncThreadCancelledProvider;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptSize;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListReceiptsWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MatchingReceiptDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AmazonReceiptsUtil {

    /**
     * The result is used without a null check by fetchReceiptsServer, so a missing row ends in its
     * catch block and the fetch returns false.
     */
    private ClaimDbm getClaimOfPk(String claimPk) {
        ClaimDbDao claimDbDao = new ClaimDbDao();
        ClaimDbm claimDBO = claimDbDao.getAClaim(claimPk);

        return claimDBO;
    }

    private ClaimItemDbm getClaimItemOfPk(String claimItemPk) {
        ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
        ClaimItemDbm claimItemDBO = claimItemDbDao.getAClaimItem(claimItemPk);

        return claimItemDBO;
    }


    /**
     * objectType "Claim" (any case) takes the claim path, and every other value is treated as a
     * claim item. Returns true once the loop ends, even when attachments were skipped. Any
     * exception returns false after logging: from the lookup, the web call or a null result list.
     */
    public boolean fetchReceiptsServer(String userId, String objectPk, String objectType, String receiptType) {
        try {
            WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
            ListReceiptsWsm listReceiptsWsm;
            if (objectType.equalsIgnoreCase("Claim")) {
                String claimId = getClaimOfPk(objectPk).getClaimId();
                listReceiptsWsm = wsReceiptHelper.fetchReceiptsForClaim(claimId);
            } else {
                String claimItemId = getClaimItemOfPk(objectPk).getClaimItemId();
                listReceiptsWsm = wsReceiptHelper.fetchReceiptsForClaimItem(claimItemId);
            }

            Log.d("Receipt Util", "keyListOfObjectSummaries size() " + listReceiptsWsm.getAttachmentsResultList().size());

            ReceiptDao receiptDao = new ReceiptDao();
            if (listReceiptsWsm.getAttachmentsResultList().size() > 0) {
                for (ReceiptModelWsm attachmentResultWsm : listReceiptsWsm.getAttachmentsResultList()) {

                    String wsLocalPath;
                    // Prefers the MEDIUM entry of the attachment's url map, then its imagePath,
                    // then the bare file name. So wsLocalPath is null only when all three are.
                    wsLocalPath = getFileUrl(ReceiptSize.MEDIUM, attachmentResultWsm);
                    if (wsLocalPath == null) {
                        wsLocalPath = attachmentResultWsm.getFileName();
                    }

                    // A row is written only when userId is given and the attachment has a file
                    // name; otherwise the attachment is passed over without an error.
                    if (userId != null) {
                        if (attachmentResultWsm.getFileName() != null) {
                            saveReceiptInfoDb(
                                    objectPk,
                                    wsLocalPath,
                                    attachmentResultWsm.getFileName(),
                                    objectType,
                                    receiptDao.convertDateToString(attachmentResultWsm.getLastModified()),
                                    receiptType,
                                    attachmentResultWsm,
                                    null
                            );
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, "Amazon receipts util fetch receipts from server error");
            Log.e("Receipt Async Error", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns a Receipt for each repository attachment, an empty list when there are none, and
     * null on any failure, including a null response.
     */
    public List<Receipt> fetchReceiptsFromAmazonS3() {

        try {
            WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
            ListReceiptsWsm listReceiptsWsm;
            listReceiptsWsm = wsReceiptHelper.fetchReceiptsForRepository();

            List<Receipt> receiptList = new ArrayList<Receipt>();

            try{

                ReceiptDao  receiptDao = new ReceiptDao();

                Receipt receipt=null;
                if(listReceiptsWsm.getAttachmentsResultList().size() > 0)
                {
                    for(ReceiptModelWsm attachmentResultWsm: listReceiptsWsm.getAttachmentsResultList())
                    {
                        String wsLocalName = attachmentResultWsm.getFileName();
                        ReceiptDbm receiptTO =new ReceiptDbm();

                        receiptTO.setReceiptName(wsLocalName);
                        // Entries are marked web-sourced, type "1" and not uploaded. Rows written
                        // by saveReceiptInfoDb are marked uploaded.
                        receiptTO.setResourceRootType(ReceiptSourceType.WEB);
                        receiptTO.setReceiptType("1");

                        // Metadata is optional; without it guid, payment method, description and
                        // SIP flag stay unset.
                        if(attachmentResultWsm.getMetaData() != null)
                        {
                            receiptTO.setGuid(attachmentResultWsm.getMetaData().getGuid());
                            receiptTO.setPaymentMethod(attachmentResultWsm.getMetaData().getPaymentMethod());
                            receiptTO.setReceiptDescription(attachmentResultWsm.getMetaData().getReceiptDescription());
                            receiptTO.setHasSIPInformation(attachmentResultWsm.getMetaData().getHasSIPInformation());
                        }

                        String stringOfDate = receiptDao.convertDateToString(attachmentResultWsm.getLastModified());

                        // A null date string leaves the date taken unset rather than storing null.
                        if(stringOfDate != null)
                        {
                            receiptTO.setReceiptDateTaken(stringOfDate);
                        }

                        // Only names whose extension is a thumbnail type (images or PDF) get a
                        // path. For example "scan.pdf" gets the MEDIUM url while "notes.docx"
                        // keeps a null receipt path.
                        boolean smallReceiptUrl = checkReceiptIsThumbnailType(extractReceiptNameExtension(receiptTO.getReceiptName()));
                        String downFilePath = null;
                        if(smallReceiptUrl)
                        {
                            downFilePath =  getFileUrl(ReceiptSize.MEDIUM, attachmentResultWsm);
                            receiptTO.setReceiptPath(downFilePath);
                        }

                        receiptTO.setReceiptUploaded(false);
                        receipt = new Receipt(receiptTO);
                        // The raw last-modified value is kept on the Receipt alongside the
                        // formatted date string.
                        receipt.setLastModified(attachmentResultWsm.getLastModified());

                        receiptList.add(receipt);
                    }
                }
            } catch (Exception e){
                ErrorLogger.log(e, "Amazon receipts util process cloud bitmaps from S3 error");
                return null;
            }

            return receiptList;
        }catch (Exception e){
            ErrorLogger.log(e, "Amazon receipts util fetch cloud bitmaps from S3 error");
        }

        return null;

    }

    /**
     * Downloads the file at receiptAmazonPath and stores it locally only when its extension is not
     * an image type. Returns the stored absolute path, or null for images, a null or blank path,
     * or any failure. The stream, once opened, is closed in finally.
     */
    public String fetchCloudNonImageFileFromAmazonS3(ReceiptDbm receiptTO) {

        String downFilePath = null;
        InputStream iStream = null;
        try {

            if(receiptTO != null) {
                if (receiptTO.getReceiptAmazonPath() != null && !receiptTO.getReceiptAmazonPath().trim().equals("")) {
                    if(receiptTO.getReceiptAmazonPath() != null){
                        String fileExtension = extractReceiptNameExtension(receiptTO.getReceiptName());
                        iStream = getReceiptStream(receiptTO.getReceiptAmazonPath());
                        if(iStream!= null) {
                            if(!checkReceiptIsImage(fileExtension)){
                                byte[] inputstreamBytes = ReceiptUtil.getByteArrayByInputStream(iStream);
                                // The whole body is read into memory before writing; the target
                                // directory comes from ReceiptUtil.getDirectoryPath(true).
                                downFilePath = storeReceiptInSdCard(inputstreamBytes, receiptTO.getReceiptName(),true);
                            }
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            ErrorLogger.log(e, "Amazon receipts util fetch cloud non-image file from S3 error");
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    ErrorLogger.log(e, "Amazon receipts util fetch cloud non-image file from S3 IO error");
                }
            }
        }
        return downFilePath;
    }

    /**
     * Looks up the url map by receiptSize.getSize() and stringifies the entry. When the map is
     * null or empty or lacks that key, it falls back to imagePath, which may itself be null.
     */
    private String getFileUrl(ReceiptSize receiptSize, ReceiptModelWsm listObjectSummary){
        String imageUrl = null;
        if(listObjectSummary.getUrl() != null && listObjectSummary.getUrl().size() > 0 && listObjectSummary.getUrl().containsKey(receiptSize.getSize())) {
            imageUrl = listObjectSummary.getUrl().get(receiptSize.getSize()).toString();
        }else{
            imageUrl = listObjectSummary.getImagePath();
        }
        return imageUrl;
    }

    /**
     * Opens the URL and returns its response stream, which the caller must close. With
     * HttpURLConnection, an error status of 400 or above surfaces as an IOException from
     * getInputStream.
     */
    public InputStream getReceiptStream(String p_Url) throws IOException {
        InputStream is = null;
        URL imgUrl;
        imgUrl = new URL(p_Url);// create a url object
        HttpURLConnection imgConnection = (HttpURLConnection) imgUrl.openConnection();
        imgConnection.setDoInput(true);
        imgConnection.connect();
        is = imgConnection.getInputStream();
        return  is;
    }

    /**
     * Returns true when the local table holds at least one receipt of the given type for the claim
     * ("Claim") or claim item ("ClaimItem"), matched in any case. Any other objectType leaves the
     * list null and returns false, as does an SQLException.
     */
    public boolean approvalsNavigationDecision(String objectPk, String objectType, String receiptTypeOfClaimList){
        boolean decideNavigation = false;
        try {
            ReceiptDao receiptDao = new ReceiptDao();
            List<ReceiptDbm> recArrayList =null;
            if(objectType != null && !objectType.equalsIgnoreCase("")){
                if(objectType.equalsIgnoreCase("Claim")) {
                    recArrayList = receiptDao.getArrListOfReceipts("claimpk", objectPk, receiptTypeOfClaimList);
                }
            }
            if(objectType != null && !objectType.equalsIgnoreCase("")){
                if(objectType.equalsIgnoreCase("ClaimItem")){
                    recArrayList = receiptDao.getArrListOfReceipts("claimitempk", objectPk, receiptTypeOfClaimList);
                }
            }
            int receiptCount = 0;
            if(recArrayList != null && recArrayList.size() > 0)
                receiptCount = recArrayList.size();
            if(receiptCount > 0){
                decideNavigation = true;
            }
        }catch (SQLException e){
            ErrorLogger.log(e, "Amazon receipts util approval navigation decision error");
        }
        return decideNavigation;
    }

    /**
     * Substring match against fixed case variants, so mixed case such as "Jpg" fails, while any
     * extension containing "png", such as "png_old", passes. A null extension returns false.
     */
    public static boolean checkReceiptIsImage(String fileExtension) {
        boolean isImage = false;
        if(fileExtension != null) {
            final String[] targetFileExtension = new String[]{"jpeg", "JPEG", "jpg", "JPG", "png", "PNG", "bmp", "BMP", "gif", "GIF", "tif", "TIF", "tiff", "TIFF"};

            // The bound 14 is the array length and must change with it.
            for (int i = 0; i < 14; i++) {
                if (fileExtension.contains(targetFileExtension[i])) {
                    isImage=true;
                    break;
                }
            }
        }
        return isImage;
    }

    /**
     * Uppercases first, so matching ignores case, and also accepts PDF; like checkReceiptIsImage
     * it tests contains, not equality.
     */
    public static boolean checkReceiptIsThumbnailType(String fileExtension) {
        boolean isThumbnailType = false;
        if(fileExtension != null) {
            fileExtension = fileExtension.toUpperCase();
            final String[] targetFileExtension = new String[]{"JPEG", "JPG", "PNG", "BMP", "GIF", "TIF", "TIFF", "PDF"};

            // The bound 8 is the array length and must change with it.
            for(int i = 0; i < 8; i++) {
                if(fileExtension.contains(targetFileExtension[i])) {
                    isThumbnailType = true;
                    break;
                }
            }
        }
        return isThumbnailType;
    }

    // Returns the text after the last dot, or the whole name when it has no extension
    public static String extractReceiptNameExtension(String receiptName) {
        // For example "a.b.pdf" gives "pdf" and "scan." gives an empty string. A leading-dot name
        // such as ".png" has index 0 and is returned whole.
        String fileExtension = receiptName;
        if(receiptName != null){
            int startIndex = receiptName.lastIndexOf(".");
            if(startIndex > 0){
                fileExtension = receiptName.substring(startIndex + 1, receiptName.length());
            }
        }
        return fileExtension;
    }

    /**
     * Writes the bytes to a file named fileName in the receipt directory, creating only the last
     * directory level if it is missing. Returns the absolute path, or null when the name escapes
     * the directory or any step fails.
     */
    private String storeReceiptInSdCard(byte[] receiptByte, String fileName, boolean smallFile) {
        OutputStream outStream = null;

        String filePath = null;

        try {
            String baseDocumentDirectory = ReceiptUtil.getDirectoryPath(smallFile);

            File directory = new File(baseDocumentDirectory);
            if (!directory.exists()) {
                directory.mkdir();
            }
            File receiptFile = new File(directory.getPath() + File.separator + fileName);
            // Rejects names such as "../x" that resolve outside the directory, before any file is
            // opened or truncated.
            if (!isInsideDirectory(directory, receiptFile)) {
                throw new IOException("Receipt file name resolves outside the receipt directory: " + fileName);
            }
            outStream = new FileOutputStream(receiptFile);
            outStream.write(receiptByte);

            filePath = receiptFile.getAbsolutePath();
        } catch (Exception e) {
            ErrorLogger.log(e, "Amazon receipts util store receipt on SD card error");
        } finally {
            if(outStream != null){
                try{
                    outStream.close();
                } catch(IOException e){
                    ErrorLogger.log(e, "Amazon receipts util store receipt on SD card IO error");
                }
            }
        }

        return filePath;

    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved. The base gets a
     * trailing separator, so a sibling such as "receipts2" does not count as inside "receipts".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = new File(directory.getPath() + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Inserts one receipt row marked web-sourced and uploaded, linked to a claim or claim item by
     * objectPk, and returns manipulateReceipt's result for the create, or -1 on SQLException. With
     * a null fullFilePath the path falls back to the attachment's imagePath, else to
     * matchingReceiptDto's full URL. In that case one of the two must be non-null, since other
     * exceptions are not caught.
     */
    public long saveReceiptInfoDb(
        String objectPk,
        String fullFilePath,
        String objectThumbnailName,
        String objectType,
        String stringOfDate,
        String receiptTypeOfClaimList,
        ReceiptModelWsm isRepository,
        MatchingReceiptDTO matchingReceiptDto) {

        try {
            ReceiptDbm receiptTO =new ReceiptDbm();

            if(objectType != null && !objectType.equalsIgnoreCase("")){
                if(objectType.equalsIgnoreCase("Claim")){
                    receiptTO.setClaimPk(objectPk);
                }
            }
            // Any objectType other than "Claim" or "ClaimItem" leaves both keys unset.
            if(objectType != null && !objectType.equalsIgnoreCase("")){
                if(objectType.equalsIgnoreCase("ClaimItem")){
                    receiptTO.setClaimItemPk(objectPk);
                } else if(objectType.equalsIgnoreCase("Claim")){
                    receiptTO.setClaimPk(objectPk);
                }
            }
            receiptTO.setReceiptPath(fullFilePath);
            if(receiptTO.getReceiptPath()==null){
                if(isRepository != null){
                    receiptTO.setReceiptPath(isRepository.getImagePath());
                }else{
                    receiptTO.setReceiptPath(matchingReceiptDto.getFullURL());
                }

            }

            if(stringOfDate != null){
                receiptTO.setReceiptDateTaken(stringOfDate);
            }

            receiptTO.setReceiptName(objectThumbnailName);

            // Only "1" or "2" set the receipt type; any other value, or null, leaves it unset.
            if(receiptTypeOfClaimList != null && receiptTypeOfClaimList.equalsIgnoreCase("2")){
                receiptTO.setReceiptType("2");
            }else if(receiptTypeOfClaimList != null && receiptTypeOfClaimList.equalsIgnoreCase("1")){
                receiptTO.setReceiptType("1");
            }
            receiptTO.setResourceRootType(ReceiptSourceType.WEB);
            receiptTO.setReceiptUploaded(true);

            // Attachment metadata takes precedence. When the matching DTO is used instead, its
            // file name becomes the description.
            if(isRepository != null && isRepository.getMetaData() != null){
                receiptTO.setGuid(isRepository.getMetaData().getGuid());
                receiptTO.setPaymentMethod(isRepository.getMetaData().getPaymentMethod());
                receiptTO.setReceiptDescription(isRepository.getMetaData().getReceiptDescription());
            }else if(matchingReceiptDto != null){
                receiptTO.setGuid(matchingReceiptDto.getGuid());
                receiptTO.setPaymentMethod(matchingReceiptDto.getPaymentMethod());
                receiptTO.setReceiptDescription(matchingReceiptDto.getFileName());
            }

            ReceiptDbDao receiptDbDao = new ReceiptDbDao();
            return receiptDbDao.manipulateReceipt(receiptTO, null, CrudOperation.CREATE, null , null, null, null);
        }catch(SQLException e){
            ErrorLogger.log(e, "Amazon receipts util save receipt to database SQL error");
        }
        return -1;
    }

    /**
     * Not wrapped in a try block, so any exception from the helper reaches the caller.
     */
    public ListViewWsm<String> deleteReceiptFromCloud(List<String> peristentReceiptList) {
        WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
        return wsReceiptHelper.deleteUserRepositoryReceipts(peristentReceiptList);
    }

    /**
     * Returns "" when fileName is null or the helper throws; otherwise it returns
     * fetchRepositoryFullImage's result. The cancellation provider is passed through unchanged.
     */
    public String fetchFullImageForRepository(String fileName, IAsyncThreadCancelledProvider asyncThreadCancelledProvider) {
        WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
        String wsLocalPath = "";
        if(fileName != null){
            try{
                wsLocalPath = wsReceiptHelper.fetchRepositoryFullImage(fileName, asyncThreadCancelledProvider);
            }catch (Exception e){
                ErrorLogger.log(e, "Amazon receipts util fetch full image url for repository error");
            }
        }

        return wsLocalPath;
    }

    /**
     * Same contract as fetchFullImageForRepository, but both claimPk and fileName must be
     * non-null.
     */
    public String fetchFullImageForClaim(String claimPk, String fileName, IAsyncThreadCancelledProvider asyncThreadCancelledProvider) {

        WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
        String wsLocalPath = "";
        if(claimPk != null && fileName != null){
            try {
                wsLocalPath = wsReceiptHelper.fetchClaimFullImage(claimPk, fileName, asyncThreadCancelledProvider);
            }catch (Exception e){
                ErrorLogger.log(e, "Amazon receipts util fetch full image url for claim error");
            }
        }

        return wsLocalPath;

    }

    /**
     * Same contract as fetchFullImageForClaim, keyed by the claim item instead.
     */
    public String fetchFullImageForClaimItem(String claimItemPk, String fileName, IAsyncThreadCancelledProvider asyncThreadCancelledProvider) {

        WsReceiptHelper wsReceiptHelper = new WsReceiptHelper();
        String wsLocalPath = "";
        if(claimItemPk != null && fileName != null){
            try {
                wsLocalPath = wsReceiptHelper.fetchClaimItemFullImage(claimItemPk, fileName, asyncThreadCancelledProvider);
            }catch (Exception e){
                ErrorLogger.log(e, "Amazon receipts util fetch full image url for claim item error");
            }
        }

        return wsLocalPath;
    }
}
