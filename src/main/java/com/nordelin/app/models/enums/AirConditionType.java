/*
 * Gives each air-conditioning kind a fixed display label, from no air conditioning up to automatic
 * with four zones.
 */
package com.nordelin.app.models.enums;

public enum AirConditionType {
    NONE("Nema"),
    MANUAL("Manuelna"),
    AUTOMATIC("Automatska"),
    AUTOMATIC_TWO_ZONES("Automatska - 2 zone"),
    AUTOMATIC_THREE_ZONES("Automatska - 3 zone"),
    AUTOMATIC_FOUR_ZONES("Automatska - 4 zone");

    private final String humanName;

    /**
     * The label is a hard-coded literal, so it does not change with the device locale.
     */
    AirConditionType(String humanName) {

        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }
}
