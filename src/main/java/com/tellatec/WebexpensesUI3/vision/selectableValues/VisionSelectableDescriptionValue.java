/*
 * Holds a String tagged DESCRIPTION with an optional paragraph box. The comparator orders values
 * by the box's top coordinate, smallest first.
 */
package com.tellatec.WebexpensesUI3.vision.selectableValues;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.VisionTagType;

public class VisionSelectableDescriptionValue extends VisionSelectableValueBase<String> {

    public VisionSelectableDescriptionValue(String value) {
        super(null, value, VisionTagType.DESCRIPTION);
    }

    public VisionSelectableDescriptionValue(VisionParagraphBox visionParagraphBox, String value) {
        super(visionParagraphBox, value, VisionTagType.DESCRIPTION);
    }

    @Override
    public int compare(VisionSelectableValueBase<String> visionSelectableValueBase, VisionSelectableValueBase<String> visionSelectableValueBase2) {
        // Values without a box sort ahead of values with one, and two values without a box tie.
        if(visionSelectableValueBase.getVisionParagraphBox() == null)
            return visionSelectableValueBase2.getVisionParagraphBox() == null ? 0 : -1;
        if(visionSelectableValueBase2.getVisionParagraphBox() == null)
            return 1;
        // Comparing a top of 120.0 with a top of 45.5 returns a positive number, so the box with
        // the smaller top comes first.
        return Float.valueOf(visionSelectableValueBase.getVisionParagraphBox().getTop()).compareTo(visionSelectableValueBase2.getVisionParagraphBox().getTop());
    }
}
