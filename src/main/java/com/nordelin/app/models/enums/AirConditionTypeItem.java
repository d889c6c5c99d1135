package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class AirConditionTypeItem {

    int id;

    String name;

    AirConditionType airConditionType;

    public AirConditionTypeItem(int id, String name, AirConditionType airConditionType) {
        this.id = id;
        this.name = name;
        this.airConditionType = airConditionType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AirConditionType getAirConditionType() {
        return airConditionType;
    }
}
