package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Company wording for a resource name such as "claim.title".
 */
public class ResourceKey {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
