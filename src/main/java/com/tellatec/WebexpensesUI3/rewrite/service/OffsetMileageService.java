/*
 * Works out whether the offset-mileage deduction applies to a category and how many units remain
 * after it. The editable variants take the company's deduction switch and the user's offset miles
 * from MasterData. The readonly variants treat a non-null offset stored on a claim as both the
 * switch and the amount. Both routes meet in shouldShowControls, which getMileageUnitsAfterOffset
 * reuses so the deduction happens only where the controls would be shown.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.util.BoolUtil;

public class OffsetMileageService {

    public static boolean shouldShowControlsEditable(Category category) {

        return shouldShowControls(MasterData.getCompany().getOffsetMileageDeductionEnabled(),
                MasterData.getUser().getOffsetMiles(),
                category
        );

    }

    public static boolean shouldShowControlsReadonly(Double offsetMileage, Category category) {

        return shouldShowControls(offsetMileage != null,
                offsetMileage,
                category
        );

    }

    public static Double getMileageUnitsAfterOffsetEditable(Category category, Double mileage, OffsetMileageTypes offsetType) {

        return getMileageUnitsAfterOffset(MasterData.getCompany().getOffsetMileageDeductionEnabled(),
                MasterData.getUser().getOffsetMiles(),
                category,
                mileage,
                offsetType
        );

    }

    public static Double getMileageUnitsAfterOffsetReadonly(Category category, Double claimOffsetMiles, Double mileage, OffsetMileageTypes claimOffsetType) {

        return getMileageUnitsAfterOffset(claimOffsetMiles != null,
                claimOffsetMiles,
                category,
                mileage,
                claimOffsetType
        );

    }

    /**
     * True only when the switch is on, the offset is above zero, and the category is a
     * non-negated, non-private travel and mileage category. A null category or a null offset gives
     * false.
     */
    private static boolean shouldShowControls(boolean showDeductionOption, Double offsetMiles, Category category) {

        boolean shouldShowControls = false;

        if(showDeductionOption
                && offsetMiles != null && offsetMiles > 0
                && category != null
                && BoolUtil.isFalse(category.getNegateCategory())
                && BoolUtil.isTrue(category.getTravelandMileage())
                && !category.isPrivateMileage()
                ){
            shouldShowControls = true;
        }

        return shouldShowControls;

    }

    private static Double getMileageUnitsAfterOffset(boolean showDeductionOption, Double offsetMiles, Category category, Double mileage, OffsetMileageTypes offsetType) {

        boolean shouldShowControls = shouldShowControls(
                showDeductionOption,
                offsetMiles,
                category
        );

        if (shouldShowControls && mileage != null && offsetType != null && offsetType != OffsetMileageTypes.NO_OFFSET) {

            // SINGLE_TRIP deducts the offset once, and every other type except NO_OFFSET deducts
            // it twice. With an offset of 5, 30 units become 25 or 20.
            Double deduction = offsetType == OffsetMileageTypes.SINGLE_TRIP ? offsetMiles : 2 * offsetMiles;
            mileage -= deduction;

            // The result is clamped at zero, so 8 units with a doubled offset of 10 give 0 rather
            // than -2.
            if (mileage <= 0) {
                mileage = 0D;
            }
        }

        // When the deduction does not apply, the mileage is returned as given, including null.
        return mileage;

    }

}
