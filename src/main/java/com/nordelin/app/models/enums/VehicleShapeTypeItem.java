package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class VehicleShapeTypeItem {

    int id;

    String name;

    VehicleShapeType vehicleShapeType;

    public VehicleShapeTypeItem(int id, String name, VehicleShapeType vehicleShapeType) {
        this.id = id;
        this.name = name;
        this.vehicleShapeType = vehicleShapeType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public VehicleShapeType getVehicleShapeType() {
        return vehicleShapeType;
    }
}
