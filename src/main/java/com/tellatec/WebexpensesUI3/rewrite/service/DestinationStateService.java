/*
 * Records the starting from and to values so that later values can be compared with them.
 * Comparisons ignore case and treat null as empty. Each side reports no change until its setter
 * has run, or after clearState.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

public class DestinationStateService {

    private String originalFrom;
    private String originalTo;
    private boolean fromStateRecorded;
    private boolean toStateRecorded;

    public void setFrom(String from) {
        this.originalFrom = from == null ? "" : from;
        this.fromStateRecorded = true;
    }

    public void setTo(String to) {
        this.originalTo = to == null ? "" : to;
        this.toStateRecorded = true;
    }

    public boolean isFromChanged(String from) {
        // For example, after setFrom(null), isFromChanged("") is false but isFromChanged("Leeds")
        // is true.
        return this.fromStateRecorded && !this.originalFrom.equalsIgnoreCase(from == null ? "" : from);
    }

    public boolean isToChanged(String to) {
        return this.toStateRecorded && !this.originalTo.equalsIgnoreCase(to == null ? "" : to);
    }

    public void clearState() {
        this.originalFrom = "";
        this.originalTo = "";
        this.fromStateRecorded = false;
        this.toStateRecorded = false;
    }

}
