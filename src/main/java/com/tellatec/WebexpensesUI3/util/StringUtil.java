/*
 * Text helpers: one builds a short set of initials from a name, and the other reduces HTML to
 * plain text with Android's Html parser, in legacy mode on API 24 and later.
 */
package com.tellatec.WebexpensesUI3.util;

import android.os.Build;
import android.text.Html;

public class StringUtil {
    public static String getInitials(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // remove punctuation and numbers from names
        data = data.replaceAll("[\\\\!\"#$%&'()*+,\\-\\.\\/0-9:;<=>?@\\[\\]^_`{|}~]", "");
        //Split name on the space character
        String[] pieces = data.split(" ");
        for (String p : pieces) {
            // Initials are joined with spaces, so the length runs 1, 3, 5, and stopping at 5 keeps
            // three initials. For example, "Mary-Ann O'Neil Smith Jones" loses its punctuation and
            // gives "M O S".
            if (!p.isEmpty() && sb.length() != 5) {
                if (sb.length() != 0) {
                    sb.append(" ");
                }
                sb.append(p.substring(0, 1).toUpperCase());
            }
        }
        return sb.toString();
    }

    public static String stripHtml(String html) {
        String str;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            str = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else
            str = Html.fromHtml(html).toString();
        return str;
    }
}
