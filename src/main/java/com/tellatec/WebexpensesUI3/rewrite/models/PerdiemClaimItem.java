/*
 * Read-only per diem part of a claim item: start and end times as text, plus how many breakfasts,
 * lunches and dinners were provided. It is Serializable, so it travels with its claim item.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * Per diem details of a claim item: times and the number of meals provided.
 */
public class PerdiemClaimItem implements Serializable {
    private Long id;
    private String startTime;
    private String endTime;
    /**
     * The counts are Integer, so a missing value is null rather than zero, and unboxing a null
     * throws NullPointerException.
     */
    private Integer breakfastCount;
    private Integer lunchCount;
    private Integer dinnerCount;

    public Long getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getBreakfastCount() {
        return breakfastCount;
    }

    public Integer getLunchCount() {
        return lunchCount;
    }

    public Integer getDinnerCount() {
        return dinnerCount;
    }
}
