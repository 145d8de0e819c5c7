package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * Ways of deducting the offset miles from a mileage claim. The declaration order gives the
 * ordinals that are stored in the database, sent to the server and used as spinner positions, so
 * it must not change. toString() is the name shown in the spinner.
 */
public enum OffsetMileageTypes {
    NO_OFFSET("No offset"),
    SINGLE_TRIP("Single trip"),
    RETURN_TRIP("Return trip");

    private final String displayName;

    OffsetMileageTypes(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
