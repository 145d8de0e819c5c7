/*
 * Suggests expense descriptions for OCR text by scoring keyword hits. Each keyword adds its weight
 * to one description, and a description is returned once its total reaches 10. The keyword table
 * is fixed in the constructor and read on every call.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.description;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DescriptionGenerator
{
    /**
     * One keyword can appear more than once with different descriptions; "travel" scores 5 for
     * both the train and the underground ticket.
     */
    private final List<DescriptionValue> keys = new ArrayList<>();

    public DescriptionGenerator()
    {
        keys.add(new DescriptionValue("travel", 5,"Travel: train ticket"));
        keys.add(new DescriptionValue("sale confirmed", 3,"Travel: train ticket"));
        keys.add(new DescriptionValue("issuing office", 3,"Travel: train ticket"));
        keys.add(new DescriptionValue("tkt no", 4,"Travel: train ticket"));

        keys.add(new DescriptionValue("travel", 5,"Travel: underground ticket"));
        keys.add(new DescriptionValue("underground", 6,"Travel: underground ticket"));
        keys.add(new DescriptionValue("london underground", 10,"Travel: underground ticket"));

        keys.add(new DescriptionValue("trip", 4,"Travel: taxi fare"));
        keys.add(new DescriptionValue("fare", 4,"Travel: taxi fare"));
        keys.add(new DescriptionValue("miles", 4,"Travel: taxi fare"));
        keys.add(new DescriptionValue("rate", 4,"Travel: taxi fare"));


        // Keywords weighted 10, such as "parking", "eat in", "restaurant" and "london
        // underground", qualify their description alone; lighter ones need company.
        keys.add(new DescriptionValue("parking", 10,"Parking ticket"));
        keys.add(new DescriptionValue("license plate", 5,"Parking ticket"));
        keys.add(new DescriptionValue("towed", 5,"Parking ticket"));

        keys.add(new DescriptionValue("food", 8,"Meal: restaurant"));
        keys.add(new DescriptionValue("gratuity", 5,"Meal: restaurant"));
        keys.add(new DescriptionValue("burger", 5,"Meal: restaurant"));
        keys.add(new DescriptionValue("eat in", 10,"Meal: restaurant"));
        keys.add(new DescriptionValue("restaurant", 10,"Meal: restaurant"));

        keys.add(new DescriptionValue("coffee", 5,"Sundry: drinks"));
        keys.add(new DescriptionValue("expresso", 5,"Sundry: drinks"));
        keys.add(new DescriptionValue("americano", 5,"Sundry: drinks"));
    }

    /**
     * Returns an empty list for text with no qualifying totals; null input throws from
     * toLowerCase.
     */
    public List<String> getDescriptions(String inputText)
    {
        Map<String,Integer> descriptions = new HashMap<>();
        // A fixed locale keeps the lowercasing the same whatever the default locale, so the
        // lowercase keywords compare reliably.
        String lowerCaseText = inputText.toLowerCase(Locale.UK);
        for (DescriptionValue key : keys)
        {
            // This is substring matching, so "rate" also hits inside "separate" and "fare" inside
            // "fares".
            if (lowerCaseText.contains(key.getKeyword()))
            {
                // Totals are summed per description. For "London Underground travel", "travel"
                // gives train 5 and underground 5, "underground" adds 6, and "london underground"
                // adds 10, so underground reaches 21 while train stays at 5.
                if (descriptions.containsKey(key.getDescription()))
                {
                    int descriptionValue = descriptions.get(key.getDescription());
                    descriptions.put(key.getDescription(), descriptionValue + key.getValue());
                }
                else
                {
                    descriptions.put(key.getDescription(), key.getValue());
                }
            }
        }

        List<String> result = new ArrayList<>();
        // The result order follows HashMap iteration, so callers should not rely on it.
        for (String key : descriptions.keySet())
        {
            //Only return a description if it has at least a value of 10
            if (descriptions.get(key)>=10)
            {
                result.add(key);
            }

        }
        return result;
    }
}
