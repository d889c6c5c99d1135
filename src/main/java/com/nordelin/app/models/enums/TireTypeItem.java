package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class TireTypeItem {

    int id;

    String name;

    TireType tireType;

    public TireTypeItem(int id, String name, TireType tireType) {
        this.id = id;
        this.name = name;
        this.tireType = tireType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TireType getTireType() {
        return tireType;
    }
}
