/*
 * Holds the key that the Vision request initializer passes to the service.
 */
package com.tellatec.WebexpensesUI3.vision;

class VisionKey {
    static final String API_KEY = "YOUR_VISION_API_KEY";
    static final String DEBUG_SIGNATURE = "NOT_USED:ONLY_FOR_DEBUG_BUILD";
}
