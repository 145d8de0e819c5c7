package com.tellatec.WebexpensesUI3.vision.parsers.description;

/**
 * A keyword found in receipt text and the weight it adds to a suggested description.
 */
public class DescriptionValue
{
    private final String keyword;
    private final int value;
    private final String description;

    public DescriptionValue(String keyword, int value, String description)
    {
        this.keyword = keyword;
        this.value = value;
        this.description = description;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public int getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return description;
    }
}
