package com.tellatec.WebexpensesUI3.vision.parsers;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the base template for parsing algorithms
 */

public abstract class VisionParserBase <E, T extends VisionSelectableValueBase<E>>
{
    /**
     * Values seen during the current parse call, keyed by getValue(). It is null outside parse, so
     * isUniqueValue then treats every value as unique.
     */
    private Map<Object,VisionSelectableValueBase> uniqueCheck;

    //Let the concrete classes initialise any regex patterns appropriate
    private boolean isInitialised=false;

    //Pass through to the real function
    public List<T> parse(String input, VisionParagraphBox containingBox, float visionImageWidth, float visionImageHeight)
    {
        //Set up patterns as requested
        if (!isInitialised)
        {
            // Patterns are built once per instance, on the first parse call rather than in the
            // constructor.
            initPatterns();
            isInitialised=true;
        }
        //Setup the unique map
        uniqueCheck = new HashMap<>();
        //Run the concrete implementation
        List<T> result = parseImpl(input,containingBox,visionImageWidth,visionImageHeight);
        //Reset the unique map
        uniqueCheck = null;
        return result;
    }

    //Derived class to parse items as required
    abstract protected List<T> parseImpl(String input, VisionParagraphBox containingBox, float visionImageWidth, float visionImageHeight);
    abstract protected void initPatterns();

    public String parsedResultsToString(VisionSelectableValueBase<E> parsedValue)
    {
        return parsedValue.getValue().toString();
    }

    abstract public T stringToParsedResult(String stringValue);

    //Utility function to add parsed items and check if they are unique, returns true if unique, otherwise false
    boolean isUniqueValue(VisionSelectableValueBase humanReadableValue)
    {
        // No map means no parse is running, so nothing is recorded and the value counts as unique.
        if (uniqueCheck!=null)
        {
            //Check if it is unique
            if (uniqueCheck.containsKey(humanReadableValue.getValue()))
            {
                return false;
            }
            // The first value wins; later values with an equal getValue() return false.
            uniqueCheck.put(humanReadableValue.getValue(),humanReadableValue);
        }
        return true;
    }
}
