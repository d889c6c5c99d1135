/*
 * Gives the three drive kinds fixed display labels. These are literal strings, unlike FuelType's
 * resource ids, so they are not localized.
 */
package com.nordelin.app.models.enums;

public enum DriveType {

    FRONT_WHEEL_DRIVE("Prednji"),
    REAR_WHEEL_DRIVE("Zadnji"),
    FOUR_WHEEL_DRIVE("Pogon na 4 točka");

    private final String humanName;

    DriveType(String humanName) {
        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }

}
