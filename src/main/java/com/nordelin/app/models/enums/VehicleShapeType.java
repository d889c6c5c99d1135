/*
 * Gives the eleven body shapes fixed display labels, with OTHER as the catch-all. HATCHBACK's
 * label does not repeat its constant name, so code should match on the constant and not on the
 * label.
 */
package com.nordelin.app.models.enums;

public enum VehicleShapeType {
    LIMUSINE("Limuzina"),
    CARAVAN("Karavan"),
    SPORTBACK("Sportback"),
    HATCHBACK("Malo auto"),
    SUV("SUV"),
    COUPE("Coupe"),
    CADDY("Caddy"),
    PICKUP("Pick - Up"),
    MONOVOLUMEN("Monovolumen"),
    VAN("Kombi"),
    OTHER("Drugo");


    private final String humanName;

    VehicleShapeType(String humanName) {
        this.humanName = humanName;
    }

    public String getHumanName() {
        return humanName;
    }
}
