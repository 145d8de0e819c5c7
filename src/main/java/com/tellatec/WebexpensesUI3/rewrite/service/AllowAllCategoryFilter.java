/*
 * Category filter that accepts every category, for callers of ICategoryFilter that need no
 * filtering.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;

public class AllowAllCategoryFilter implements ICategoryFilter {
    @Override
    public boolean allow(Category category) {
        return true;
    }
}
