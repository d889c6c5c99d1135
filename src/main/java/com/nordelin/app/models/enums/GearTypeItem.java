package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class GearTypeItem {

    int id;

    String name;

    GearType gearType;

    public GearTypeItem(int id, String name, GearType gearType) {
        this.id = id;
        this.name = name;
        this.gearType = gearType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GearType getGearType() {
        return gearType;
    }
}
