package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Company-specific wording for a label id.
 */
public class Label {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
