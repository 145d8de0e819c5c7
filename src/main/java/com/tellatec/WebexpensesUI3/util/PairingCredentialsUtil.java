/*
 * Keeps the device's pairing credentials as one JSON-serialized PairingCredentialList, stored
 * under a single key in encrypted shared preferences together with the id of the current
 * credential. Every read goes through listPairingCredentials, which deserializes a fresh copy.
 * Every write changes that copy and hands it to saveChanges, which serializes and stores the whole
 * list, so a change persists only if saveChanges runs after it. Ids are random UUID strings
 * assigned on add, and lookups compare them ignoring case.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredentialList;

import java.util.ArrayList;
import java.util.UUID;

public class PairingCredentialsUtil {
    // Encrypted shared preferences key string
    private static String PAIRING_CREDENTIALS_KEY = "pairing_credentials";

    /*

    Find and return the current pairing credential from encrypted shared preferences

     */
    public static PairingCredential getCurrentPairingCredential() {
        // Returns null when preferences are unavailable, when nothing is stored, when no current
        // id is set, or when the current id matches no credential.
        PairingCredentialList pairingCredentialList = listPairingCredentials();
        if (pairingCredentialList != null && pairingCredentialList.getCurrentCredentialId() != null) {
            String currentCredentialId = pairingCredentialList.getCurrentCredentialId();
            return findPairingCredential(pairingCredentialList, currentCredentialId);
        }
        return null;
    }


    /*

    Set the current pairing credential given another passed in:

     */
    public static void setCurrentCredential(PairingCredential pairingCredential) throws DevicePairingSaveFailedException {
        // When no list is stored yet, this does nothing rather than create one; the credential
        // need not be in the list for its id to become current.
        PairingCredentialList pairingCredentialList = listPairingCredentials();
        if (pairingCredentialList != null) {
            pairingCredentialList.setCurrentCredentialId(pairingCredential.getId());
            saveChanges(pairingCredentialList);
        }
    }

    /*

    Add a new pairing credential:

     */
    public static void addPairingCredential(PairingCredential pairingCredential) throws DevicePairingSaveFailedException{
        // A credential that already has an id is rejected, and add sets an id, so the same object
        // cannot be added twice; existing credentials go through updatePairingCredential.
        if (pairingCredential.getId() != null) {
            throw new IllegalArgumentException("Invalid pairing credential");
        }

        PairingCredentialList pairingCredentialList = listPairingCredentials();
        // This is the first pairing on the device, so an empty list is started.
        if (pairingCredentialList == null) {
            pairingCredentialList = new PairingCredentialList();
            pairingCredentialList.setPairingCredentialList(new ArrayList<PairingCredential>());
        }

        // The UUID is written into the caller's object, so after return the caller holds the
        // stored id.
        String newCredentialId = UUID.randomUUID().toString();
        pairingCredential.setId(newCredentialId);

        // When a user adds a new pairing, this new credential becomes default:
        pairingCredentialList.setCurrentCredentialId(newCredentialId);

        pairingCredentialList.getPairingCredentialList().add(pairingCredential);
        saveChanges(pairingCredentialList);
    }

    /*

    Update an existing pairing credential

     */
    public static void updatePairingCredential(PairingCredential pairingCredential) throws DevicePairingSaveFailedException{
        // Replaces by id: the old entry is removed and the given object appended at the end, so
        // list order changes. If the id is not found, the credential is simply appended. Either
        // way it becomes current, and with no stored list the call returns without saving.
        if (pairingCredential == null || pairingCredential.getId() == null) {
            throw new IllegalArgumentException("Invalid pairing credential");
        }

        PairingCredentialList pairingCredentialList = listPairingCredentials();
        if (pairingCredentialList == null) {
            return;
        }

        removeCredentialFromList(pairingCredentialList, pairingCredential.getId());
        pairingCredentialList.getPairingCredentialList().add(pairingCredential);
        pairingCredentialList.setCurrentCredentialId(pairingCredential.getId()); // Make this credential default after adding
        saveChanges(pairingCredentialList);
    }

    /**
     * The flag is set on the caller's object before saving, so that instance shows the change even
     * if the save throws; the update also makes this credential current.
     */
    public static void updateIsCorporateCardDefaultForPairingRecord(PairingCredential pairingCredential, Boolean isCardDefault) throws DevicePairingSaveFailedException{
        if (pairingCredential == null || pairingCredential.getId() == null) {
            return;
        }

        pairingCredential.setCorporateCardDefault(isCardDefault);
        updatePairingCredential(pairingCredential);
    }

    /*

    Delete a pairing credential:

     */
    public static void deletePairingCredential(PairingCredential pairingCredential) throws DevicePairingSaveFailedException {
        PairingCredentialList pairingCredentialList = listPairingCredentials();
        if (pairingCredentialList == null) {
            return;
        }

        // If no entry matched, nothing is saved; the current id is cleared only when the removed
        // credential was the current one.
        boolean credentialRemoved = removeCredentialFromList(pairingCredentialList, pairingCredential.getId());
        if (credentialRemoved) {
            //Make sure deleted credential is not current:
            if (pairingCredential.getId().equalsIgnoreCase(pairingCredentialList.getCurrentCredentialId())) {
                pairingCredentialList.setCurrentCredentialId(null);
            }

            saveChanges(pairingCredentialList);
        }
    }

    /*

    Check if pairing credential has devicePairingId:

     */
    public static boolean hasPairingProfile(long devicePairingId){
        // Linear scan over the stored list; returns false when nothing is stored or no
        // devicePairingId matches.
        PairingCredentialList pairingCredentialList = listPairingCredentials();
        if (pairingCredentialList != null) {
            for (PairingCredential pairingCredential : pairingCredentialList.getPairingCredentialList()) {
                if (devicePairingId == pairingCredential.getDevicePairingId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /*

    Check to see if there is a pairing credential for a given id and return that credential:

     */
    public static PairingCredential getPairingCredentialByProfileId(long devicePairingId) {
        // Same scan as hasPairingProfile, but returns the first matching credential instead of
        // true.
        PairingCredentialList pairingCredentialList = listPairingCredentials();
        if (pairingCredentialList != null) {
            for (PairingCredential pairingCredential : pairingCredentialList.getPairingCredentialList()) {
                if (devicePairingId == pairingCredential.getDevicePairingId()) {
                    return pairingCredential;
                }
            }
        }
        return null;

    }

    /*

    List the pairing credentials from encrypted shared preferences:

     */
    public static PairingCredentialList listPairingCredentials() {
        // Readers treat a missing preference store as no credentials, while saveChanges treats it
        // as a failure and throws.
        SharedPreferences encryptedPrefs = SubApp.getEncryptedSharedPreferences();
        if (encryptedPrefs == null) {
            return null;
        }

        String credentialString = EncryptedSharedPreferencesUtil.readSecureData(encryptedPrefs, PAIRING_CREDENTIALS_KEY);
        // An empty stored string is treated the same as nothing stored.
        if (!credentialString.isEmpty()) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(credentialString, PairingCredentialList.class);
        } else {
            return null;
        }
    }


    /**
     * Returns the first credential whose id equals credentialId ignoring case, or null; the list
     * argument itself must be non-null.
     */
    public static PairingCredential findPairingCredential(PairingCredentialList pairingCredentialList, String credentialId) {
        for (PairingCredential pairingCredential : pairingCredentialList.getPairingCredentialList()) {
            if (pairingCredential.getId().equalsIgnoreCase(credentialId)) {
                return pairingCredential;
            }
        }
        return null;
    }

    private static boolean removeCredentialFromList(PairingCredentialList pairingCredentialList, String credentialId) {

        //Remove the pairing credential from the list:

        boolean credentialRemoved = false;

        // The removal inside the for-each is followed at once by break, so the iterator never
        // advances after the list changes and no ConcurrentModificationException arises; only the
        // first match is removed.
        for (PairingCredential loopCredential : pairingCredentialList.getPairingCredentialList()) {
            if (loopCredential.getId().equalsIgnoreCase(credentialId)) {
                pairingCredentialList.getPairingCredentialList().remove(loopCredential);
                credentialRemoved = true;
                break;
            }
        }
        return credentialRemoved;
    }



    /*

    Save pairing credential changes to encrypted shared preferences:

     */

    public static void saveChanges(PairingCredentialList pairingCredentialList) throws DevicePairingSaveFailedException{
        // The whole list is rewritten on every call, so callers must pass the complete list they
        // read, not just the changed entries.
        SharedPreferences encryptedPrefs = SubApp.getEncryptedSharedPreferences();
        if (encryptedPrefs == null) {
            throw new DevicePairingSaveFailedException();
        }

        Gson gson = new GsonBuilder().create();
        String credentialString = gson.toJson(pairingCredentialList);

        EncryptedSharedPreferencesUtil.saveSecureData(encryptedPrefs, PAIRING_CREDENTIALS_KEY, credentialString);

    }

}
