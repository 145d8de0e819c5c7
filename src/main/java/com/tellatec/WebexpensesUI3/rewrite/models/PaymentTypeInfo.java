/*
 * Immutable summary of payment types: whether a payment type applies, whether several methods are
 * mixed, and the primary PaymentMethod. The constructor sets all three once, and the class derives
 * none of them.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class PaymentTypeInfo
{
  private final boolean     isApplicable;
  private final boolean     isMixed;
  private final PaymentMethod primaryPaymentType;

  public PaymentTypeInfo (boolean isApplicable, boolean isMixed, PaymentMethod primaryPaymentType)
  {
    this.isApplicable         = isApplicable;
    this.isMixed              = isMixed;
    this.primaryPaymentType   = primaryPaymentType;
  }

  public boolean isApplicable ()
  {
    return isApplicable;
  }

  public boolean isMixed ()
  {
    return isMixed;
  }

  public PaymentMethod getPrimaryPaymentType ()
  {
    return primaryPaymentType;
  }
}
