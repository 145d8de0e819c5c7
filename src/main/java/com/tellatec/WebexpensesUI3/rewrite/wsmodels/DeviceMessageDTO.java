package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.enums.PushMessageType;

import java.util.Date;

/**
 * One message of the device messages list. createdDate is held as epoch milliseconds and
 * messageType as the PushMessageType ordinal.
 */
public class DeviceMessageDTO {
    private Long id;
    private String senderFirstName;
    private String senderInitials;
    private String textToDisplay;
    private Long createdDate;
    private String messageType;
    private Long claimId;
    private Long claimantId;

    public Long getId() {
        return id;
    }

    public String getSenderFirstName() {
        return senderFirstName;
    }

    public String getSenderInitials() {
        return senderInitials;
    }

    public String getTextToDisplay() {
        return textToDisplay;
    }

    /**
     * Builds a new Date on each call; null when unset.
     */
    public Date getCreatedDate() {
        if (createdDate != null) {
            return new Date(createdDate);
        }
        return null;
    }

    /**
     * A missing type reads as ALL, like a push message's type.
     */
    public PushMessageType getMessageTypeEnum() {
        return PushMessageType.fromOrdinalString(messageType);
    }

    public Long getClaimId() {
        return claimId;
    }

    public Long getClaimantId() {
        return claimantId;
    }
}
