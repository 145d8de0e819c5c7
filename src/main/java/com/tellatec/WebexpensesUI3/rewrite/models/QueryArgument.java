/*
 * Immutable where-clause condition. Each field is final and set only by the constructors, so one
 * argument can be reused across queries.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * One "key = value" (or "key is null") condition of a where clause.
 */
public class QueryArgument {
    private final String key;
    private final String value;
    /**
     * When true, the condition is "key is null" rather than "key = value".
     */
    private final boolean isNull;

    /**
     * Builds an equality condition. isNull is false, so the value is used.
     */
    public QueryArgument(String key, String value) {
        this(key, value, false);
    }

    public QueryArgument(String key, String value, boolean isNull) {
        this.key = key;
        this.value = value;
        this.isNull = isNull;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isNull() {
        return isNull;
    }
}
