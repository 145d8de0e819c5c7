/*
 * Adds themed item decorations to a RecyclerView: an indented divider between rows and a blank
 * footer. Sizes come from dimension resources truncated to whole pixels. Colours are resolved from
 * the current theme through ThemeColorUtil, so the context must carry the app theme. Each call
 * adds another decoration, so calling twice on one list stacks a second copy.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.customListAdapter.BlankFooterDecoration;
import com.tellatec.WebexpensesUI3.customListAdapter.IndentedDividerDecoration;

public class RecyclerViewUtil {

    public static void addDivider(Context context, RecyclerView recyclerView){
        int dividerPadding = (int)context.getResources().getDimension(R.dimen.padding_small);
        int dividerHeight = (int)context.getResources().getDimension(R.dimen.separator_height);
        int dividerColour = ThemeColorUtil.getThemedColorIntFromAttr(R.attr.listSeparatorColour, context);
        int backgroundColour = ThemeColorUtil.getThemedColorIntFromAttr(R.attr.listBackgroundColour, context);

        recyclerView.addItemDecoration(new IndentedDividerDecoration(dividerPadding, dividerHeight, dividerColour, backgroundColour));
    }

    /**
     * Uses the list_view_padding_bottom dimension as the footer height.
     */
    public static void addFooter(Context context, RecyclerView recyclerView) {
        int dividerHeight = (int) context.getResources().getDimension(R.dimen.list_view_padding_bottom);
        addFooter(context, recyclerView, dividerHeight);
    }

    public static void addFooter(Context context, RecyclerView recyclerView, int dividerHeight) {
        int backgroundColour = ThemeColorUtil.getThemedColorIntFromAttr(R.attr.backgroundColour, context);

        recyclerView.addItemDecoration(new BlankFooterDecoration(dividerHeight, backgroundColour));
    }
}
