/*
 * Loads master data from the app-private file named masterdata, parses it with GsonParser into a
 * MasterDataWsm and hands it to MasterDataCache, whose constructor stores it. Any failure is
 * logged through ErrorLogger and rethrown to the caller.
 */
package com.tellatec.WebexpensesUI3.rewrite.parser;

import android.content.Context;

import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataCache;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MasterDataWsm;

import java.io.FileInputStream;
import java.io.InputStream;

public class LoginParser {


    public void parseAndCacheMasterData(InputStream inputStream, Context context) throws Exception {
        FileInputStream inputStreamMasterData = null;
        try {
            // Context.openFileInput reads from the application's private file storage and throws
            // FileNotFoundException when no such file has been written.
            inputStreamMasterData = context.openFileInput("masterdata");
            MasterDataWsm masterDataWsm = new GsonParser().gsonFromJson(inputStreamMasterData, MasterDataWsm.class);
            // The constructor stores the parsed master data in the cache
            new MasterDataCache(masterDataWsm);
            inputStreamMasterData.close();
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Login parser parse and cache master data");
            // Rethrowing after logging lets the caller react to the failure; the finally block
            // still runs before the exception leaves the method.
            throw ex;
        } finally {
            // Stays null when openFileInput itself failed, so there is no stream to close.
            if (inputStreamMasterData != null) {
                try {
                    inputStreamMasterData.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
