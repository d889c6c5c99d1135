package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class TransmissionTypeItem {

    int id;

    String name;

    TransmissionType transmissionType;

    public TransmissionTypeItem(int id, String name, TransmissionType transmissionType) {
        this.id = id;
        this.name = name;
        this.transmissionType = transmissionType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TransmissionType getTransmissionType() {
        return transmissionType;
    }
}
