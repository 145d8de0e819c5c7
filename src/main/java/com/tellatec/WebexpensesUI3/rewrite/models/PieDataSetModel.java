/*
 * Builds the figures for one dashboard pie chart from a dashboard response message. The
 * constructor picks a set of getters by PieTypeEnum: CLAIM reads the personal claim totals and
 * counts, CC reads their CC-suffixed credit card counterparts, and any other value, null included,
 * yields zeros. All fields are final and assigned only there, so an instance is an unchanging
 * Serializable snapshot that the getters expose.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.enums.PieTypeEnum;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DashboardResponseMessageWsm;

import java.io.Serializable;
import java.math.BigDecimal;

public class PieDataSetModel implements Serializable
{
  private final BigDecimal    openTotal;
  private final BigDecimal    submittedTotal ;
  private final BigDecimal    rejectedTotal;
  private final BigDecimal    approvedTotal;
  private final BigDecimal    partiallyApprovedTotal;
  private final BigDecimal    totalUnpaid;
  private final Integer       numberOfOpenClaims;
  private final Integer       numberOfSubmittedClaims;
  private final Integer       numberOfRejectedClaims;
  private final Integer       numberOfApprovedClaims;
  private final Integer       numberOfPartiallyApprovedClaims;
  private final String        title;
  /**
   * The type chosen at construction, kept so callers can tell which set of figures the instance
   * holds.
   */
  private final PieTypeEnum pieTypeEnum;

  /**
   * The response is read only in the CLAIM and CC branches; for any other type it is never touched
   * and may be null, while for CLAIM or CC a null response throws NullPointerException on the
   * first getter.
   */
  public PieDataSetModel (DashboardResponseMessageWsm responseMessageWsm, PieTypeEnum pieTypeEnum)
  {
    this.pieTypeEnum = pieTypeEnum;

    if (pieTypeEnum == PieTypeEnum.CLAIM) {
      // Totals pass through setBigDecimalWithDefault, so a missing open total and a submitted
      // total of 120.50 give openTotal 0 and submittedTotal 120.50.
      openTotal   				        = setBigDecimalWithDefault (responseMessageWsm.getOpenClaimsTotal ());
      submittedTotal 			      = setBigDecimalWithDefault (responseMessageWsm.getSubmittedClaimsTotal ());
      rejectedTotal 		        = setBigDecimalWithDefault (responseMessageWsm.getRejectedClaimsTotal ());
      approvedTotal 		        = setBigDecimalWithDefault (responseMessageWsm.getApprovedClaimsTotal ());
      partiallyApprovedTotal 		= setBigDecimalWithDefault (responseMessageWsm.getPartiallyApprovedClaimTotal ());
      totalUnpaid                 = setBigDecimalWithDefault (responseMessageWsm.getTotalUnpaidClaims ());
      // Counts are copied as returned, with no default, so unlike the totals they can be null.
      numberOfOpenClaims          = responseMessageWsm.getNumberOfOpenClaims ();
      numberOfSubmittedClaims     = responseMessageWsm.getNumberOfSubmittedClaims ();
      numberOfRejectedClaims      = responseMessageWsm.getNumberOfRejectedClaims ();
      numberOfApprovedClaims      = responseMessageWsm.getNumberOfApprovedClaims ();
      numberOfPartiallyApprovedClaims = responseMessageWsm.getNumberOfPartiallyApprovedClaims ();

      // Chart titles are fixed English strings chosen by pie type.
      title                       = "Personal Spend";
    } else if (pieTypeEnum == PieTypeEnum.CC) {
      openTotal   				        = setBigDecimalWithDefault (responseMessageWsm.getOpenClaimsTotalCC ());
      submittedTotal 			      = setBigDecimalWithDefault (responseMessageWsm.getSubmittedClaimsTotalCC ());
      rejectedTotal 		        = setBigDecimalWithDefault (responseMessageWsm.getRejectedClaimsTotalCC ());
      approvedTotal 		        = setBigDecimalWithDefault (responseMessageWsm.getApprovedClaimsTotalCC ());
      partiallyApprovedTotal 		= setBigDecimalWithDefault (responseMessageWsm.getPartiallyApprovedClaimTotalCC ());
      totalUnpaid                 = setBigDecimalWithDefault (responseMessageWsm.getTotalUnpaidClaimsCC ());
      numberOfOpenClaims          = responseMessageWsm.getNumberOfOpenClaimsCC ();
      numberOfSubmittedClaims     = responseMessageWsm.getNumberOfSubmittedClaimsCC ();
      numberOfRejectedClaims      = responseMessageWsm.getNumberOfRejectedClaimsCC ();
      numberOfApprovedClaims      = responseMessageWsm.getNumberOfApprovedClaimsCC ();
      numberOfPartiallyApprovedClaims = responseMessageWsm.getNumberOfPartiallyApprovedClaimsCC ();
      title                       = "Credit Card";
    } else {
      // Fallback for types other than CLAIM and CC: zero totals and counts with a null title, so
      // callers must handle a missing title.
      openTotal                   = new BigDecimal (0);
      submittedTotal              = new BigDecimal (0);
      rejectedTotal               = new BigDecimal (0);
      approvedTotal               = new BigDecimal (0);
      partiallyApprovedTotal      = new BigDecimal (0);
      totalUnpaid                 = new BigDecimal (0);
      numberOfOpenClaims          = 0;
      numberOfSubmittedClaims     = 0;
      numberOfRejectedClaims      = 0;
      numberOfApprovedClaims      = 0;
      numberOfPartiallyApprovedClaims = 0;
      title                       = null;
    }
  }

  /**
   * Returns the input unchanged when it is non-null and otherwise a new zero BigDecimal; it
   * assigns no field itself.
   */
  private BigDecimal setBigDecimalWithDefault (BigDecimal input) {
    return (input != null) ? input : new BigDecimal(0);
  }

  /**
   * Never null, because every constructor branch assigns a non-null BigDecimal, and the same holds
   * for the other total getters.
   */
  public BigDecimal getOpenTotal ()
  {
    return openTotal;
  }

  public BigDecimal getSubmittedTotal ()
  {
    return submittedTotal;
  }

  public BigDecimal getRejectedTotal ()
  {
    return rejectedTotal;
  }

  public BigDecimal getApprovedTotal ()
  {
    return approvedTotal;
  }

  public BigDecimal getPartiallyApprovedTotal() {
    return partiallyApprovedTotal;
  }

  public BigDecimal getTotalUnpaid ()
  {
    return totalUnpaid;
  }

  public Integer getNumberOfOpenClaims ()
  {
    return numberOfOpenClaims;
  }

  public Integer getNumberOfSubmittedClaims ()
  {
    return numberOfSubmittedClaims;
  }

  public Integer getNumberOfRejectedClaims ()
  {
    return numberOfRejectedClaims;
  }

  public Integer getNumberOfApprovedClaims ()
  {
    return numberOfApprovedClaims;
  }

  public Integer getNumberOfPartiallyApprovedClaims() {
    return numberOfPartiallyApprovedClaims;
  }

  public String getTitle ()
  {
    return title;
  }

  public PieTypeEnum getPieTypeEnum ()
  {
    return pieTypeEnum;
  }

  public boolean hasClaims () {
    return  (this.getNumberOfOpenClaims() == 0) &&
            (this.getNumberOfSubmittedClaims() == 0) &&
            (this.getNumberOfApprovedClaims() == 0) &&
            (this.getNumberOfPartiallyApprovedClaims() == 0) &&
            (this.getNumberOfRejectedClaims() == 0);
  }
}
