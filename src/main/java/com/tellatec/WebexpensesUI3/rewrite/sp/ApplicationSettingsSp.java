/*
 * Stores the user's default expense selections (currency, client, vendor, cost centre, accounts
 * clerk, six approver slots and similar) plus two timestamps and a user name, all in the private
 * "applicationSettings" preferences file. Each setter opens its own editor and calls apply(),
 * which updates the in-memory map at once and writes to disk in the background, so a getter called
 * right after a setter already sees the new value. Getters return null when a key was never
 * written. Approver ids go in as Long and come back as String, and dates are kept as epoch
 * milliseconds.
 */
package com.tellatec.WebexpensesUI3.rewrite.sp;

import android.content.SharedPreferences;

import com.tellatec.WebexpensesUI3.SubApp;

import java.util.Date;

/**
 * Holds no fields: every call fetches the preferences file again through SubApp.getApp(), so any
 * number of instances read and write the same shared values.
 */
public class ApplicationSettingsSp {

    public void setCurrency(String strCurr) {
        // Mode 0 is Context.MODE_PRIVATE; every accessor here must use the same file name
        // "applicationSettings", or a value is written to one file and read back from another.
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        // Passing null for strCurr removes the key, so getCurrency() returns null afterwards
        // rather than an empty string.
        editor.putString("Currency",strCurr);
        // apply() neither blocks nor reports a failed disk write; the value is visible in memory
        // right away.
        editor.apply();
    }

