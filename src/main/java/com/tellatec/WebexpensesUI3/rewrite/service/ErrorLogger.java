/*
 * Sends errors and messages to Firebase Crashlytics, each preceded by a line with the current
 * user's id, and mirrors them to the Android debug log. The three static log overloads share one
 * pattern: get the Crashlytics instance, log the user id line, then record the message and/or the
 * exception. Any exception raised while logging is caught and written to the Android error log, so
 * logging never throws to the caller.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

/**
 * Logs error exceptions to Crashlytics.
 *
 */

public class ErrorLogger {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private ErrorLogger(){

    }

    public static void log(Throwable throwable){

        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.log(getUserIdMessage());
            crashlytics.recordException(throwable);

            Log.d("Crashlytics Log", throwable.getMessage());

        }catch (Exception e){
            Log.e("Crashlytics Exception", e.getMessage());
        }

    }

    public static void log(String message){

        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.log(getUserIdMessage());
            crashlytics.log(message);

            Log.d("Crashlytics Log", message);

        }catch (Exception e){
            // The fallback writes the caller's message rather than the logging failure's message.
            Log.e("Crashlytics Exception", message);
        }

    }

    public static void log(Throwable throwable, String message){
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.log(getUserIdMessage());
            crashlytics.log(message);

            crashlytics.recordException(throwable);

            Log.d("Crashlytics Log", String.format("%s : %s", message, throwable.getMessage()));

        }catch (Exception e){
            Log.e("Crashlytics Exception", e.getMessage());
        }
    }

    private static String getUserIdMessage(){

        // Falls back to "???" when no user is loaded or its id is not positive; for example id 42
        // gives "id 42" and id 0 gives "id ???".
        return String.format("id %s", MasterData.getUser() != null && MasterData.getUser().getId() > 0 ?
                                      MasterData.getUser().getId().toString() : "???");
    }
}
