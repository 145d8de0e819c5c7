package com.tellatec.WebexpensesUI3.rewrite.models;

/**
 * Outcome chosen when a receipt's values are combined with a target dci.
 */
public enum DraftClaimItemMergeAction
{
  /**
   * Should never occur
   */
  UNDEFINED,
  /**
   * Will require some logic
   */
  MERGE,
  /**
   * Has priority value whereas target dci does not have it
   */
  RECEIPT_OVERWRITES_TARGET,
  /**
   * Has no priority value whereas target dci has it
   */
  TARGET_UNCHANGED
}
