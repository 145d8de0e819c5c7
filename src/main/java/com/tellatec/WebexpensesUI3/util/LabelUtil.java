package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

public class LabelUtil {

    /**
     * Applies the custom label for the key to the text.
     */
    public static String getCustomString(String labelKey, String text) {
        return new CustomLabelService().applyStringLabel(labelKey, text);
    }
}
