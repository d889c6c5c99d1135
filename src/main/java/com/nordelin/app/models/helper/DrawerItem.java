/*
 * Pairs a text label with an int resource id for an image, as one entry of a drawer list.
 */
package com.nordelin.app.models.helper;

//Drawer item class to use images in drawer items
public class DrawerItem {

    int imgResID;
    String ItemName;

    /**
     * The label comes first and the image id second. Both stay mutable through the setters.
     */
    public DrawerItem(String itemName, int imgResID) {
        ItemName = itemName;
        this.imgResID = imgResID;

    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

}
