/*
 * Binds each menu entry to the Activity class it opens, so navigation code goes from a menu choice
 * to a class through getActivityClass. The mapping is fixed at compile time, with one class per
 * constant, so a new menu entry needs a new constant and its class.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.ApprovalsClaimsListActivity;
import com.tellatec.WebexpensesUI3.ExpClaimsListActivity;
import com.tellatec.WebexpensesUI3.HistoryClaimListActivity;
import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.ProfileAdminActivity;
import com.tellatec.WebexpensesUI3.ReceiptsActivity1;
import com.tellatec.WebexpensesUI3.Settings;
import com.tellatec.WebexpensesUI3.TutorialBaseActivity;

public enum MenuNavigationTarget
{
  APPLICATION_SETTINGS  ( Settings.class ),
  PROFILE_ADMIN_ACTIVITY( ProfileAdminActivity.class),
  APPROVALS             ( ApprovalsClaimsListActivity.class ),
  HOME                  ( HomeActivity.class ),
  CLAIMS                ( ExpClaimsListActivity.class),
  RECEIPTS              ( ReceiptsActivity1.class),
  USER_GUIDE            ( TutorialBaseActivity.class ),
  HISTORY_CLAIM_LIST    ( HistoryClaimListActivity.class );

  /**
   * Wildcard type because the constants point to unrelated Activity classes.
   */
  private final Class<?> activityClass;

  MenuNavigationTarget (Class<?> actClass)
  {
    this.activityClass = actClass;
  }

  public Class<?> getActivityClass ()
  {
    return activityClass;
  }
}
