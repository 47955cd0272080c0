package com.elvibex.indiaflageditor.models;

/**
 * One cell of the flag grid: the drawable id of a flag.
 */
public class GridItem {
    private int image;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
