/*
 * Maps the two door-count groups to the labels "2/3" and "4/5".
 */
package com.nordelin.app.models.enums;

public enum DoorsType {

    DOORS_2_3("2/3"),
    DOORS_4_5("4/5");

    private final String humanName;

    DoorsType(String humanName) {
        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }

}
