/*
 * Parses the numeric pairing code and asks PairingDigitDecoder for its region; a non-numeric code
 * throws NumberFormatException.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.models.Region;

public class RegionUtil {
    public static Region getRegionForCode (String pairingCode) {
        return PairingDigitDecoder.decode(Integer.valueOf(pairingCode));
    }
}
