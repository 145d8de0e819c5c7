/*
 * Immutable record of a mileage offset: its type, the offset amount and the total after applying
 * it. The amounts are boxed Doubles, so any of them may be null, and nothing here computes or
 * checks the total.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

public class OffsetMileage
{
  private final OffsetMileageTypes type;
  private final Double             offset;
  private final Double             totalAfterOffset;

  public OffsetMileage (OffsetMileageTypes type, Double offset, Double totalAfterOffset)
  {
    this.type             = type;
    this.offset           = offset;
    this.totalAfterOffset = totalAfterOffset;
  }

  public OffsetMileageTypes getType ()
  {
    return type;
  }

  public Double getOffset ()
  {
    return offset;
  }

  public Double getTotalAfterOffset ()
  {
    return totalAfterOffset;
  }
}
