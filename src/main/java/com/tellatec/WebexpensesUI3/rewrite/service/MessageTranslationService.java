/*
 * Replaces server error messages with localized client strings, keyed by the code before the first
 * colon. The constructor fills the code-to-resource table; translate extracts the code and looks
 * up its resource id. On a match it passes the code to the optional callback and returns the
 * label-applied resource text. Otherwise the message is returned unchanged.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallbackWithParam;

import java.util.HashMap;
import java.util.Map;

/**
 * This Service translates Web-Biz server errors to their client-side counterparts.
 *
 */

public class MessageTranslationService {

    private CustomLabelService labelService = new CustomLabelService();
    private Map<String, Integer> messages = new HashMap<String, Integer>();

    public MessageTranslationService(){
        addMessages();
    }


    public String translate(String message, ICallbackWithParam callback){

        // A null or empty message is returned as is, without looking up a code.
        if(message != null && !message.isEmpty()){
            String code = getCode(message);
            Integer messageId = getResourceId(code);

            // If there is a corresponding translation pair for
            // the current web message, replace it
            if(messageId != null){
                if(callback != null){
                    // The callback receives the extracted code, not the message, and runs before
                    // the message is replaced.
                    callback.run(code);
                }
                message = getMessage(messageId);
            }

        }

        return message;

    }

    private String getMessage(int messageId){
        // Only the two resource ids registered in addMessages produce text; any other id yields an
        // empty string.
        if (messageId != R.string.cannot_submit_mixed_claim
                && messageId != R.string.cannot_add_cash_item_to_mixed_claim) {
            return "";
        }
        return labelService.applyLabels(SubApp.getApp().getString(messageId));
    }

    private void addMessages(){

        // Entries are added only while the map is empty, so repeated calls leave it unchanged.
        if(messages != null && messages.size() <=0) {

            messages.put("EX-CL-1070", R.string.cannot_submit_mixed_claim);
            messages.put("EX-CL-1073", R.string.cannot_add_cash_item_to_mixed_claim);
        }
    }

    private String getCode(String message){
        // Messages without a code separator are looked up as a whole
        int separatorIndex = message.indexOf(":");
        // For example "EX-CL-1070: cannot submit" gives "EX-CL-1070", which maps to the
        // mixed-claim message.
        return separatorIndex < 0 ? message : message.substring(0, separatorIndex);
    }

    private Integer getResourceId(String code){
        return messages.get(code);
    }
}
