/*
 * Resumes navigation described by the given MenuNavigationToken.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;

public interface INavigationWidget {
    void resumeNavigate(MenuNavigationToken token);
}
