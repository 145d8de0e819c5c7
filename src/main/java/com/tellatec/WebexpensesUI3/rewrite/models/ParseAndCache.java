package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Outcome of parsing and storing a fetched claim item: "OK" or the server's error text, and the
 * local row id of the stored item.
 */
public class ParseAndCache {
    private String parseAndCacheStatus;
    private String insertedRowId;

    public String getParseAndCacheStatus() {
        return parseAndCacheStatus;
    }

    public void setParseAndCacheStatus(String parseAndCacheStatus) {
        this.parseAndCacheStatus = parseAndCacheStatus;
    }

    public String getInsertedRowId() {
        return insertedRowId;
    }

    public void setInsertedRowId(String insertedRowId) {
        this.insertedRowId = insertedRowId;
    }
}
