/*
 * Opens a file path as an InputStream; the caller owns the returned stream and must close it.
 */
package com.tellatec.WebexpensesUI3;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileToStream {
    public InputStream getInputStream(String path){
        try {
            return new FileInputStream(path);
        }
        catch (IOException e){
            ErrorLogger.log(e, "File to stream IO error");
            // A missing or unreadable file is logged and rethrown unchecked, so callers get no
            // null return to test for.
            throw new RuntimeException(e);
        }
    }
}
