/*
 * Opens an encrypted SharedPreferences file and reads or writes string values in it.
 * getEncryptedSharedPreferences gets or creates a keystore master key and wraps the named file,
 * encrypting keys with AES256-SIV and values with AES256-GCM. On a security or IO failure it logs
 * and returns null, so callers must check the result before using the helpers.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptedSharedPreferencesUtil {
     public static SharedPreferences getEncryptedSharedPreferences(Context context, String fileName){
         try {
             KeyGenParameterSpec keySpec = MasterKeys.AES256_GCM_SPEC;
             String mainKeyAlias = MasterKeys.getOrCreate(keySpec);
             return EncryptedSharedPreferences.create(fileName,
                     mainKeyAlias,
                     context,
                     EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                     EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
         } catch (GeneralSecurityException | IOException e) {
             ErrorLogger.log(e, "Failed to initialise encrypted shared preferences");
         }
         return null;
     }
    static void saveSecureData(SharedPreferences sharedPreferences, String key, String token) {
         // apply writes asynchronously.
         sharedPreferences.edit().putString(key, token).apply();
     }

    static String readSecureData(SharedPreferences sharedPreferences, String key) {
        // Missing keys read as an empty string.
        return sharedPreferences.getString(key, "");
    }
}
