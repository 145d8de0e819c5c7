/*
 * Pairs the values currently shown in the form's controls with the predicted values and
 * MetaVisionData. The constructor re-parses each control's text with its tag type's parser. When
 * the result equals the selected value, it stores the selected object instead of the re-parsed
 * one. The getters return typed values from either map.
 */
package com.tellatec.WebexpensesUI3.vision;

import android.util.Log;

import com.tellatec.WebexpensesUI3.customControls.AbstractFloatingLabelControllerBase;
import com.tellatec.WebexpensesUI3.vision.meta.MetaVisionData;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import java.util.HashMap;
import java.util.Map;

public class VisionResult {

    private Map<VisionTagType, VisionSelectableValueBase<?>> seenValues = new HashMap<>();
    private final MetaVisionData metaVisionData;
    private Map<VisionTagType, VisionSelectableValueBase<?>> predictedValues;

    /**
     * Tag types without a controller get no entry in seenValues, and a control whose text fails to
     * parse gets a null entry. Example: if the date control's text parses to the same value as the
     * selected date, the selected object itself is stored; if the text gives a different date, the
     * freshly parsed object is stored.
     */
    VisionResult(Map<VisionTagType, AbstractFloatingLabelControllerBase> currentControllerValues, Map<VisionTagType, VisionSelectableValueBase<?>> currentSelectedValues, Map<VisionTagType, VisionSelectableValueBase<?>> predictedValues, MetaVisionData metaVisionData) {
        this.metaVisionData = metaVisionData;
        this.predictedValues = predictedValues;

        for (VisionTagType visionTagType : VisionTagType.values()) {
            if (currentControllerValues.containsKey(visionTagType)) {
                AbstractFloatingLabelControllerBase abstractFloatingLabelController = currentControllerValues.get(visionTagType);

                VisionSelectableValueBase tCase = visionTagType.getParser().stringToParsedResult(abstractFloatingLabelController.getText());

                if (currentSelectedValues.containsKey(visionTagType)
                        && tCase != null
                        && tCase.getValue() != null
                        && currentSelectedValues.get(visionTagType) != null
                        && tCase.getValue().equals(currentSelectedValues.get(visionTagType).getValue()))
                    seenValues.put(visionTagType, currentSelectedValues.get(visionTagType));
                else
                    seenValues.put(visionTagType, tCase);
            }
        }
    }

    public Map<VisionTagType, VisionSelectableValueBase<?>> getSeenValues() {
        return seenValues;
    }

    public MetaVisionData getMetaVisionData() {
        return metaVisionData;
    }

    /**
     * Returns the predicted entry's value cast to typeToCast. It returns null when the tag type,
     * map or entry is missing, or when the cast fails; a failed cast is logged instead of thrown.
     */
    public <T> T getPredictedValue(VisionTagType visionTagType, Class<T> typeToCast) {
        if (null != visionTagType &&
                null != predictedValues && predictedValues.containsKey(visionTagType) &&
                null != predictedValues.get(visionTagType)) {
            try {
                return typeToCast.cast(predictedValues.get(visionTagType).getValue());
            } catch (ClassCastException cce) {
                Log.e("VisionResult", "Error casting value ", cce);
            }
        }

        return null;
    }

    /**
     * Applies the same lookup and cast rules to seenValues.
     */
    public <T> T getSeenValue(VisionTagType visionTagType, Class<T> typeToCast) {
        if (null != visionTagType &&
                null != seenValues && seenValues.containsKey(visionTagType) &&
                null != seenValues.get(visionTagType)) {
            try {
                return typeToCast.cast(seenValues.get(visionTagType).getValue());
            } catch (ClassCastException cce) {
                Log.e("VisionResult", "Error casting seen value ", cce);
            }
        }

        return null;
    }

}
