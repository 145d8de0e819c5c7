package com.tellatec.WebexpensesUI3;

/**
 * Selection state of one list row. Equality is identity, so indexOf finds the row's own model.
 */
public class Model {
    private boolean selected;
    private String position;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
