/*
 * Accepts a category only when it is non-null and neither its per diem flag nor its
 * travel-and-mileage flag is true. A null flag counts as false.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;

public class ClaimantJourneyCategoryFilter implements ICategoryFilter {

    /**
     * allow excluding the categories that are tagged as TravelAndMileage and Per Diem
     */
    @Override
    public boolean allow(Category category) {
        boolean allow = false;
        // A null category is rejected, and allow keeps its false value.
        if(category!=null
                    && (category.getPerdiem()==null || !category.getPerdiem().booleanValue())
                    && (category.getTravelandMileage()==null || !category.getTravelandMileage().booleanValue())){
            allow = true;
        }
        return allow;
    }
}
