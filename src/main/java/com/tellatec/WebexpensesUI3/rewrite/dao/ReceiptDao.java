/*
 * Looks up receipt records by id, sequence and type, deletes a receipt file and then passes its
 * folder on for cleanup, and turns dates into epoch-millisecond strings.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ReceiptDao {
    /**
     * Any null argument yields null without a query; otherwise the lookup filters on the literal
     * column "receipttype" with the given value and leaves the four trailing filters null.
     */
    public List<ReceiptDbm> getArrListOfReceipts(String receiptId, String receiptSeq, String receiptType){
        if (receiptId == null || receiptSeq == null || receiptType == null){
            return null;
        }
        List<ReceiptDbm> arrListOfReceipts =
                new ReceiptDbDao().getReceipts(
                        receiptId,
                        receiptSeq,
                        "receipttype",
                        receiptType,
                        null,
                        null,
                        null,
                        null);

        return arrListOfReceipts;
    }
    public void deleteReceiptFromFileSystem( String receiptFilePath){
        if (receiptFilePath == null ){
            return ;
        }
        String directoryPath;
        File someFile = new File( receiptFilePath);
        // The folder step runs only when the file delete succeeded; the directory path keeps its
        // trailing '/', e.g. "/a/b/r.jpg" gives "/a/b/".
        boolean isDeleteSuccess = someFile.delete();
        //if deleted  delete the folder.
        if(isDeleteSuccess){
            int index = receiptFilePath.lastIndexOf("/");
            if (index != -1){
                directoryPath = receiptFilePath.substring(0,index + 1);
                File directory = new File(directoryPath);
                if (directory.exists()){
                    new DbRootHandlerDao().deleteNonImageReceiptsEmptyDirectoryFromSdcard(directory);
                }
            }
        }
    }
    public String convertDateToString(Date date){
        if (date == null){
            return null;
        }
        // Milliseconds since the epoch, e.g. new Date(0) gives "0".
        String dateString = String.valueOf(date.getTime());
        return dateString;
    }
}
