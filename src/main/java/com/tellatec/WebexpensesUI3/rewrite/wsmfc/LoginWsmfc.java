/*
 * Handles session cookies and master data for login. getAndStoreCookie joins the Set-Cookie header
 * values into one string, strips empty id entries and saves the result through CredentialsSp, and
 * getCookie reads it back from there. masterDataManipulation first writes the stream's text to the
 * private file masterdata, then passes the same stream to LoginParser to parse and cache. Failures
 * are logged through ErrorLogger and rethrown. checkCompanyFeatureRestriction turns the
 * CompanySettingsDao flag into a user message.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import android.content.Context;
import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.parser.LoginParser;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.warningparsers.StringToStreamConverter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Login related operations for web service models
 */

public class LoginWsmfc {


    //store cookie

    public void storeCookie(String cookie){

        // A null cookie is ignored and any earlier stored value is kept; an empty string is not
        // filtered here and would be stored.
        if (cookie!= null)
            new CredentialsSp().setCookie(cookie);
    }

    //get cookie

    public String getCookie(){

        return new CredentialsSp().getCookie();
    }
    
    
    
    // Strips cookie entries with an empty id value
    
    private String removeBlankCookie(String cookie){

        // Both spellings of an empty id are removed, the quoted one first; for example a=1;
        // id=;b=2 becomes a=1; b=2.
        String[] badCookies = {"id=\"\";","id=;"};

        for (int i=0;i< badCookies.length;i++){

            if (cookie.contains(badCookies[i])){

                cookie = cookie.replace(badCookies[i],"");
            }
        }


        return cookie;
    }

    //get cookie and store

    public void getAndStoreCookie(Map<String,List<String>> headerFields){

        //getMultipleCookiesFromHeaderField

        String rawCookie = getMultipleCookiesFromHeaderField(headerFields);

        //then store

        if (rawCookie!= null && rawCookie.trim().length() > 0){

            // Blank removal runs after the blank check, so a header holding only id=; ends up
            // stored as an empty string.
            rawCookie = removeBlankCookie(rawCookie);

            storeCookie(rawCookie);
        }
    }

    public String getMultipleCookiesFromHeaderField(Map<String,List<String>> headerField){

        StringBuilder cookie = new StringBuilder();
        // The key is looked up exactly as Set-Cookie; when it is absent the method returns an
        // empty string, which getAndStoreCookie treats as nothing to store.
        List<String> cookieValues = headerField.get("Set-Cookie");

        if (cookieValues != null){

            for (int i = 0; i < cookieValues.size(); i++){

                String cookTemp = cookieValues.get(i);

                // add "<cookie>, " in between each values

                if (i != cookieValues.size()-1){

                    // Values are joined with a comma and a space, with nothing after the last one,
                    // so the values a=1 and b=2 become a=1, b=2.
                    cookie.append(cookTemp).append(", ");
                } else {

                    cookie.append(cookTemp);
                }
            }
        }

        return cookie.toString();
    }

    // Master data =====================================================================

    public void masterDataManipulation(InputStream is, Context context) throws Exception{

        // Storing runs before parsing and both steps receive the same stream object; if storing
        // throws, parsing is not attempted.
        try{
            storeMasterDataInFileSystem(is,context);
            parseAndCacheMasterData(is,context);
        } catch (Exception e){
            ErrorLogger.log(e,"Login web service MFC master data manipulation error");
            throw e;
        }
    }

    public void storeMasterDataInFileSystem(InputStream is, Context context) throws IOException{

        try{
            String masterData = StringToStreamConverter.convertStreamToString(is);

            Log.d("Login", "MASTERDATA "+masterData);

            String convertedData = StringToStreamConverter.replaceHtmlCharacterEntities(masterData);

            // The entity-replaced text is used only when the converter returns non-null; otherwise
            // the raw text is written.
            if (convertedData != null) {

                masterData = convertedData;
            }


            //MODE_PRIVATE creates the file or replaces the file content
            FileOutputStream fos = context.openFileOutput("masterdata",	Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(masterData.getBytes()); //convert the string to byte array
            fos.close();

        } catch (IOException ioException){
            ErrorLogger.log(ioException,"Login web service MFC store master data in file system IO error");
            throw ioException;
        }
    }

    public void parseAndCacheMasterData(InputStream is, Context context) throws Exception{

        try{
            new LoginParser().parseAndCacheMasterData(is,context);
        } catch (Exception e){
            ErrorLogger.log(e,"Login web service MFC parse and cache master data error");
            throw e;
        }
    }

    // Company feature restriction ==================================================

    public Boolean isCompanyFeatureRestricted(){

        return new CompanySettingsDao().isCompanyFeatureRestricted();
    }

    public String checkCompanyFeatureRestriction(){

        // Returns one of two fixed messages depending on the company restriction flag.
        if (isCompanyFeatureRestricted()){

            return "Currently, this feature is not supported in Mobile. Please try in Web Application.";
        }

        return "Successful masterdata fetch";
    }


}
