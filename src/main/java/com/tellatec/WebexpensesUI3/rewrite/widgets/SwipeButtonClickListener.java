/*
 * Receives the adapter position of the row whose swipe button was tapped.
 */
package com.tellatec.WebexpensesUI3.rewrite.widgets;

public interface SwipeButtonClickListener {

    void onClick(int position);
}