    /**
     * Same write pattern as setCurrency(); the client name is stored exactly as given, with no
     * trimming or validation.
     */
    public void setClient(String clientName) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Client",clientName);
        editor.apply();
    }

    public void setSubClient(String subClientName) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("SubClient",subClientName);
        editor.apply();
    }

    public void setSubVendor(String subVendorName) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("SubVendor",subVendorName);
        editor.apply();
    }

    public void setVendor(String vendorName) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Vendor",vendorName);
        editor.apply();
    }

    public void setCostCentre(String costCentreName) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("CostCentre",costCentreName);
        editor.apply();
    }

    /**
     * The id is stored as its decimal text, e.g. 1234L becomes "1234"; a null approverId throws
     * NullPointerException at toString() before anything is written.
     */
    public void setApprover(Long approverId) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Approver",approverId.toString());
        editor.apply();
    }

    /**
     * Stores the accounts clerk value as given; there is no numeric conversion, unlike the
     * approver setters.
     */
    public void setAccountsClerk(String s)
    {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("AccountsClerk",s);
        editor.apply();
    }

    public String getCurrency() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        // Together the contains() and null checks give the stored string or null; a stored empty
        // string comes back as empty, not null.
        if(sharedPreferences.contains("Currency") && sharedPreferences.getString("Currency",null) != null)
            return sharedPreferences.getString("Currency",null);
        else
            return null;
    }

    /**
     * Returns what setClient() last stored, or null if it was never set or was cleared by
     * setClient(null).
     */
    public String getClient() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Client") && sharedPreferences.getString("Client",null) != null)
            return sharedPreferences.getString("Client",null);
        else
            return null;
    }

    public String getSubClient() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("SubClient") && sharedPreferences.getString("SubClient",null) != null)
            return sharedPreferences.getString("SubClient",null);
        else
            return null;
    }

    public String getSubVendor() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("SubVendor") && sharedPreferences.getString("SubVendor",null) != null)
            return sharedPreferences.getString("SubVendor",null);
        else
            return null;
    }

    public String getVendor() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Vendor") && sharedPreferences.getString("Vendor",null) != null)
            return sharedPreferences.getString("Vendor",null);
        else
            return null;
    }

    public String getCostCentre() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("CostCentre") && sharedPreferences.getString("CostCentre",null) != null)
            return sharedPreferences.getString("CostCentre",null);
        else
            return null;
    }

    /**
     * Returns the id as text, e.g. "1234", so callers that need a number must parse it; a key
     * stored with a non-string type would make getString throw ClassCastException.
     */
    public String getApprover() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Approver") && sharedPreferences.getString("Approver",null) != null)
            return sharedPreferences.getString("Approver",null);
        else
            return null;
    }

    public String getAccountsClerk(){
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("AccountsClerk") && sharedPreferences.getString("AccountsClerk",null) != null)
            return sharedPreferences.getString("AccountsClerk",null);
        else
            return null;
    }

    /**
     * Approver2 to Approver6 follow setApprover(): each slot is its own key, so writing one slot
     * leaves the others unchanged.
     */
    public void setApprover2(Long l) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Approver2",l.toString());
        editor.apply();
    }

    /**
     * Null when the second approver slot was never set; it does not fall back to the first slot.
     */
    public String getApprover2(){
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Approver2") && sharedPreferences.getString("Approver2",null) != null)
            return sharedPreferences.getString("Approver2",null);
        else
            return null;
    }

    public void setApprover3(Long l) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Approver3",l.toString());
        editor.apply();
    }

    public String getApprover3(){
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Approver3") && sharedPreferences.getString("Approver3",null) != null)
            return sharedPreferences.getString("Approver3",null);
        else
            return null;
    }

    public void setApprover4(Long l) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Approver4",l.toString());
        editor.apply();
    }

    public String getApprover4(){
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Approver4") && sharedPreferences.getString("Approver4",null) != null)
            return sharedPreferences.getString("Approver4",null);
        else
            return null;
    }

    public void setApprover5(Long l) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Approver5",l.toString());
        editor.apply();
    }

    public String getApprover5(){
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Approver5") && sharedPreferences.getString("Approver5",null) != null)
            return sharedPreferences.getString("Approver5",null);
        else
            return null;
    }

    public void setApprover6(Long l) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("Approver6",l.toString());
        editor.apply();
    }

    public String getApprover6(){
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        if(sharedPreferences.contains("Approver6") && sharedPreferences.getString("Approver6",null) != null)
            return sharedPreferences.getString("Approver6",null);
        else
            return null;
    }

    /**
     * The Date is kept as milliseconds since the epoch via putLong; a null d throws
     * NullPointerException at getTime().
     */
    public void setLastLocalReceiptDeleteTime(Date d) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putLong("LOCAL_RECEIPT_DELETE_ON",d.getTime());
        editor.apply();
    }

    public Date getLastLocalReceiptDeleteTime() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        // A stored 0 is treated like a missing key, so a Date whose getTime() is 0 reads back as
        // null.
        if(sharedPreferences.contains("LOCAL_RECEIPT_DELETE_ON") && sharedPreferences.getLong("LOCAL_RECEIPT_DELETE_ON",0) != 0) {
            long timeInLong = sharedPreferences.getLong("LOCAL_RECEIPT_DELETE_ON",0);
            // A fresh Date is built on each call, so callers can change the returned object
            // without affecting the stored value.
            Date t = new Date();
            t.setTime(timeInLong);
            return t;
        } else
            return null;
    }

    /**
     * Stored as epoch milliseconds alongside the refresh user set by
     * setLastAutoMasterDataRefreshUser(); the two are written by separate calls and separate
     * apply()s.
     */
    public void setLastAutoMasterDataRefresh(Date d) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putLong("AUTO_MASTER_DATA_REFRESH_TIME",d.getTime());
        editor.apply();
    }

    public Date getLastAutoMasterDataRefresh() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        // Same zero-means-unset rule as getLastLocalReceiptDeleteTime(): a missing key and a
        // stored 0 both return null.
        if(sharedPreferences.contains("AUTO_MASTER_DATA_REFRESH_TIME") && sharedPreferences.getLong("AUTO_MASTER_DATA_REFRESH_TIME",0) != 0) {
            long timeInLong = sharedPreferences.getLong("AUTO_MASTER_DATA_REFRESH_TIME",0);
            Date t = new Date();
            t.setTime(timeInLong);
            return t;
        } else
            return null;
    }

    /**
     * A null user removes the key, so the getter then returns null.
     */
    public void setLastAutoMasterDataRefreshUser(String user) {
        SharedPreferences.Editor editor = SubApp.getApp().getSharedPreferences("applicationSettings",0).edit();
        editor.putString("AUTO_MASTER_DATA_REFRESH_USER",user);
        editor.apply();
    }

    public String getLastAutoMasterDataRefreshUser() {
        SharedPreferences sharedPreferences = SubApp.getApp().getSharedPreferences("applicationSettings",0);
        // Has no contains() check, but getString with a null default gives the same result as the
        // other getters: null when unset.
        return sharedPreferences.getString("AUTO_MASTER_DATA_REFRESH_USER",null);
    }
}
