/*
 * Holds a Float amount tagged MONEY, optionally tied to the paragraph box it came from, and orders
 * amounts from largest to smallest.
 */
package com.tellatec.WebexpensesUI3.vision.selectableValues;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.VisionTagType;

public class VisionSelectableAmountValue extends VisionSelectableValueBase<Float> {

    public VisionSelectableAmountValue(Float value) {
        super(null, value, VisionTagType.MONEY);
    }

    public VisionSelectableAmountValue(VisionParagraphBox visionParagraphBox, Float value) {
        super(visionParagraphBox, value, VisionTagType.MONEY);
    }

    @Override
    public int compare(VisionSelectableValueBase<Float> visionSelectableValueBase, VisionSelectableValueBase<Float> visionSelectableValueBase2) {
        // The arguments are swapped, so comparing 12.5 with 40.0 returns a positive number and
        // 40.0 sorts first. A null amount throws NullPointerException.
        return visionSelectableValueBase2.getValue().compareTo(visionSelectableValueBase.getValue());
    }
}
