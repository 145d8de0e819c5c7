package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import com.tellatec.WebexpensesUI3.rewrite.models.Category;

/**
 * Defines an interface for filtering a category - returning true for a category you want to include, or false if you want
 * to exclude the category.
 */
public interface ICategoryFilter {
    boolean allow(Category c);
}
