/*
 * Lets a category through only when it exists and is marked neither per diem nor travel and
 * mileage.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;

/**
 * Filter category to exclude PerDiem and TravelandMileage categories.
 */
public class SaveInProgressCategoryFilter implements ICategoryFilter {

    @Override
    public boolean allow(Category category) {

        // A null category is rejected, while a null flag counts the same as false.
        if(category != null &&
                (category.getPerdiem() == null || !category.getPerdiem()) &&
                (category.getTravelandMileage() == null || !category.getTravelandMileage())) {

                return true;
        }

        return false;

    }
}
