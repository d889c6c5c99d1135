/*
 * Gives the four tire kinds fixed display labels. SUMMER_AND_WINTER has a label of its own and is
 * not built from the other two.
 */
package com.nordelin.app.models.enums;

public enum TireType {
    SUMMER("Ljetne"),
    WINTER("Zimske"),
    ALLSEASON("Cjelogodišnje"),
    SUMMER_AND_WINTER("Ljetne i zimske");

    private final String humanName;

    TireType(String humanName) {
        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }
}
