/*
 * Pairs a message id with a pairing id in one request object, and both can be changed after
 * construction.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class DeleteDeviceMessagesDTO {

    private long pairingId;

    private long messageId;

    /**
     * The constructor takes messageId first and pairingId second, the reverse of the field order,
     * and since both are long a swapped call still compiles.
     */
    public DeleteDeviceMessagesDTO(long messageId, long pairingId) {
        this.pairingId = pairingId;
        this.messageId = messageId;
    }

    public long getPairingId() {
        return pairingId;
    }

    public void setPairingId(long pairingId) {
        this.pairingId = pairingId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
