package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.Date;
import java.util.Map;

/**
 * A receipt as the web service lists it, or as a claim save sends it (deleted, moved and path say
 * what to do with the file). url maps a ReceiptSize key to the image address. lastModified is
 * held as epoch milliseconds.
 */
public class ReceiptModelWsm {
    private String fileName;
    private String imagePath;
    private Map<String, String> url;
    private ReceiptMetaDataModelWsm metaData;
    private Long lastModified;
    private Boolean deleted;
    private Boolean moved;
    private String guid;
    private String path;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Map<String, String> getUrl() {
        return url;
    }

    public ReceiptMetaDataModelWsm getMetaData() {
        return metaData;
    }

    /**
     * Builds a new Date on each call; null when unset.
     */
    public Date getLastModified() {
        return lastModified != null ? new Date(lastModified) : null;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setMoved(Boolean moved) {
        this.moved = moved;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
