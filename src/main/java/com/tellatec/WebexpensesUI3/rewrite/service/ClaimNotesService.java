/*
 * Turns a caret-separated notes string into one styled text with each note in its own paragraph.
 * When a note has a colon after its first character, the text up to the colon is bold and the rest
 * is put in quotes.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.core.content.res.ResourcesCompat;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;

public class ClaimNotesService {

    /**
     * Used to retrieve claim notes.
     */
    public SpannableString getClaimNotes(String notes) {
        SpannableString spannableString = null;
        if (notes != null && !notes.isEmpty()) {
            // The caret is escaped because split takes a regular expression.
            String[] arrTmpComment = notes.split("\\^");
            SpannableStringBuilder strClGeneralNotes = new SpannableStringBuilder();
            for (String tmpComment : arrTmpComment) {
                // Blank pieces, such as one from a trailing caret, are skipped so they add no
                // empty paragraph.
                if(tmpComment.trim().isEmpty()){
                    continue;
                }
                // Line breaks inside a note become spaces, so the only breaks left are the
                // separators between notes.
                tmpComment = tmpComment.trim().replace("\n", " ");
                // use `\n\n` in order to take two line breaks from `\n`, to give space between notes
                if (strClGeneralNotes.length() > 0) {
                    // The separator goes in only before the second and later notes, so there is no
                    // leading gap.
                    strClGeneralNotes.append("\n\n");
                }
                int index = tmpComment.indexOf(":");
                // A colon at position 0 is not styled, and the note is added as plain text.
                if (index > 0) {
                    SpannableStringBuilder strBuilder = new SpannableStringBuilder();
                    strBuilder.append(tmpComment);
                    StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
                    strBuilder.setSpan(bss, 0, index + 1, 33);
                    Typeface boldTypeface = ResourcesCompat.getFont(SubApp.getApp(), R.font.lato_bold);
                    if (boldTypeface != null) {
                        StyleSpan boldSpan = new StyleSpan(boldTypeface.getStyle());
                        strBuilder.setSpan(boldSpan, 0, index + 1, 33);
                    }
                    // The spans end at the colon, so the inserted quote stays unbolded. For
                    // example, "Manager:approved" becomes Manager: "approved" with Manager: in
                    // bold.
                    strBuilder.insert(index + 1, " \"");
                    strBuilder.append("\"");
                    strClGeneralNotes.append(strBuilder);
                } else {
                    strClGeneralNotes.append(tmpComment);
                }

            }
            spannableString = new SpannableString(strClGeneralNotes);
        }else{
            // Null or empty input gives an empty SpannableString rather than null.
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

}
