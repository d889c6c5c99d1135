package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class FuelTypeItem {

    int id;

    String name;

    FuelType fuelType;

    public FuelTypeItem(int id, String name, FuelType fuelType) {
        this.id = id;
        this.name = name;
        this.fuelType = fuelType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FuelType getFuelType() {
        return fuelType;
    }
}
