/*
 * An email counts as valid when it is non-whitespace text, then @, then non-whitespace text, for
 * example a@b.
 */
package com.tellatec.WebexpensesUI3.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {

    public static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("^\\S+[@]\\S+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

}
