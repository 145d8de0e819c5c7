package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Attendee of a credit card item, as listed in CreditCardClaimItemDTO.
 */
public class AttendeeDTO {
    private Long id;
    private String name;
    private String jobTitle;
    private String notes;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getNotes() {
        return notes;
    }
}
