/*
 * Shows a spacer view only while at least one field of its group is visible, and hides it when the
 * group is empty or every field is hidden. setGroupSpacerVisibilityHandler also subscribes to each
 * field's visibility changes, so the spacer is recomputed whenever any field changes. The two
 * setGroupSpacerVisibility overloads compute it once, one from field objects and one from view ids
 * looked up in an activity.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.view.View;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IVisibilityListenable;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnVisibilityChangeListener;

public class GroupSpacerUtil {
    public static void setGroupSpacerVisibilityHandler(View spacer, IVisibilityListenable... groupFields) {
        if(spacer == null)
            return;

        if (groupFields == null || groupFields.length == 0) {
            spacer.setVisibility(View.GONE);
        } else {
            // One shared listener is added to every non-null field; it ignores its argument and
            // rechecks the whole group.
            OnVisibilityChangeListener spacerVisibilityHandler = svl -> setGroupSpacerVisibility(spacer, groupFields);
            for(IVisibilityListenable iVisibilityListenable : groupFields) {
                if(iVisibilityListenable != null)
                    iVisibilityListenable.addVisibilityChangedListener(spacerVisibilityHandler);
            }
            setGroupSpacerVisibility(spacer, groupFields);
        }
    }

    public static void setGroupSpacerVisibility(View spacer, IVisibilityListenable... groupFields) {
        if(spacer == null)
            return;

        if (groupFields == null || groupFields.length == 0) {
            spacer.setVisibility(View.GONE);
        } else {
            boolean spacerVisible = false;
            for(IVisibilityListenable iVisibilityListenable : groupFields) {
                // Null fields count as hidden, and the first visible field settles the result.
                if(iVisibilityListenable != null && iVisibilityListenable.getVisibility() == View.VISIBLE) {
                    spacerVisible = true;
                    break;
                }
            }
            spacer.setVisibility(spacerVisible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setGroupSpacerVisibility(View viewSpace, Activity activity, int ... iVisibilityListenableFieldIds) {
        if(viewSpace == null)
            return;

        if (iVisibilityListenableFieldIds == null || iVisibilityListenableFieldIds.length == 0 || activity == null) {
            viewSpace.setVisibility(View.GONE);
        } else {
            IVisibilityListenable[] iVisibilityListenables = new IVisibilityListenable[iVisibilityListenableFieldIds.length];
            for(int index = 0; index < iVisibilityListenableFieldIds.length; index++) {
                // Each found view is assigned as an IVisibilityListenable, so a view of another
                // type fails the cast; an id with no view gives null, which the check skips.
                iVisibilityListenables[index] = activity.findViewById(iVisibilityListenableFieldIds[index]);
            }

            setGroupSpacerVisibility(viewSpace, iVisibilityListenables);
        }
    }
}
