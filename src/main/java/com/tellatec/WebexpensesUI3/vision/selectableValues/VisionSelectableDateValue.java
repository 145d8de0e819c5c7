/*
 * Holds a Date tagged DATE, with an optional paragraph box and a flag that marks it as the closest
 * date. The date can be replaced after construction through updateDate. The comparator puts
 * flagged dates first and orders the rest newest first.
 */
package com.tellatec.WebexpensesUI3.vision.selectableValues;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.VisionTagType;

import java.util.Date;

public class VisionSelectableDateValue extends VisionSelectableValueBase<Date> {

    /**
     * This starts false, so a date ranks by value alone until a caller sets the flag.
     */
    private boolean isClosestDate = false;

    public VisionSelectableDateValue(Date value) {
        super(null, value, VisionTagType.DATE);
    }

    public VisionSelectableDateValue(VisionParagraphBox visionParagraphBox, Date value) {
        super(visionParagraphBox, value, VisionTagType.DATE);
    }

    public boolean isClosestDate() {
        return isClosestDate;
    }

    public void setClosestDate(boolean newValue) {
        isClosestDate = newValue;
    }

    public void updateDate(Date newDate) {
        this.value = newDate;
    }

    @Override
    public int compare(VisionSelectableValueBase<Date> visionSelectableValueBase, VisionSelectableValueBase<Date> visionSelectableValueBase2) {
        // A flagged first argument wins before the second one is checked. Both casts need the
        // arguments to be date values, or they throw ClassCastException.
        if(((VisionSelectableDateValue)visionSelectableValueBase).isClosestDate())
            return -1;
        if(((VisionSelectableDateValue)visionSelectableValueBase2).isClosestDate())
            return 1;

        // The order is reversed: an earlier date compared with a later one returns a positive
        // number, so the later date sorts first.
        return visionSelectableValueBase2.getValue().compareTo(visionSelectableValueBase.getValue());
    }
}
