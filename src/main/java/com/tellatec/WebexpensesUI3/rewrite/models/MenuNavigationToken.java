/*
 * Packages a pending menu navigation: the chosen target, the widget that started it, the Activity
 * class to open and optional named parameters. The token can be held while other work finishes and
 * then handed back to its widget through resumeNavigation.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import androidx.core.util.Pair;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.INavigationWidget;

import java.util.HashMap;
import java.util.Map;

public class MenuNavigationToken
{
  private final MenuNavigationTarget menuNavigationTarget;
  private final INavigationWidget    navigationWidget;
  private Map<String, Object> navParams;
  private final Class<?> activityClass;

  @SafeVarargs
  public MenuNavigationToken (MenuNavigationTarget menuNavigationTarget, INavigationWidget navigationWidget, Class<?> activityClass, Pair<String, Object> ...params)
  {
    this.navigationWidget       = navigationWidget;
    this.menuNavigationTarget   = menuNavigationTarget;
    this.activityClass          = activityClass;

    // With no varargs, navParams stays null rather than becoming an empty map, so readers of
    // getNavParams must check for null; for a repeated key the later pair wins.
    if (params != null && params.length > 0) {
      navParams = new HashMap<> ();
      for (Pair<String, Object> pair : params) {
        this.navParams.put (pair.first, pair.second);
      }
    }
  }

  public MenuNavigationTarget getMenuNavigationTarget ()
  {
    return menuNavigationTarget;
  }

  public Map<String, Object> getNavParams()
  {
    return navParams;
  }

  public void setNavParams (Map<String, Object> navParams)
  {
    this.navParams = navParams;
  }

  public void resumeNavigation ()
  {
    navigationWidget.resumeNavigate(this);
  }

  public Class<?> getActivityClass ()
  {
    return activityClass;
  }
}
