/*
 * Dashboard response that carries claim totals (BigDecimal) and claim counts (Integer). They come
 * in two parallel sets, one plain and one with the CC suffix. It also holds receipt, approval,
 * notification and transaction counts, a recent claim id and a response code. Most total and count
 * getters return zero in place of null, so display code and the hasClaims and hasClaimsCC checks
 * can use them without null tests. getOpenClaimsTotalCC, getNumberOfNotifications,
 * getNumberOfCCTransactions and getRecentClaimId return the field as stored, which may be null.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.math.BigDecimal;

public class DashboardResponseMessageWsm extends MessageAlertBaseWsm {
	/**
	 * Totals for the plain claims. Their getters return BigDecimal.valueOf(0) when the field is
	 * null.
	 */
	private BigDecimal openClaimsTotal;
	private BigDecimal submittedClaimsTotal;
	private BigDecimal rejectedClaimsTotal;
	private BigDecimal approvedClaimsTotal;
	private BigDecimal partiallyApprovedClaimTotal;
	private BigDecimal totalUnpaidClaims;
	/**
	 * Counts for the plain claims. Their getters return 0 when the field is null, which hasClaims
	 * relies on.
	 */
	private Integer numberOfOpenClaims;
	private Integer numberOfSubmittedClaims;
	private Integer numberOfRejectedClaims;
	private Integer numberOfApprovedClaims;
	private Integer numberOfPartiallyApprovedClaims;
	/**
	 * Totals for the CC claims, mirroring the plain set. Only openClaimsTotalCC has no
	 * null-to-zero fallback in its getter.
	 */
	private BigDecimal openClaimsTotalCC;
	private BigDecimal submittedClaimsTotalCC;
	private BigDecimal rejectedClaimsTotalCC;
	private BigDecimal approvedClaimsTotalCC;
	private BigDecimal partiallyApprovedClaimTotalCC;
	private BigDecimal totalUnpaidClaimsCC;
	/**
	 * Counts for the CC claims. Their getters return 0 for null, which hasClaimsCC relies on.
	 */
	private Integer numberOfOpenClaimsCC;
	private Integer numberOfSubmittedClaimsCC;
	private Integer numberOfRejectedClaimsCC;
	private Integer numberOfApprovedClaimsCC;
	private Integer numberOfPartiallyApprovedClaimsCC;
	private Integer numberOfNotifications;
	/**
	 * These two are primitives, so they read 0 when never set and cannot be null.
	 */
	private int numberOfReceipts;
	private int numberOfApprovals;
	/**
	 * Nullable, and its getter passes null through unchanged.
	 */
	private Integer numberOfCCTransactions;
	private Long recentClaimId;

	private boolean snsEndpointEnabled;

	/**
	 * A primitive that defaults to 0 until setResponseCode is called.
	 */
	private int responseCode;

	/**
	 * Returns the field as stored, so callers must handle null here, unlike every other CC total
	 * getter.
	 */
	public BigDecimal getOpenClaimsTotalCC() {
		return openClaimsTotalCC;
	}

	public void setOpenClaimsTotalCC(BigDecimal openClaimsTotalCC) {
		this.openClaimsTotalCC = openClaimsTotalCC;
	}

	public BigDecimal getSubmittedClaimsTotalCC() {
		// The zero fallback has scale 0. BigDecimal.equals compares scale as well, so it is not
		// equal to new BigDecimal("0.00"); compareTo treats the two as equal.
		return submittedClaimsTotalCC==null? BigDecimal.valueOf(0) :submittedClaimsTotalCC;
	}

	public void setSubmittedClaimsTotalCC(BigDecimal submittedClaimsTotalCC) {
		this.submittedClaimsTotalCC = submittedClaimsTotalCC;
	}

	public BigDecimal getRejectedClaimsTotalCC() {
		return rejectedClaimsTotalCC==null? BigDecimal.valueOf(0) :rejectedClaimsTotalCC;
	}

	public void setRejectedClaimsTotalCC(BigDecimal rejectedClaimsTotalCC) {
		this.rejectedClaimsTotalCC = rejectedClaimsTotalCC;
	}

	public BigDecimal getApprovedClaimsTotalCC() {
		return approvedClaimsTotalCC==null? BigDecimal.valueOf(0) :approvedClaimsTotalCC;
	}

	public void setApprovedClaimsTotalCC(BigDecimal approvedClaimsTotalCC) {
		this.approvedClaimsTotalCC = approvedClaimsTotalCC;
	}

	public BigDecimal getPartiallyApprovedClaimTotalCC() {
		return partiallyApprovedClaimTotalCC==null? BigDecimal.valueOf(0) :partiallyApprovedClaimTotalCC;
	}

	public void setPartiallyApprovedClaimTotalCC(BigDecimal partiallyApprovedClaimTotalCC) {
		this.partiallyApprovedClaimTotalCC = partiallyApprovedClaimTotalCC;
	}

	public BigDecimal getTotalUnpaidClaimsCC() {
		return totalUnpaidClaimsCC==null? BigDecimal.valueOf(0) :totalUnpaidClaimsCC;
	}

	public void setTotalUnpaidClaimsCC(BigDecimal totalUnpaidClaimsCC) {
		this.totalUnpaidClaimsCC = totalUnpaidClaimsCC;
	}

	public Integer getNumberOfOpenClaimsCC() {
		// The int literal 0 is autoboxed, so this getter never returns null.
		return numberOfOpenClaimsCC!=null?numberOfOpenClaimsCC:0;
	}

	public void setNumberOfOpenClaimsCC(Integer numberOfOpenClaimsCC) {
		this.numberOfOpenClaimsCC = numberOfOpenClaimsCC;
	}

	public Integer getNumberOfSubmittedClaimsCC() {
        return numberOfSubmittedClaimsCC!=null?numberOfSubmittedClaimsCC:0;
	}

	public void setNumberOfSubmittedClaimsCC(Integer numberOfSubmittedClaimsCC) {
		this.numberOfSubmittedClaimsCC = numberOfSubmittedClaimsCC;
	}

	public Integer getNumberOfRejectedClaimsCC() {
        return numberOfRejectedClaimsCC!=null?numberOfRejectedClaimsCC:0;
	}

	public void setNumberOfRejectedClaimsCC(Integer numberOfRejectedClaimsCC) {
		this.numberOfRejectedClaimsCC = numberOfRejectedClaimsCC;
	}

	public Integer getNumberOfApprovedClaimsCC() {
        return numberOfApprovedClaimsCC!=null?numberOfApprovedClaimsCC:0;
	}

	public void setNumberOfApprovedClaimsCC(Integer numberOfApprovedClaimsCC) {
		this.numberOfApprovedClaimsCC = numberOfApprovedClaimsCC;
	}

	public Integer getNumberOfPartiallyApprovedClaimsCC() {
        return numberOfPartiallyApprovedClaimsCC!=null?numberOfPartiallyApprovedClaimsCC:0;
	}

	public void setNumberOfPartiallyApprovedClaimsCC(Integer numberOfPartiallyApprovedClaimsCC) {
		this.numberOfPartiallyApprovedClaimsCC = numberOfPartiallyApprovedClaimsCC;
	}


	/**
	 * The response code is a primitive int, separate from anything the MessageAlertBaseWsm parent
	 * may hold.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public BigDecimal getOpenClaimsTotal() {
		return openClaimsTotal==null? BigDecimal.valueOf(0) :openClaimsTotal;
	}

	public void setOpenClaimsTotal(BigDecimal openClaimsTotal) {
		this.openClaimsTotal = openClaimsTotal;
	}

	public BigDecimal getSubmittedClaimsTotal() {
		return submittedClaimsTotal==null? BigDecimal.valueOf(0) :submittedClaimsTotal;
	}

	public void setSubmittedClaimsTotal(BigDecimal submittedClaimsTotal) {
		this.submittedClaimsTotal = submittedClaimsTotal;
	}

	public BigDecimal getRejectedClaimsTotal() {
		return rejectedClaimsTotal==null? BigDecimal.valueOf(0) :rejectedClaimsTotal;
	}

	public void setRejectedClaimsTotal(BigDecimal rejectedClaimsTotal) {
		this.rejectedClaimsTotal = rejectedClaimsTotal;
	}

	public BigDecimal getApprovedClaimsTotal() {
		return approvedClaimsTotal==null? BigDecimal.valueOf(0) :approvedClaimsTotal;
	}

	public void setApprovedClaimsTotal(BigDecimal approvedClaimsTotal) {
		this.approvedClaimsTotal = approvedClaimsTotal;
	}

	public BigDecimal getPartiallyApprovedClaimTotal() {
		return partiallyApprovedClaimTotal==null? BigDecimal.valueOf(0) :partiallyApprovedClaimTotal;
	}

	public void setPartiallyApprovedClaimTotal(BigDecimal partiallyApprovedClaimTotal) {
		this.partiallyApprovedClaimTotal = partiallyApprovedClaimTotal;
	}

	public BigDecimal getTotalUnpaidClaims() {
		return totalUnpaidClaims==null? BigDecimal.valueOf(0) :totalUnpaidClaims;
	}

	public void setTotalUnpaidClaims(BigDecimal totalUnpaidClaims) {
		this.totalUnpaidClaims = totalUnpaidClaims;
	}

	public Integer getNumberOfOpenClaims() {
		return numberOfOpenClaims!=null?numberOfOpenClaims:0;
	}

	public void setNumberOfOpenClaims(Integer numberOfOpenClaims) {
		this.numberOfOpenClaims = numberOfOpenClaims;
	}

	public Integer getNumberOfSubmittedClaims() {
		return numberOfSubmittedClaims!=null?numberOfSubmittedClaims:0;
	}

	public void setNumberOfSubmittedClaims(Integer numberOfSubmittedClaims) {
		this.numberOfSubmittedClaims = numberOfSubmittedClaims;
	}

	public Integer getNumberOfRejectedClaims() {
		return numberOfRejectedClaims!=null?numberOfRejectedClaims:0;
	}

	public void setNumberOfRejectedClaims(Integer numberOfRejectedClaims) {
		this.numberOfRejectedClaims = numberOfRejectedClaims;
	}

	public Integer getNumberOfApprovedClaims() {
		return numberOfApprovedClaims!=null?numberOfApprovedClaims:0;
	}

	public void setNumberOfApprovedClaims(Integer numberOfApprovedClaims) {
		this.numberOfApprovedClaims = numberOfApprovedClaims;
	}

	public Integer getNumberOfPartiallyApprovedClaims() {
		return numberOfPartiallyApprovedClaims!=null?numberOfPartiallyApprovedClaims:0;
	}

	public void setNumberOfPartiallyApprovedClaims(Integer numberOfPartiallyApprovedClaims) {
		this.numberOfPartiallyApprovedClaims = numberOfPartiallyApprovedClaims;
	}

	public int getNumberOfReceipts() {
		return numberOfReceipts;
	}

	public void setNumberOfReceipts(int numberOfReceipts) {
		this.numberOfReceipts = numberOfReceipts;
	}

	/**
	 * Nullable: returns null when no count was set, with no zero fallback.
	 */
	public Integer getNumberOfNotifications() {
		return numberOfNotifications;
	}

	public void setNumberOfNotifications(Integer numberOfNotifications) {
		this.numberOfNotifications = numberOfNotifications;
	}

	public int getNumberOfApprovals() {
		return numberOfApprovals;
	}

	public void setNumberOfApprovals(int numberOfApprovals) {
		this.numberOfApprovals = numberOfApprovals;
	}

	/**
	 * Nullable: null means no recent claim id was set.
	 */
	public Long getRecentClaimId() {
		return recentClaimId;
	}

	public void setRecentClaimId(Long recentClaimId) {
		this.recentClaimId = recentClaimId;
	}

	public boolean isSnsEndpointEnabled() {
		return snsEndpointEnabled;
	}

	public void setSnsEndpointEnabled(boolean snsEndpointEnabled) {
		this.snsEndpointEnabled = snsEndpointEnabled;
	}

	/**
	 * True when any of the five plain claim counts is non-zero. Each getter maps null to 0, so
	 * unboxing for the != 0 test cannot throw. For example, open null, submitted 0 and approved 2
	 * give 0, 0, 2, and the result is true. When all five are null, every getter gives 0 and the
	 * result is false.
	 */
	public boolean hasClaims(){
		return (getNumberOfOpenClaims()!=0 ||
				getNumberOfSubmittedClaims()!=0 ||
				getNumberOfApprovedClaims()!=0||
				getNumberOfPartiallyApprovedClaims()!=0||
				getNumberOfRejectedClaims()!=0);
	}
	/**
	 * The same check over the five CC counts, with the same null-to-zero handling. A rejected CC
	 * count of 1 with all other counts null gives true. Totals are not looked at, so non-zero
	 * totals with zero counts give false.
	 */
	public boolean hasClaimsCC(){
		return (getNumberOfOpenClaimsCC()!=0 ||
				getNumberOfSubmittedClaimsCC()!=0 ||
				getNumberOfApprovedClaimsCC()!=0||
				getNumberOfPartiallyApprovedClaimsCC()!=0||
				getNumberOfRejectedClaimsCC()!=0);
	}

	/**
	 * Nullable: returns the stored Integer without a zero fallback.
	 */
	public Integer getNumberOfCCTransactions() {
		return numberOfCCTransactions;
	}

	public void setNumberOfCCTransactions(Integer numberOfCCTransactions) {
		this.numberOfCCTransactions = numberOfCCTransactions;
	}
}
