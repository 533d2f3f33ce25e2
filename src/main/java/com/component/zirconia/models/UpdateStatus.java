/*
 * Holds four int values describing an image slot as a plain mutable object. It has one getter and
 * one setter per field and checks nothing.
 */
package com.component.zirconia.models;

public class UpdateStatus {
    private int positionIndex;
    /**
     * Kept as an int rather than a boolean, and the class gives no value a special meaning.
     */
    private int isImageValid;
    private int imageVersion;
    private int imageChecksum;

    public int getPositionIndex() {
        return positionIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    public int getIsImageValid() {
        return isImageValid;
    }

    public void setIsImageValid(int isImageValid) {
        this.isImageValid = isImageValid;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public void setImageVersion(int imageVersion) {
        this.imageVersion = imageVersion;
    }

    public int getImageChecksum() {
        return imageChecksum;
    }

    public void setImageChecksum(int imageChecksum) {
        this.imageChecksum = imageChecksum;
    }
}
