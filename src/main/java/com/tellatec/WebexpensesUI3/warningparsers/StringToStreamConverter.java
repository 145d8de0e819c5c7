/*
 * Static file and text helpers. They open a file path as a stream, read a stream into a string
 * line by line, write a string to a file, and replace a few HTML character entities. Read and
 * write failures are logged through ErrorLogger and the Android log, and only opening a stream
 * rethrows.
 */
package com.tellatec.WebexpensesUI3.warningparsers;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StringToStreamConverter {

    public static InputStream getStream(String filepath) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filepath);
        } catch (IOException e) {
            ErrorLogger.log(e, "String to stream converter get stream IO error");
            // A path that cannot be opened is logged and then rethrown unchecked, so callers never
            // receive null.
            throw new RuntimeException(e);
        }
        return stream;
    }

    public static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        // Closing the stream is left to the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a trailing newline, so CRLF endings
                // become LF. After a read error the text read so far is still returned.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "String to stream converter convert to string IO error");
            Log.e(StringToStreamConverter.class.toString(), "Exception", e);
        }
        return sb.toString();
    }

    public static void writeToFile(String where, String filename) {
        File file = new File(filename);
        // This uses the platform default charset, which is UTF-8 on Android.
        byte[] data = where.getBytes();
        try {
            // If the file already exists this returns false without error, and the stream then
            // overwrites the file's contents.
            file.createNewFile();
            FileOutputStream fop = new FileOutputStream(file);
            try {
                fop.write(data);
            } finally {
                fop.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "String to stream converter write to file error");
            Log.e(StringToStreamConverter.class.toString(), "Exception", e);
        }
    }

    public static String replaceHtmlCharacterEntities(String str) {
        // replaceAll takes regexes, but these patterns have no special characters, so they match
        // literally. The carriage-return and line-feed entities both become a newline, and the
        // ampersand entity becomes the word "ampersand".
        return str != null ? str.replaceAll("&#13;", "\n").replaceAll("&#10;", "\n").replaceAll("&amp;", "ampersand") : null;
    }
}
