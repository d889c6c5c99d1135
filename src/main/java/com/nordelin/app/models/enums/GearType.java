/*
 * Maps gear counts to fixed labels. GEAR_6, for example, yields "6 + R", while CVT's label is just
 * "CVT".
 */
package com.nordelin.app.models.enums;

public enum GearType {
    GEAR_1("1 + R"),
    GEAR_2("2 + R"),
    GEAR_3("3 + R"),
    GEAR_4("4 + R"),
    GEAR_5("5 + R"),
    GEAR_6("6 + R"),
    GEAR_7("7 + R"),
    GEAR_8("8 + R"),
    GEAR_9("9 + R"),
    GEAR_10("10 + R"),
    CVT("CVT");

    private final String humanName;

    GearType(String humanName) {
        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }

}
