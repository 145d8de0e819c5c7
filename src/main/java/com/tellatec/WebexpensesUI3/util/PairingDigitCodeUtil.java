package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

public class PairingDigitCodeUtil {
    /**
     * Formats the input code by putting a hyphen in middle. For example, if the user input is
     * "12345678", this will be formatted into "1234-5678".
     * @param code the 8 character code
     * @return the formatted code, or null if the code is not 8 characters long
     */
    public static String formatDigitCode(String code){
        // Any 8 characters are accepted. A null or wrong-length code is logged, and null is
        // returned.
        if (code == null || code.length() != 8) {
            ErrorLogger.log(new IllegalArgumentException("Invalid code"), "The code cannot be formatted because it is blank");
            return null;
        }
        String digitCode1 = code.substring(0, 4);
        String digitCode2 = code.substring(4, 8);

        code = digitCode1 + "-" + digitCode2;
        return code;
    }
}
