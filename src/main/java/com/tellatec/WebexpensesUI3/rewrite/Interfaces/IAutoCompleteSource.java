/*
 * Supplies the text shown for an object offered as a suggestion.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

public interface IAutoCompleteSource {
     String getSuggestionDisplayName();
}
