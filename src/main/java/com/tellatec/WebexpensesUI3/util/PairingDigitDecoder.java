package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.models.Region;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

/**
 * The utility class is used to decode device pairing digit code
 *
 */
public class PairingDigitDecoder {

    /**
     * Get current region encoded in the device pairing code.
     * The code is read as a binary string:
     *          the first 4 bits give the position of a 4 bit length field
     *          the length field gives the number of bits of the region id
     *          the region id directly follows the length field
     *
     * @param pairingCode: the code to decode
     * @return region, or null if the code cannot be decoded
     */
    public static Region decode(int pairingCode) {
        try{
            // toBinaryString drops leading zeros, so for a positive code the first bit is always
            // 1. Offsets count from the start of this string.
            String codeIntStr = Integer.toBinaryString(pairingCode);
            // Get the first 4 bits of the code, convert to int, this is the position of the length field
            int lengthOffset = Integer.parseInt(codeIntStr.substring(0, 4), 2);
            // Read the 4 bit length at that position, then the region id that follows it
            int regionId = Integer.parseInt(
                    codeIntStr.substring(
                            lengthOffset + 4, lengthOffset + 4 + Integer.parseInt(codeIntStr.substring(lengthOffset, lengthOffset + 4), 2)
                    ), 2
            );
            Region region = Region.getById(regionId);
            return region;
        }catch (Exception e){
            ErrorLogger.log(e, "We cannot decode the device pairing code: " + pairingCode);
            return null;
        }
    }
}
