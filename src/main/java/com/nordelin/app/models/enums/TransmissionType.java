/*
 * Gives the three transmission kinds fixed display labels, stored as literal strings.
 */
package com.nordelin.app.models.enums;

public enum TransmissionType {

    MANUAL("Manuelni"),
    AUTOMATIC("Automatik"),
    SEMIAUTOMATIC("Poluautomatik");

    private final String humanName;

    TransmissionType(String humanName) {
        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }

}
