package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the models read back from the web service: result is "OK" or "ERROR", and messages
 * holds the server texts keyed by "OK", "ERROR", "WARN" or "dateModified".
 */
public class ReceiverWsm {

    private String result;

    private Map<String, List<String>> messages;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Map<String, List<String>> getMessages() {
        return messages;
    }

    /**
     * Appends the text to the "ERROR" list, creating the map and the list when missing.
     */
    public void addErrorMessage(String message) {
        if (messages == null) {
            messages = new HashMap<String, List<String>>();
        }
        if (messages.get("ERROR") == null) {
            messages.put("ERROR", new ArrayList<String>());
        }
        messages.get("ERROR").add(message);
    }
}
