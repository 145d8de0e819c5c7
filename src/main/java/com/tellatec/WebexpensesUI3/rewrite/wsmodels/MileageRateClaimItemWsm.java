/*
 * Identifies a claim item for a mileage rate lookup by its date, claim owner, claim, claim item
 * and category. Each field has overloaded setters that take a Long or a String, and the date also
 * takes a Date. This lets it be filled from typed values or from text. A null String clears the
 * field.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MileageRateClaimItemWsm {

    /**
     * Stored as epoch milliseconds.
     */
    private Long date;

    private Long claimOwnerId;

    private Long claimId;

    private Long claimItemId;

    private Long categoryId;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setDate(Date date) {
        // A null Date throws NullPointerException here, unlike the String overload, which maps
        // null to null.
        this.date = date.getTime();
    }

    public void setDate(String dateStr) {
        if (dateStr != null) {
            try {
                // Expects an abbreviated month name, a two-digit day, a four-digit year, then
                // 24-hour time. The format uses the JVM default locale and time zone, so both the
                // accepted month names and the resulting milliseconds depend on those defaults. A
                // new formatter is made on each call, since SimpleDateFormat instances hold
                // mutable state.
                DateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                Date myDate = format.parse(dateStr);
                Long newDate = myDate != null ? myDate.getTime() : null;
                if (newDate != null) {
                    this.date = newDate;
                } else {
                    this.date = null;
                }
            } catch (ParseException e) {
                this.date = null;
            }
        } else {
            this.date = null;
        }
    }

    public Long getClaimOwnerId() {
        return claimOwnerId;
    }

    public void setClaimOwnerId(Long claimOwnerId) {
        this.claimOwnerId = claimOwnerId;
    }

    public void setClaimOwnerId(String claimOwnerIdStr) {
        if (claimOwnerIdStr != null) {
            // Long.parseLong throws NumberFormatException on text such as "12a" or "". This
            // setter, like the other id setters, passes that failure on instead of clearing the
            // field as setDate(String) does.
            this.claimOwnerId = Long.parseLong(claimOwnerIdStr);
        } else {
            this.claimOwnerId = null;
        }
    }

    public Long getClaimId() {
        return claimId;
    }

    public void setClaimId(Long claimId) {
        this.claimId = claimId;
    }

    public void setClaimId(String claimIdStr) {
        if (claimIdStr != null) {
            this.claimId = Long.parseLong(claimIdStr);
        } else {
            this.claimId = null;
        }
    }

    public Long getClaimItemId() {
        return claimItemId;
    }

    public void setClaimItemId(Long claimItemId) {
        this.claimItemId = claimItemId;
    }

    public void setClaimItemId(String claimItemIdStr) {
        if (claimItemIdStr != null) {
            this.claimItemId = Long.parseLong(claimItemIdStr);
        } else {
            this.claimItemId = null;
        }
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryId(String categoryIdStr) {
        if (categoryIdStr != null) {
            this.categoryId = Long.parseLong(categoryIdStr);
        } else {
            this.categoryId = null;
        }
    }

}
