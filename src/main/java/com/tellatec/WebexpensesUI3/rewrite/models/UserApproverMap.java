/*
 * Links a user to one approver with a sequence number and an optional threshold limit, and sorts
 * these links by sequence.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * User approver map gives you the mapping between a user and his approver and the sequence of his approval
 */
public class UserApproverMap implements Comparable<UserApproverMap>, Serializable {

    User user;
    User approver;
    private int sequence;
    /**
     * Boxed, so it may be null.
     */
    private Double thresholdLimit;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getApprover() {
        return approver;
    }

    public void setApprover(User approver) {
        this.approver = approver;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }


    public Double getThresholdLimit() {
        return thresholdLimit;
    }

    public void setThresholdLimit(Double thresholdLimit) {
        this.thresholdLimit = thresholdLimit;
    }

    /**
     * Ascending by sequence, e.g. sequences 3 and 1 sort as 1 then 3; a null argument returns 1,
     * so this object counts as greater than null.
     */
    @Override
    public int compareTo(UserApproverMap userApproverMap) {
        if (userApproverMap == null) {
            return 1;
        }
        Integer x = Integer.valueOf(this.getSequence());
        Integer y = Integer.valueOf(userApproverMap.getSequence());
        return x.compareTo(y);

    }


}
