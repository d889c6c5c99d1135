package com.nordelin.app.models.enums;

/**
 * A spinner entry: its label and value. The id is the entry's 1-based position.
 */
public class DoorsTypeItem {

    int id;

    String name;

    DoorsType doorsType;

    public DoorsTypeItem(int id, String name, DoorsType doorsType) {
        this.id = id;
        this.name = name;
        this.doorsType = doorsType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DoorsType getDoorsType() {
        return doorsType;
    }
}
