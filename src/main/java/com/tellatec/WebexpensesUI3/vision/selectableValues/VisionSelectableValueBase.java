/*
 * Common base for a typed value paired with the paragraph box it was taken from and a tag type.
 * Subclasses fix the tag and supply the ordering. Each instance is also its own Comparator, so any
 * instance can be handed to a sort of values of its kind. isPast and dateDiff are optional extras
 * that callers set after construction. toString hands formatting to the tag type's parser.
 */
package com.tellatec.WebexpensesUI3.vision.selectableValues;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.VisionTagType;

import java.util.Comparator;

public abstract class VisionSelectableValueBase<E> implements Comparator<VisionSelectableValueBase<E>> {

    private final VisionParagraphBox visionParagraphBox;
    private final VisionTagType visionTagType;
    /**
     * These are boxed and stay null until a caller sets them. This class does not read them
     * itself.
     */
    private Boolean isPast;
    private Long dateDiff;

    /**
     * The field is protected and non-final so subclasses can replace the value, as the date value
     * does.
     */
    protected E value;

    public VisionSelectableValueBase(VisionParagraphBox visionParagraphBox, E value, VisionTagType visionTagType) {
        this.visionParagraphBox = visionParagraphBox;
        this.value = value;
        this.visionTagType = visionTagType;
    }

    /**
     * Every field is left null, so toString returns null for such an instance.
     */
    public VisionSelectableValueBase() {
        visionParagraphBox = null;
        value = null;
        visionTagType = null;
    }

    public VisionParagraphBox getVisionParagraphBox() {
        return visionParagraphBox;
    }

    public E getValue() {
        return value;
    }

    public VisionTagType getVisionTagType() {
        return visionTagType;
    }

    public Boolean getPast() {
        return isPast;
    }

    public void setPast(Boolean past) {
        isPast = past;
    }

    public Long getDateDiff() {
        return dateDiff;
    }

    public void setDateDiff(Long dateDiff) {
        this.dateDiff = dateDiff;
    }

    @Override
    public String toString() {
        // The parser is used only when both a value and a tag are present. Without a tag the
        // value's own toString is used, and a null value returns null rather than the text "null".
        if (value != null && visionTagType != null)
            return visionTagType.getParser().parsedResultsToString(this);
        else
            return value != null ? value.toString() : null;
    }

    @Override
    public abstract int compare(VisionSelectableValueBase<E> visionSelectableValueBase, VisionSelectableValueBase<E> visionSelectableValueBase2);
}
