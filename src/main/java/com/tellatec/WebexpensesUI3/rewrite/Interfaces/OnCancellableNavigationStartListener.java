package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;

public interface OnCancellableNavigationStartListener {
    //  return true to cancel navigation in progress
    boolean navigationStart(MenuNavigationToken token);
}
