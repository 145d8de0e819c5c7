package com.tellatec.WebexpensesUI3.rewrite.models;

/*
 * Profile picture of a pairing: the Base64 image, its file path and its rotation in degrees.
 */
public class ContactBadge {
    private String image;
    private String path;
    private Float orientation;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Float getOrientation() {
        return orientation;
    }

    public void setOrientation(Float orientation) {
        this.orientation = orientation;
    }
}
